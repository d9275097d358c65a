// Stand-in for the video SDK's own copy of Picasso (picasso 2.5.2 bundled under other names; the real library is a
// dependency): with(Context) gives its one shared Picasso, with a memory cache of its own, fetching through the app's
// ImageLoader.LocalDownloader (addresses through HttpEngine.localize); clearCache(Picasso) empties that memory cache.
// Picasso 2.5.2 has no public call for either (Picasso.with makes a Picasso without that downloader, and only
// LruCache itself can be cleared), so this class sits in Picasso's package, beside its cache field.
package com.squareup.picasso;

import android.content.Context;

import com.selbezo.app.util.ImageLoader;

public final class SharedPicasso {
    private static Picasso instance;

    public static synchronized Picasso with(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new Picasso.Builder(app).memoryCache(new LruCache(app)).downloader(new ImageLoader.LocalDownloader(app)).build();
        }
        return instance;
    }

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
