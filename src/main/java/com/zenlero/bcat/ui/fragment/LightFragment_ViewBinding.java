/*
 * Connects LightFragment to its inflated layout. The constructor looks up each bound view id in
 * the source view, assigns it to the fragment's public field, and gives the six image buttons
 * click listeners that forward to onViewClicked. It keeps its own references to those six views so
 * unbind can detach the listeners, and unbind clears every bound fragment field. The constructor
 * must run before any fragment code touches the views, and unbind may run only once.
 */
package com.zenlero.bcat.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlero.bcat.R;
import com.zenlero.bcat.view.BrightView;
import com.zenlero.bcat.view.ColorBarView;

public class LightFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private LightFragment target;

  /**
   * Kept only so that unbind can remove the click listeners from these six views.
   */
  private View breatheView;
  private View rhythmView;
  private View candlelightView;
  private View rainbowView;
  private View lightNoneView;
  private View openView;

  @UiThread
  public LightFragment_ViewBinding(final LightFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout and uses the description string
    // in its message; castView then checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_breathe, "field 'ivBreathe' and method 'onViewClicked'");
    target.ivBreathe = Utils.castView(view, R.id.iv_breathe, "field 'ivBreathe'", ImageView.class);
    breatheView = view;
    // ButterKnife's debouncing listener drops a click that arrives while a previous click is still
    // being handled, then calls doClick with the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Text labels, the list and the two bars are bound without listeners.
    target.tvBreathe = Utils.findRequiredViewAsType(source, R.id.tv_breathe, "field 'tvBreathe'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_rhythm, "field 'ivRhythm' and method 'onViewClicked'");
    target.ivRhythm = Utils.castView(view, R.id.iv_rhythm, "field 'ivRhythm'", ImageView.class);
    rhythmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvRhythm = Utils.findRequiredViewAsType(source, R.id.tv_rhythm, "field 'tvRhythm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_candlelight, "field 'ivCandlelight' and method 'onViewClicked'");
    target.ivCandlelight = Utils.castView(view, R.id.iv_candlelight, "field 'ivCandlelight'", ImageView.class);
    candlelightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCandlelight = Utils.findRequiredViewAsType(source, R.id.tv_candlelight, "field 'tvCandlelight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_rainbow, "field 'ivRainbow' and method 'onViewClicked'");
    target.ivRainbow = Utils.castView(view, R.id.iv_rainbow, "field 'ivRainbow'", ImageView.class);
    rainbowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvRainbow = Utils.findRequiredViewAsType(source, R.id.tv_rainbow, "field 'tvRainbow'", TextView.class);
    // Views of the app's own types are looked up and cast in a single call.
    target.cb = Utils.findRequiredViewAsType(source, R.id.cb, "field 'cb'", ColorBarView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_light_none, "field 'ivLightNone' and method 'onViewClicked'");
    target.ivLightNone = Utils.castView(view, R.id.iv_light_none, "field 'ivLightNone'", ImageView.class);
    lightNoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvLightNone = Utils.findRequiredViewAsType(source, R.id.tv_light_none, "field 'tvLightNone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_open, "field 'ivOpen' and method 'onViewClicked'");
    target.ivOpen = Utils.castView(view, R.id.iv_open, "field 'ivOpen'", ImageView.class);
    openView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.br = Utils.findRequiredViewAsType(source, R.id.br, "field 'br'", BrightView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    LightFragment target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared so the fragment holds no views after unbinding; fragment code that runs
    // later sees null.
    target.ivBreathe = null;
    target.tvBreathe = null;
    target.ivRhythm = null;
    target.tvRhythm = null;
    target.ivCandlelight = null;
    target.tvCandlelight = null;
    target.ivRainbow = null;
    target.tvRainbow = null;
    target.cb = null;
    target.rv = null;
    target.ivLightNone = null;
    target.tvLightNone = null;
    target.ivOpen = null;
    target.br = null;

    // Listeners are detached before the references are dropped, so the views stop calling into the
    // fragment.
    breatheView.setOnClickListener(null);
    breatheView = null;
    rhythmView.setOnClickListener(null);
    rhythmView = null;
    candlelightView.setOnClickListener(null);
    candlelightView = null;
    rainbowView.setOnClickListener(null);
    rainbowView = null;
    lightNoneView.setOnClickListener(null);
    lightNoneView = null;
    openView.setOnClickListener(null);
    openView = null;
  }
}
