/*
 * Draws three vertical bars that rise and fall like an audio level meter. Each bar is a MediaInfo
 * with a fixed x, a current top and a target top; on every frame the top steps 2 px toward its
 * target, and a new random target is chosen once it is within 2 px. The bars are created lazily in
 * the first onDraw, when the view size is known. start sets the running flag and requests a
 * redraw, and onDraw keeps requesting redraws while that flag is set; stop only clears the flag,
 * so drawing halts after the current frame.
 */
package com.zenlero.bcat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenlero.bcat.bean.MediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MediaPlayerView extends View {
    private Paint mPaint;
    private Path mPath;
    private List<MediaInfo> mediaInfos;

    /**
     * Pixels a bar top moves per frame, also the distance at which it counts as having reached its
     * target.
     */
    private final int CHANGE_HEIGHT = 2;
    private final int COUNT = 3;

    private boolean status = false;

    public MediaPlayerView(Context context) {
        super(context);
        initView(context,null,0);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs,0);
    }

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs,defStyleAttr);
    }

    /**
     * 初始化方法
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(255,180,11));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);
        mPath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (mediaInfos == null){
            mediaInfos = new ArrayList<>();
            for (int i = 0;i<COUNT;i++){
                MediaInfo mediaInfo = new MediaInfo();
                // Integer division comes first; for a width of 300 the bars sit at x = 10, 110 and
                // 210.
                mediaInfo.setStartX(width/COUNT *i + 10);
                // Random.nextInt rejects a bound of 0, so the view must already have a positive
                // height on its first draw.
                mediaInfo.setCurrentY(new Random().nextInt(height));
                mediaInfo.setTargetY(new Random().nextInt(height));
                mediaInfos.add(mediaInfo);
            }
        }
        for (int i = 0;i<mediaInfos.size();i++){
            updateMethod(canvas,height,mediaInfos.get(i));
        }
        // Requesting another frame from inside onDraw keeps the animation running until stop
        // clears the flag.
        if(status){
            refresh();
        }

    }
    private void refresh(){
        invalidate();
    }
    public void start(){
        status = true;
        refresh();
    }
    public void stop(){
        status = false;
    }

    private void updateMethod(Canvas canvas, int height, MediaInfo mediaInfo) {
        // On arrival the bar stays put for this frame. For example, current 50 and target 57 step
        // to 52, 54, 56; then the gap of 1 picks a new target.
        if(Math.abs(mediaInfo.getCurrentY() - mediaInfo.getTargetY()) < CHANGE_HEIGHT){
            mediaInfo.setTargetY(new Random().nextInt(height));
        }else{
            if(mediaInfo.getCurrentY() < mediaInfo.getTargetY()){
                mediaInfo.setCurrentY(mediaInfo.getCurrentY() + CHANGE_HEIGHT);
            }else {
                mediaInfo.setCurrentY(mediaInfo.getCurrentY() - CHANGE_HEIGHT);
            }
        }

        // The line runs from the bottom edge up to currentY; since y grows downward, a smaller
        // currentY draws a taller bar.
        mPath.moveTo(mediaInfo.getStartX(), height);
        mPath.lineTo(mediaInfo.getStartX(), mediaInfo.getCurrentY());
        canvas.drawPath(mPath,mPaint);
        // The path is shared by all bars, so it is cleared to keep the next bar from redrawing
        // this segment.
        mPath.reset();
    }
}
