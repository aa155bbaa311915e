/*
 * Shows a small floating colour swatch above an anchor view, painting the chosen colour into a
 * CircleImage inside the popup. The popup is inflated once in the constructor and reused for its
 * lifetime. show places and fills it, upDate only recolours and moves it while it is already
 * showing, and dissmiss hides it.
 */
package com.zenlero.bcat.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;
import com.zenlero.bcat.utils.DpUtils;

public class ColorPop {
    private PopupWindow popupWindow;
    private View popupView;

    public ColorPop() {
        initPopwwindow();
    }

    private void initPopwwindow() {
        Context mContext = CustomApplication.getInstance();
        popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_color, null);
        // Fixed 48x54 dp size; the focusable flag passed here is overridden by setFocusable(false)
        // below, so the popup takes no touches or focus.
        popupWindow = new PopupWindow(popupView,
                DpUtils.dpToPx(mContext,48),
                DpUtils.dpToPx(mContext,54), true);
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.bg_normal)));
    }

    public void show(int color,View v,int left) {
        if (popupView != null) {
            CircleImage iv_color = popupView.findViewById(R.id.iv_color);
            iv_color.setColor(color);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The screen position is the caller's left plus 30 px and the anchor's on-screen top
            // minus 135 px, which puts the popup just above the anchor.
            popupWindow.showAtLocation(v,Gravity.NO_GRAVITY,left + 30,location[1] - 135);
        }
    }

    public void upDate(View v,int color,int left){
        if (popupView != null && popupWindow.isShowing()) {
            CircleImage iv_color = popupView.findViewById(R.id.iv_color);
            iv_color.setColor(color);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Passing -1 for width and height keeps the popup's current size and only moves it.
            popupWindow.update(left + 30,location[1] - 135,-1,-1);
        }
    }

    public void dissmiss(){
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

}
