/*
 * Checks an activation code for the stored WeChat id. The request runs on an IO thread, and the
 * attached view hears checkSuccess or checkFaild on the main thread.
 */
package com.zenlero.bcat.persenter;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.bean.DeviceBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.persenter.contract.WelfareCentreContract;
import com.zenlero.bcat.utils.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WelfareCentrePersenter extends RxPresenter<WelfareCentreContract.View> implements
    WelfareCentreContract.Presenter{

    @Override
    public void check(String code) {
        // Read from preferences on every call, so a new login takes effect on the next check.
        String wechatId = PreferenceUtil.getInstance(CustomApplication.getInstance()).getWechatid();
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.voicepet.example:7901/")
            .checkActivationCode(wechatId, code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<DeviceBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so that detachView cancels an unfinished check.
                addSubscription(d);
            }

            @Override
            public void onNext(DeviceBean deviceBean) {
                // Skips delivery when the view has already detached.
                if (mView == null){
                    return;
                }
                // Only a parsed reply with success true passes. A false flag and a network error
                // both end in checkFaild, so the view cannot tell them apart.
                if (deviceBean != null && deviceBean.isSuccess()){
                    mView.checkSuccess();
                }else {
                    mView.checkFaild();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView == null){
                    return;
                }
                mView.checkFaild();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
