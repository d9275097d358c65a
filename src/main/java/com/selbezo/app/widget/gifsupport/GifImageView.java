/*
 * Shows GIF bytes either as a still bitmap or as a looping animation. setBytes decodes the bytes
 * twice: once into a Movie for playback and once into a bitmap that the normal ImageView drawing
 * shows. startPlaying switches onDraw to drawing Movie frames, and each drawn frame schedules the
 * next one. stopPlaying, or detaching from the window, goes back to the bitmap.
 */
package com.selbezo.app.widget.gifsupport;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that plays GIF bytes. Until playing starts (or when the bytes are no animation) it
 * shows the first frame as a still image; the animation is drawn fitted into the view.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private boolean playing;
    private long startTime;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        stopPlaying();
        try {
            // Any failure while decoding the Movie leaves movie null, and startPlaying then
            // refuses to play.
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable t) {
            movie = null;
        }
        // The still image is decoded on its own, so it shows both before playback and when the
        // bytes don't form a Movie.
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public void startPlaying() {
        // Playback only starts with a Movie that has a positive duration and size, which keeps the
        // modulo and the divisions in onDraw clear of zero.
        playing = movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopPlaying() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!playing) {
            super.onDraw(canvas);
            return;
        }
        // The elapsed time wraps at the duration so the animation loops; for example, 2350 ms
        // elapsed with a 1000 ms duration shows the frame at 350 ms.
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % movie.duration()));
        // Uses the smaller ratio so the whole frame fits. For a 200x100 view and a 100x100 movie
        // the scale is 1, and the translate below centres the frame with a 50 px margin on the
        // left and right.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Asks for another draw on the next animation frame, so the loop keeps going until playing
        // turns false.
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlaying();
        super.onDetachedFromWindow();
    }
}
