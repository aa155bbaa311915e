/*
 * Fades ViewPager pages by their offset without scaling them. The centered page is opaque, pages
 * at ±1 or farther have alpha 0.5, and alpha is linear in between, so position 0.4 gives 0.8.
 */
package com.zenlero.bcat.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyTransformer implements ViewPager.PageTransformer {
    private static final float MAX_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            //设置透明
            page.setAlpha(MAX_ALPHA);
        } else if (position <= 0) {    // [-1,0]
            //设置透明度
            page.setAlpha(MAX_ALPHA + (position + 1) * (1 - MAX_ALPHA));
        } else {    // (0,1]
            //设置透明度
            page.setAlpha(MAX_ALPHA + (1 - position) * (1 - MAX_ALPHA));
        }

    }

}
