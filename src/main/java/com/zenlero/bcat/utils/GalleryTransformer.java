/*
 * Styles ViewPager pages by their offset from the center. At 0 a page is fully opaque and full
 * size; toward ±1 it fades linearly to alpha 0.5 and shrinks, but never below 0.85 scale. Example:
 * position -0.1 gives alpha 0.95 and scale 0.9, while -0.5 gives alpha 0.75 and scale 0.85.
 */
package com.zenlero.bcat.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GalleryTransformer implements ViewPager.PageTransformer {
    private static final float MAX_SCALE = 0.85f;
    private static final float MAX_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(MAX_ALPHA);
            page.setScaleX(MAX_SCALE);
            page.setScaleY(MAX_SCALE);
        } else if (position <= 0) {    // [-1,0]
            //设置透明度
            page.setAlpha(MAX_ALPHA + (position + 1) * (1 - MAX_ALPHA));
        } else {    // (0,1]
            //设置透明度
            page.setAlpha(MAX_ALPHA + (1 - position) * (1 - MAX_ALPHA));
        }
        //设置缩放比例[0.85-1]
        float scaleFactor = Math.max(MAX_SCALE, 1 - Math.abs(position));
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
    }
}
