package com.lorrelin.jinsha.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Shows an animated GIF scaled to fit the view, looping once play() is called.
 */
public class GifView extends View {

    public interface PostResourceLoad {
        void onLoad();
    }

    private Movie movie;
    private long start;
    private boolean playing;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Decodes the GIF at uri (it may run off the UI thread), then calls onLoad. A GIF that does not
     * decode leaves the view empty.
     */
    public void setGifResource(String uri, PostResourceLoad onLoad) {
        try (InputStream in = new BufferedInputStream(getContext().getContentResolver().openInputStream(Uri.parse(uri)))) {
            movie = Movie.decodeStream(in);
        } catch (Exception e) {
            movie = null;
        }
        if (onLoad != null) onLoad.onLoad();
    }

    public void play() {
        start = SystemClock.uptimeMillis();
        playing = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) return;
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(playing ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.scale(scale, scale);
        movie.draw(canvas, (getWidth() / scale - movie.width()) / 2, (getHeight() / scale - movie.height()) / 2);
        if (playing) invalidate();
    }
}
