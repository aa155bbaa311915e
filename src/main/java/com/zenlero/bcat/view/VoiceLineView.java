/*
 * Draws a wave across the whole width as one anti-aliased 4-pixel stroke. setVolume stores a
 * clamped level and asks for a redraw. onDraw rebuilds the single shared Path from the view's size
 * and that level on every draw.
 */
package com.zenlero.bcat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave across the view whose height follows the recording level given to setVolume (0 to 50).
 */
public class VoiceLineView extends View {
    private static final int MAX_VOLUME = 50;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int volume;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(255, 180, 11));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    public void setVolume(int volume) {
        // Out-of-range levels are clamped rather than rejected, so setVolume(80) stores 50 and
        // setVolume(-3) stores 0.
        this.volume = Math.max(0, Math.min(volume, MAX_VOLUME));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float middle = getHeight() / 2f;
        // The amplitude scales half the height by the level. For example, a height of 200 with
        // level 25 gives amplitude 50, so the wave runs between y 50 and y 150; at level 50 it
        // touches both edges.
        float amplitude = middle * volume / MAX_VOLUME;
        // The Path is reused across draws, so without this reset each frame would add to the
        // segments of earlier frames.
        mPath.reset();
        mPath.moveTo(0, middle);
        for (int x = 1; x <= width; x++) {
            // x * 4π / width puts two full sine periods across the view. With width 400, x = 50 is
            // π/2 (the lowest point, since y grows downward) and x = 100 is back on the middle
            // line.
            mPath.lineTo(x, (float) (middle + amplitude * Math.sin(x * 4 * Math.PI / width)));
        }
        canvas.drawPath(mPath, mPaint);
    }
}
