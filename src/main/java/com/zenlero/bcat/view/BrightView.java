/*
 * Draws a brightness slider whose thumb moves along the bottom of a large circle centered above
 * the view. The picture is a mask bitmap with that circle cut out, a row of light dots just below
 * the arc, a dark icon at the top left and a bright icon at the top right. onSizeChanged works out
 * the circle geometry from the view width and arcRadius, builds the mask and places the dots;
 * onDraw only paints that state. A drag that starts near the thumb moves it. The drag angle is
 * kept in currentProgress and turned into a 0–255 brightness, brightest at the right end, which is
 * reported through OnBrightChangeListener. setBright moves the thumb from code.
 */
package com.zenlero.bcat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlero.bcat.R;
import com.zenlero.bcat.utils.DpUtils;

/**
 * 自定义角度+手指移动旋转的View
 */

public class BrightView extends View {

    /**
     * 圆环宽度
     */
    private float arcWidth;
    /**
     * 圆环半径
     */
    private float arcRadius;
    /**
     * 圆弧偏移量
     */
    private float arcOffset;
    /**
     * 垂直偏移量
     */
    private float verticalOffset = 100;

    /**
     * Angle, clockwise from 3 o'clock, at which the circle meets the right edge of the view.
     * Adding sweepDegreeDot reaches the left edge.
     */
    private float startDegreeDot;

    private float sweepDegreeDot;


    /**
     * Angle of the rightmost dot. Together with sweepDegree, its span to the leftmost dot, it
     * bounds the thumb and the brightness scale.
     */
    private float startDegree;
    private float sweepDegree;
    /**
     * 最大进度
     */
    private int maxProgress = 360;
    /**
     * 当前进度
     */
    private int currentProgress;

    /**
     * The brightness (0-255) last set or dragged to; layout puts the thumb back on it.
     */
    private int mBright = 255;
    /**
     * 背景色
     */
    private int mBackground = 0xFFEEEEEE;
    /**
     * 进度颜色
     */
    private int progressColor;

    private float mDotRadius = 5;


    /**
     * The circle's center x, half the view width.
     */
    private float centerX;

    /**
     * Radial band around arcRadius in which an ACTION_DOWN may start a drag; set in onSizeChanged.
     */
    private int minValidateTouchArcRadius;
    private int maxValidateTouchArcRadius;

    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();



    /**
     * 背景
     */
    private Bitmap mBgBitmap;

    /**
     * 滑块图片
     */
    private Drawable mThumb;

    private Drawable mHighIcon;

    private Drawable mLowIcon;


    /**
     * 是否按在圆弧上
     */
    private boolean downOnArc = false;

    //进度条
    private Paint progressPaint;

    /**
     * Number of light dots, from the lightLevel attribute.
     */
    private int mLightLevel = 16;

    /**
     * Bounding box of the full circle that is cut out of the mask.
     */
    private RectF fermodeRect;

    //底部灯光位置点
    private PointF[] dotPointFs;

    private Paint mLightDotPaint;

    /**
     * Half the angle the view width spans on the circle; -1 until onSizeChanged runs.
     */
    private double radians = -1;

    private OnBrightChangeListener changeListener;

    public BrightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BrightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightView(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(Context context, AttributeSet attrs) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draws this view in a software layer on API 11 and above.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.brightView);
        // The default radius divides first: a height of 1920 px gives 1280.
        arcRadius = mTypedArray.getDimension(R.styleable.brightView_maskArcRadius, getResources().getDisplayMetrics().heightPixels / 3 * 2);
        mDotRadius = mTypedArray.getDimension(R.styleable.brightView_lightRadius, mDotRadius);
        mLightLevel = mTypedArray.getInteger(R.styleable.brightView_lightLevel, mLightLevel);
        mBackground = mTypedArray.getColor(R.styleable.brightView_maskColor, mBackground);
        mTypedArray.recycle();

        //进度条宽度
        arcWidth = progressWidth = DpUtils.dpToPx(getContext(), 6) + 10;

        progressPaint = new Paint();
        //画笔颜色
        progressPaint.setColor(progressColor);
        //抗锯齿
        progressPaint.setAntiAlias(true);
        //设置填充风格
        progressPaint.setStyle(Paint.Style.STROKE);
        //设置画笔宽度（圆弧宽度）
        progressPaint.setStrokeWidth(progressWidth);
        //设置笔刷的图形样式，不然圆弧会显示方形的头。
        progressPaint.setStrokeCap(Paint.Cap.ROUND);


        mLightDotPaint = new Paint();
        mLightDotPaint.setAntiAlias(true);
        mLightDotPaint.setColor(0xFFFAB453);
        mLightDotPaint.setStyle(Paint.Style.FILL);
        mLightDotPaint.setStrokeWidth(10);

        mThumb = getResources().getDrawable(R.drawable.btn_brightness);
        // The halves are two thirds of the intrinsic size, so the thumb is drawn at 4/3 size: a 48
        // px image gets bounds from -32 to 32, 64 px wide.
        int thumbHalfHeight = mThumb.getIntrinsicHeight() / 3 * 2;
        int thumbHalfWidth = mThumb.getIntrinsicWidth() / 3 * 2;
        mThumb.setBounds(-thumbHalfWidth, -thumbHalfHeight, thumbHalfWidth, thumbHalfHeight);

        mHighIcon = getResources().getDrawable(R.drawable.icon_brightness_bright);
        // The icons are centered on the origin, so a canvas translate places their centers.
        int highHalfHeight = mHighIcon.getIntrinsicHeight() / 2;
        int highHalfWidth = mHighIcon.getIntrinsicWidth() / 2;
        mHighIcon.setBounds(-highHalfWidth, -highHalfHeight, highHalfWidth, highHalfHeight);


        mLowIcon = getResources().getDrawable(R.drawable.icon_brightness_dark);
        int lowHalfHeight = mLowIcon.getIntrinsicHeight() / 2;
        int lowHalfWidth = mLowIcon.getIntrinsicWidth() / 2;
        mLowIcon.setBounds(-lowHalfWidth, -lowHalfHeight, lowHalfWidth, lowHalfHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The mask is drawn first, so the dots, icons and thumb appear on top of it.
        if (mBgBitmap != null) {
            canvas.drawBitmap(mBgBitmap, mMatrix, mPaint);
        }
        drawLightDots(canvas);
        drawLightIcon(canvas);

        drawThumb(canvas);
    }


    private void drawThumb(Canvas canvas) {

        canvas.save();

        // With maxProgress 360, the angle is (currentProgress + 270) % 360, so the thumb sits at
        // currentProgress − 90 degrees. The point is found around a center at y 0.
        PointF pointF = ChartUtil.calcArcEndPointXY(centerX, 0, arcRadius,
                currentProgress * 360 / maxProgress, 270);
        // Moves from y 0 to the circle's real center y, arcOffset − arcRadius + verticalOffset.
        canvas.translate(pointF.x, pointF.y + arcOffset - arcRadius + verticalOffset);

        mThumb.draw(canvas);
        canvas.restore();
    }

    private void drawLightIcon(Canvas canvas) {
        int iconCenterY = mLowIcon.getIntrinsicHeight() / 2;
        canvas.save();
        // The bright icon's center is one icon width in from the right edge, and the dark icon's
        // center one width in from the left. Both are half the dark icon's height down.
        int x = getWidth() - mHighIcon.getIntrinsicWidth();
        canvas.translate(x, iconCenterY);
        mHighIcon.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(mLowIcon.getIntrinsicWidth(), iconCenterY);
        mLowIcon.draw(canvas);
        canvas.restore();
    }


    private void drawLightDots(Canvas canvas) {
        // Degrees from the left end of the arc to the thumb. Dots are lit from the leftmost one up
        // to that point. With 16 levels, a 60° sweep and the thumb 30° from the left, 30/60 × 17 =
        // 8.5 truncates to 8 dots.
        float currentDegree = sweepDegreeDot - (currentProgress * 360 / maxProgress - startDegreeDot - 90);
        int dotCount = (int) (currentDegree / sweepDegreeDot * (mLightLevel + 1));
        dotCount = dotCount > dotPointFs.length ? dotPointFs.length : dotCount;
        for (int i = 0; i < dotCount; i++) {
            PointF f = dotPointFs[i];
            canvas.drawCircle(f.x, f.y, mDotRadius, mLightDotPaint);
        }

    }

    private void initLightDotPositions() {

        // Cuts the edge-to-edge sweep into mLightLevel + 1 equal steps, so the dots sit inside the
        // arc and none falls on a view edge.
        float perDegree = sweepDegreeDot / (mLightLevel + 1);
        int dotCount = mLightLevel;
        dotPointFs = new PointF[dotCount];
        for (int i = 0; i < dotCount; i++) {
            // Dot 0 is one step in from the left edge and each later dot is one step further
            // right. The dots sit on a radius 30 px larger, just below the arc.
            float degress = startDegreeDot + sweepDegreeDot - (i + 1) * perDegree;
            PointF pointF = ChartUtil.calcArcEndPointXY(centerX, 0,
                    arcRadius + 30, degress);
            pointF.y = pointF.y + arcOffset - arcRadius + verticalOffset;
            dotPointFs[i] = pointF;
            if (i == 0) {//最大
                sweepDegree = degress;
            }
            if (i == dotCount - 1) {//最小
                startDegree = degress;
                sweepDegree -= degress;
            }
        }
        // Puts the thumb at mBright, the brightest end (startDegree + 90) until one is set.
        currentProgress = (int) (sweepDegree - mBright / 255f * sweepDegree + startDegree + 90);
    }


    private Bitmap compositeImages(int width, int height) {
        // SRC_OUT keeps the source only where the destination is transparent. On an opaque mask
        // color the drawn disc therefore clears the pixels inside the circle and leaves the color
        // only below the arc.
        Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); //背景关键是ARGB_8888;如果要透明 ，要ARGB_4444或者ARGB_8888
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mBackground);

        Canvas canvas = new Canvas(destBitmap);
        canvas.drawColor(mBackground); //背景色

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        //抠出圆形区域
        canvas.drawCircle(fermodeRect.centerX(),fermodeRect.centerY(),fermodeRect.width()/2,paint);

        return destBitmap;
    }

    private boolean handTouchEvent(MotionEvent event) {

        final int action = event.getAction();

        final int x = (int) event.getX();
        final int y = (int) event.getY();


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press starts a drag only near the current thumb. Otherwise the event goes to
                // View.onTouchEvent, and if that returns false the rest of the gesture is not
                // delivered here.
                if (isTouchArc(x, y)) {
                    downOnArc = true;
                    updateArc(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downOnArc) {
                    updateArc(x, y);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Ends the drag and reports the final brightness with onBrightChangeEnd.
                downOnArc = false;
                invalidate();
                if (changeListener != null) {
                    changeListener.onBrightChangeEnd(getBright255(), false);
                }
                break;
        }
        return super.onTouchEvent(event);

    }


    public int getBright15() {
        // Rescales 0–255 to 0–15, with the +8 rounding the result: 255 gives 263 × 15 / 255 = 15,
        // 128 gives 8, 0 gives 0.
        return (getBright255() + 8) * 15 / 255;
    }

    public int getBright255() {
        // Maps the thumb's share of the sweep, counted from the right end, to 255 down to 0. At
        // currentProgress = startDegree + 90 it is 255; at the left end it is 0.
        int bright = (int) (255 - ((currentProgress - startDegree - 90) / sweepDegree * 255));
        bright = bright <= 255 ? bright : 255;
        return bright;
    }

    private void updateArc(int x, int y) {
        int xDrag = (int) (x - centerX);
        // Touch position relative to the circle's center, whose y lies above the view.
        int yDrag = (int) (y + arcRadius - arcOffset - verticalOffset);

        // atan2 measured in half turns, normalized to [0, 2), clockwise on screen from 3 o'clock.
        double angle = (Math.atan2(yDrag, xDrag) / Math.PI + 2.0) % 2.0;   // [0,2.0]


        // Adds a quarter turn so the value uses the same +90 offset as currentProgress. A touch
        // straight below the center gives 0.5 + 0.5 = 1.0, so the progress is 180 and the thumb
        // sits at 90°, the bottom.
        angle = (angle + 0.5) % 2.0;  // [0,2.0]

        currentProgress = (int) (maxProgress * angle / 2.0);

        // Keeps the thumb between the rightmost and leftmost dots.
        if (currentProgress > startDegree + sweepDegree + 90) {
            currentProgress = (int) (startDegree + sweepDegree + 90);
        }
        if (currentProgress < startDegree + 90) {
            currentProgress = (int) (startDegree + 90);
        }
        // Stored so that the next onSizeChanged puts the thumb back on this brightness.
        mBright = getBright255();
        if (changeListener != null) {
            changeListener.onBrightChange(getBright255(), false);
        }
        invalidate();

    }
    private boolean isTouchArc(int x, int y) {
        double touchRadius = 0;

        touchRadius = getTouchRadius(x, y);
        // Accepts a touch within 0.8 thumb widths of the arc's radius and within one thumb width
        // of the thumb's x. For a 48 px thumb and a 1280 px radius, the band is 1241 to 1318.
        if (touchRadius >= minValidateTouchArcRadius && touchRadius <= maxValidateTouchArcRadius) {
            PointF pointF = ChartUtil.calcArcEndPointXY(centerX, 0, arcRadius,
                    currentProgress * 360 / maxProgress, 270);
            if (Math.abs(pointF.x - x) < mThumb.getIntrinsicWidth()) {
                return true;
            }
        }
        return false;
    }

    private double getTouchRadius(int x, int y) {
        int iX = x - getWidth() / 2;
        // The circle center's y minus the touch y. Its absolute value with iX gives the distance
        // from the center.
        int iY = (int) (-y + arcOffset - arcRadius + verticalOffset);
        iY = Math.abs(iY);
        return Math.hypot(iX, iY);
    }

    private float progressWidth;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Leaves a band at the top for the icons, so the arc meets the view edges at this y.
        verticalOffset = mLowIcon.getIntrinsicHeight() * 5 / 6;
        centerX = getWidth() / 2;
        // Requires the half width not to exceed arcRadius. For a 1080 px width and a 1280 px
        // radius, asin(540/1280) ≈ 24.95°, so the dots span about 65.05° to 114.95°.
        radians = Math.asin(centerX / arcRadius);
        float degrees = (float) Math.toDegrees(radians);
        startDegreeDot = 90 - degrees;
        sweepDegreeDot = degrees * 2;
        float left = centerX - arcRadius;
        float right = centerX + arcRadius;

        // The drop from the arc's edge points to its lowest point. In the example above it is 1280
        // − 1280 × cos 24.95° ≈ 119 px.
        arcOffset = (float) (arcRadius - Math.cos(radians) * arcRadius);

        float top = arcOffset + verticalOffset - 2 * arcRadius;
        float bottom = arcOffset + verticalOffset;

        double hypot = Math.hypot(centerX, arcRadius);
        float maxWith = (float) (hypot - arcRadius);

        final float offset = 0.0f * arcWidth;
        fermodeRect = new RectF(left - offset, top - offset, right + offset, bottom + offset);

        // Rebuilt at every size change, because the cut-out circle depends on the view size.
        mBgBitmap = compositeImages(getWidth(), getHeight());

        // A ring from 0.8 thumb widths inside the arc to 0.8 outside, used by isTouchArc.
        minValidateTouchArcRadius = (int) (arcRadius - mThumb.getIntrinsicWidth() * 0.8f);
        maxValidateTouchArcRadius = (int) (arcRadius + mThumb.getIntrinsicWidth() * 0.8f);

        // Must run after centerX, arcOffset and the dot angles above. It also puts the thumb back
        // on the brightness last set or dragged to.
        initLightDotPositions();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handTouchEvent(event);
    }

    public void setBright(int bright) {
        bright = bright < 0 ? 0 : bright;
        // Clamps to 0–255, then applies the inverse of getBright255: 255 gives startDegree + 90,
        // the right end, and 0 gives startDegree + sweepDegree + 90.
        bright = bright > 255 ? 255 : bright;
        mBright = bright;
        currentProgress = (int) (sweepDegree - bright / 255f * sweepDegree + startDegree + 90);
        invalidate();
    }


    public static class ChartUtil {


        /**
         * 根据圆心位置、半径大小和角度，计算出圆弧结束点的位置（以3点钟方向为0度作为起始极点）
         *
         * @param cirX   圆心位置的x坐标
         * @param cirY   圆心位置的y坐标
         * @param radius 圆的半径
         * @param angle  角度
         */
        public static PointF calcArcEndPointXY(float cirX, float cirY, float radius,
                                               float angle) {
            // Every branch gives cirX + radius·cos(angle) and cirY + radius·sin(angle). With
            // screen y pointing down, 90° is straight below the center and 270° straight above.
            float posX = 0, posY = 0;
            float arcAngle = (float) (Math.PI * angle / 180.0);
            if (angle < 90) {
                posX = cirX + (float) Math.cos(arcAngle) * radius;
                posY = cirY + (float) Math.sin(arcAngle) * radius;
            } else if (angle == 90) {
                posX = cirX;
                posY = cirY + radius;
            } else if (angle > 90 && angle < 180) {
                arcAngle = (float) (Math.PI * (180 - angle) / 180.0);
                posX = cirX - (float) Math.cos(arcAngle) * radius;
                posY = cirY + (float) Math.sin(arcAngle) * radius;
            } else if (angle == 180) {
                posX = cirX - radius;
                posY = cirY;
            } else if (angle > 180 && angle < 270) {
                arcAngle = (float) (Math.PI * (angle - 180) / 180.0);
                posX = cirX - (float) Math.cos(arcAngle) * radius;
                posY = cirY - (float) Math.sin(arcAngle) * radius;
            } else if (angle == 270) {
                posX = cirX;
                posY = cirY - radius;
            } else {
                arcAngle = (float) (Math.PI * (360 - angle) / 180.0);
                posX = cirX + (float) Math.cos(arcAngle) * radius;
                posY = cirY - (float) Math.sin(arcAngle) * radius;
            }
            return new PointF(posX, posY);
        }

        /**
         * 根据圆心位置、半径大小 + 原始角度值+ 变化的角度值 = 总得角度，计算圆弧结束点的位置
         *
         * @param cirX
         * @param cirY
         * @param radius
         * @param cirAngle   变化的角度值
         * @param orginAngle 原始的角度值
         */
        public static PointF calcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle, float orginAngle) {
            // Adds the base angle and wraps it: a base of 270 with a change of 180 gives 450 % 360
            // = 90, the bottom.
            float angle = (orginAngle + cirAngle) % 360;
            return calcArcEndPointXY(cirX, cirY, radius, angle);
        }

    }

    public void setOnBrightChangeListener(OnBrightChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * onBrightChange fires during a drag and onBrightChangeEnd on release. The view always passes
     * holdingDown as false.
     */
    public interface OnBrightChangeListener {
        void onBrightChange(int bright, boolean holdingDown);


        void onBrightChangeEnd(int bright, boolean holdingDown);
    }
}
