/*
 * Sets up each tab when its view is created: it binds the layout, fetches the preferences,
 * attaches a presenter, registers with EventBus when asked, and then calls initViewsAndEvents and
 * onLazyLoad. onDestroyView reverses the registration and the binding. Show and hide changes reach
 * subclasses through the no-argument onHiddenChanged.
 */
package com.zenlero.bcat.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the main screen's tabs: binds the layout's views and registers with EventBus when asked.
 */
public abstract class BaseLazyFragment extends Fragment {
    protected PreferenceUtil preferenceUtil;
    /**
     * Created with the fragment before any view exists and tied to the main looper, so posted work
     * runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewLayoutID(), container, false);
        unbinder = ButterKnife.bind(this, view);
        preferenceUtil = PreferenceUtil.getInstance(getContext());
        attachPresenter();
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        initViewsAndEvents();
        // Runs right after initViewsAndEvents, each time the view is created.
        onLazyLoad();
        return view;
    }

    void attachPresenter() {
    }

    void detachPresenter() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches registering in onCreateView, so a recreated view can register
        // again; EventBus rejects a second registration of the same object.
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        detachPresenter();
        unbinder.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden flag is not passed on, so an override that needs it must call isHidden().
        onHiddenChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(EventCenter eventCenter) {
        onEventComing(eventCenter);
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public abstract int getContentViewLayoutID();

    public abstract void initViewsAndEvents();

    public abstract void onHiddenChanged();

    public abstract void onLazyLoad();

    public abstract boolean isBindEventBusHere();

    public abstract void onEventComing(EventCenter eventCenter);
}
