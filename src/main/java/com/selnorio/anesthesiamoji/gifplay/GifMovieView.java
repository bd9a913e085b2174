package com.selnorio.anesthesiamoji.gifplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Plays the GIF read from the stream in a loop, fitted to width x height, or to the view's own
 * size where those are 0. A stream that is null or no image leaves the view empty.
 */
public class GifMovieView extends View {
    private Drawable gif;
    private final int nWidth, nHeight;

    public GifMovieView(Context context, InputStream stream, int width, int height) {
        super(context);
        nWidth = width;
        nHeight = height;
        // With no stream, gif stays null and onDraw draws nothing.
        if (stream == null)
            return;
        try {
            // ImageDecoder takes no InputStream, so the whole stream is read into memory and
            // decoded from a buffer.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            stream.close();
            gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes.toByteArray())));
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or decode failure gif stays null, and the callback and looping setup below
            // are skipped.
            return;
        }
        // Each new frame invalidates the drawable, which redraws this view.
        gif.setCallback(this);
        if (gif instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) gif).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
            ((AnimatedImageDrawable) gif).start();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, the invalidations the gif raises on each new frame would be ignored and
        // the animation would stay on one frame.
        return who == gif || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gif != null) {
            // Bounds are set on every draw so layout changes apply. A size of 0 or less falls back
            // to the laid-out size, e.g. width 0 in a 200 px wide view draws 200 px wide.
            gif.setBounds(0, 0, nWidth > 0 ? nWidth : getWidth(), nHeight > 0 ? nHeight : getHeight());
            gif.draw(canvas);
        }
    }
}
