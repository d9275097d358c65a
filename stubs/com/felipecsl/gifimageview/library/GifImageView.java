// Stand-in for felipecsl GifImageView, obfuscated members (not served): app.widget.gifsupport.GifImageView
// (GIF bytes on the platform Movie decoder); a() starts the animation, b() stops it.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.util.AttributeSet;

public class GifImageView extends com.selbezo.app.widget.gifsupport.GifImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        startPlaying();
    }

    public void b() {
        stopPlaying();
    }
}
