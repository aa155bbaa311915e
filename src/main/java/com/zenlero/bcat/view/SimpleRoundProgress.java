/*
 * A custom view draws a base ring, or a filled disc, with an arc over it that grows by
 * progress/max from startAngle, and a small dot at the arc's end. The constructor reads colours,
 * widths, max, style and start angle from XML attributes once. setProgress is synchronized, clamps
 * to max and posts an invalidate, so it can be called off the UI thread; onDraw then reads
 * progress and redraws everything.
 */
package com.zenlero.bcat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenlero.bcat.R;

public class SimpleRoundProgress extends View {

    private Paint paint;
    private int roundColor;
    private float roundWidth;
    private int progressColor;
    private float progressWidth;
    /**
     * Radius in pixels of the end-point dot; it is fixed and not read from attributes.
     */
    private int progressCircle = 10;

    private int progress;

    private int max;
    /**
     * With STROKE, the ring and arc are drawn as outlines; with FILL, the base circle is filled
     * and the arc is drawn as a pie slice closed to the centre.
     */
    public final static int STROKE = 0;
    public final static int FILL = 1;
    private int style;
    /**
     * In drawArc's convention: degrees clockwise from 3 o'clock.
     */
    private int startAngle;


    public SimpleRoundProgress(Context context) {
        this(context,null);
    }

    public SimpleRoundProgress(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Without attributes the defaults are a red ring, green progress, a 5 px width that the
     * progress width also uses, max 100, STROKE and start angle 0.
     */
    public SimpleRoundProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleRoundProgress);
        roundColor = mTypedArray.getColor(R.styleable.SimpleRoundProgress_roundColor, Color.RED);
        roundWidth = mTypedArray.getDimension(R.styleable.SimpleRoundProgress_roundWidth, 5);
        progressColor = mTypedArray.getColor(R.styleable.SimpleRoundProgress_progressColor, Color.GREEN);
        progressWidth = mTypedArray.getDimension(R.styleable.SimpleRoundProgress_progressWidth, roundWidth);
        max = mTypedArray.getInteger(R.styleable.SimpleRoundProgress_max, 100);
        style = mTypedArray.getInt(R.styleable.SimpleRoundProgress_style, STROKE);
        startAngle = mTypedArray.getInt(R.styleable.SimpleRoundProgress_startAngle, 0);
        mTypedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius comes from the width alone: half the width minus half the stroke, so the
        // stroke's outer edge meets the view edge. For example, width 200 and roundWidth 10 give
        // centreX 100 and radius 95.
        int centreX = getWidth() / 2;
        int centreY = getHeight() / 2;
        int radius = (int) (centreX - roundWidth / 2);

        //绘制底层圆环
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        paint.setAntiAlias(true);
        switch (style){
            case STROKE:
                paint.setStyle(Paint.Style.STROKE);
                break;
            case FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        canvas.drawCircle(centreX, centreX, radius, paint);

        //绘制进度扇形以及小圆点
        paint.setStrokeWidth(progressWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(centreX - radius, centreX - radius, centreX + radius, centreX + radius);
        // Multiplying before dividing keeps integer precision, e.g. progress 25 and max 100 give
        // 25*360/100 = 90 degrees.
        final int angle = progress * 360 / max;
        switch (style){
            case STROKE:
                // drawArc counts from 3 o'clock, while paintCircle counts from 12 o'clock, so the
                // dot's angle below adds startAngle and the 90 degrees between the two.
                canvas.drawArc(oval, startAngle, angle, false, paint);
                break;
            case FILL:
                canvas.drawArc(oval, startAngle, angle, true, paint);
                break;
        }
        //绘制小圆形
        paintCircle(Math.floorMod(startAngle + angle + 90, 360), centreX, centreY, radius,canvas);
    }

    /**
     * The angle runs clockwise from 12 o'clock; each quadrant turns its offset angle into x/y with
     * sin and cos, and the exact quarter angles are set directly. Screen y grows downward, so
     * points above the centre subtract, e.g. angle 30 and radius 100 give x = centreX+50 and y =
     * centreY-86.6.
     */
    private void paintCircle(int angle, int centreX, int centreY, int radius,Canvas canvas) {
        double x = 0, y = 0;
        if (angle == 0 || angle == 360) {
            x = centreX;
            y = centreY - radius;
        } else if (angle > 0 && angle < 90) {
            x = centreX + radius * Math.sin(angle * Math.PI / 180);
            y = centreY - radius * Math.cos(angle * Math.PI / 180);
        } else if (angle == 90) {
            x = centreX + radius;
            y = centreY;
        } else if (angle > 90 && angle < 180) {
            int offsetAngle = 180 - angle;
            x = centreX + radius * Math.sin(offsetAngle * Math.PI / 180);
            y = centreY + radius * Math.cos(offsetAngle * Math.PI / 180);
        } else if (angle == 180) {
            x = centreX;
            y = centreY + radius;
        } else if (angle > 180 && angle < 270) {
            int offsetAngle = 270 - angle;
            x = centreX - radius * Math.cos(offsetAngle * Math.PI / 180);
            y = centreY + radius * Math.sin(offsetAngle * Math.PI / 180);
        } else if (angle == 270) {
            x = centreX - radius;
            y = centreY;
        } else if (angle > 270 && angle < 360) {
            int offsetAngle = 360 - angle;
            x = centreX - radius * Math.sin(offsetAngle * Math.PI / 180);
            y = centreY - radius * Math.cos(offsetAngle * Math.PI / 180);
        }
        // The dot is always filled with progressColor, whatever the style.
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) x, (float) y, progressCircle, paint); //小圆半径
    }

    /**
     * Only max is stored: the current progress is not re-clamped and no redraw is posted, so the
     * new value appears on the next draw.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // Negative values throw, while values above max are clamped, e.g. max 100 turns 150 into
        // 100.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

}
