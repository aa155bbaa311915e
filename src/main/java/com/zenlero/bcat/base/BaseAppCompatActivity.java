/*
 * Gives every screen the same fixed setup order in onCreate. It first passes intent extras to
 * getBundleExtras, then sets and binds the layout and fetches the shared preferences, the
 * application object, its BluetoothDeviceManager and a main-thread Handler. After that it attaches
 * a presenter, registers with EventBus when asked and adds the screen to BaseAppManager, and only
 * then calls initViewsAndEvents and initData. onDestroy undoes the registrations and the binding.
 */
package com.zenlero.bcat.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen: binds the layout's views, registers with EventBus when asked and keeps
 * the screen in BaseAppManager.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    protected PreferenceUtil preferenceUtil;
    protected CustomApplication customApplication;
    protected BluetoothDeviceManager bluetoothDeviceManager;
    protected Handler mHandler;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Runs before setContentView, so subclasses can read extras here but have no views
            // yet.
            getBundleExtras(extras);
        }
        setContentView(getContentViewLayoutID());
        // Has to follow setContentView, because ButterKnife finds the annotated views in the
        // layout just set.
        unbinder = ButterKnife.bind(this);
        preferenceUtil = PreferenceUtil.getInstance(this);
        customApplication = CustomApplication.getInstance();
        bluetoothDeviceManager = customApplication.getBluetoothDeviceManager();
        mHandler = new Handler(Looper.getMainLooper());
        // The hook runs before initViewsAndEvents and initData, so both can already use the
        // presenter.
        attachPresenter();
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        BaseAppManager.getInstance().addActivity(this);
        initViewsAndEvents();
        initData();
    }

    /**
     * These hooks are package-private, so only subclasses in this package can override them.
     */
    void attachPresenter() {
    }

    void detachPresenter() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isBindEventBusHere must give the same answer as it did in onCreate, so each registration
        // is matched by exactly one unregistration.
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        detachPresenter();
        BaseAppManager.getInstance().removeActivity(this);
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(EventCenter eventCenter) {
        onEventComing(eventCenter);
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGo(clazz);
        finish();
    }

    /*状态栏透明, 内容延伸到状态栏下*/
    protected void setStatusBarFullTransparent() {
        // The layout flags let content draw under the status bar, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public abstract void getBundleExtras(Bundle extras);

    public abstract int getContentViewLayoutID();

    public abstract void initViewsAndEvents();

    public abstract void initData();

    public abstract boolean isBindEventBusHere();

    public abstract void onEventComing(EventCenter eventCenter);
}
