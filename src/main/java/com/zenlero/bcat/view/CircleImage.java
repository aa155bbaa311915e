/*
 * A View that draws one filled, anti-aliased circle centred in its bounds, in the colour given to
 * setColor.
 */
package com.zenlero.bcat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch of one colour.
 */
public class CircleImage extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImage(Context context) {
        this(context, null);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        // Redraws so that the new colour shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side keeps the circle inside a view that is not square: 100 by 60 gives
        // a radius of 30.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
