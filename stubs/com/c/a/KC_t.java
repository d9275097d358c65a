// Stand-in for Picasso under obfuscated names (served as picasso 2.5.2): KC_t = Picasso {static a(Context)
// with, a(String) load}. One shared Picasso with its own memory cache, which h.a_2 clears, and the app's
// ImageLoader.LocalDownloader (addresses through HttpEngine.localize).
package com.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.selbezo.app.util.ImageLoader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class KC_t {
    private static KC_t instance;

    final LruCache cache;
    private final Picasso picasso;

    private KC_t(Context context) {
        cache = new LruCache(context);
        picasso = new Picasso.Builder(context).memoryCache(cache).downloader(new ImageLoader.LocalDownloader(context)).build();
    }

    public static synchronized KC_t a(Context context) {
        if (instance == null) {
            instance = new KC_t(context.getApplicationContext());
        }
        return instance;
    }

    public Request a(String path) {
        return new Request(picasso.load(path));
    }

    /** RequestCreator {a(Object) tag, a(int) placeholder, a(ImageView) into}. */
    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        public Request a(Object tag) {
            creator.tag(tag);
            return this;
        }

        public Request a(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        public void a(ImageView target) {
            creator.into(target);
        }
    }
}
