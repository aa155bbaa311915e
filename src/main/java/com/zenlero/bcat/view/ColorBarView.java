/*
 * Draws a horizontal hue gradient bar, inset by half the view height at each end, and a white
 * thumb at the current hue. onSizeChanged lays out the bar and its shader, onDraw places the thumb
 * from hue, and onTouchEvent turns the finger's x into a hue and passes the resulting colour, at
 * full saturation and brightness, to the listener. setCurrentColor moves the thumb from outside
 * without calling the listener.
 */
package com.zenlero.bcat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of every hue from left to right with a round thumb. Touching it picks the hue under the
 * finger and reports it through OnColorChangeListener.
 */
public class ColorBarView extends View {
    /**
     * Seven stops spread evenly, with red at both ends, so they match hues 0 to 360 and x maps
     * linearly to hue.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private float hue;
    private OnColorChangeListener onColorChangeListener;

    public ColorBarView(Context context) {
        this(context, null);
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(4, 0, 0, Color.GRAY);
        // Software rendering so the thumb's shadow layer is drawn, since hardware acceleration on
        // older Android versions skips shadow layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnColorChangerListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    /*移动滑块到这个颜色的色相*/
    public void setCurrentColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the hue is kept; saturation and value are dropped, so a grey moves the thumb to hue
        // 0.
        hue = hsv[0];
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = h / 2f;
        // Insetting by the radius leaves room for the thumb at both ends: a 300 by 40 view gets a
        // bar from x 20 to 280 and y 10 to 30.
        barRect.set(radius, h / 4f, w - radius, h * 3 / 4f);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, barPaint);
        // On that bar, hue 180 gives x = 20 + 260 * 0.5 = 150.
        float x = barRect.left + barRect.width() * hue / 360f;
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 2f - 4, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        // UP keeps the hue from the last move. A zero-width bar, before layout, would divide by
        // zero, so it is skipped.
        if (event.getAction() != MotionEvent.ACTION_UP && barRect.width() > 0) {
            // Clamped to 0..1 and scaled to just below 360, so the far right end stays red without
            // wrapping; x 150 on the 20 to 280 bar gives 0.5, about hue 180.
            hue = Math.max(0, Math.min(1, (x - barRect.left) / barRect.width())) * 359.9f;
            invalidate();
        }
        // Built even when the touch did not move the hue, so UP reports the last chosen colour.
        int color = Color.HSVToColor(new float[]{hue, 1, 1});
        if (onColorChangeListener == null) {
            return true;
        }
        // DOWN and MOVE report the colour with the raw x, then its channels; UP and CANCEL signal
        // the end with the final channels.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onColorChangeListener.onACTION_DOWN(color, x);
                onColorChangeListener.onColorChange(Color.red(color), Color.green(color), Color.blue(color));
                break;
            case MotionEvent.ACTION_MOVE:
                onColorChangeListener.onACTION_MOVE(color, x);
                onColorChangeListener.onColorChange(Color.red(color), Color.green(color), Color.blue(color));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onColorChangeListener.onACTION_UP();
                onColorChangeListener.onColorChangeEnd(Color.red(color), Color.green(color), Color.blue(color));
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public interface OnColorChangeListener {
        void onColorChange(int red, int green, int blue);

        void onColorChangeEnd(int red, int green, int blue);

        void onACTION_DOWN(int color, int x);

        void onACTION_MOVE(int color, int x);

        void onACTION_UP();
    }
}
