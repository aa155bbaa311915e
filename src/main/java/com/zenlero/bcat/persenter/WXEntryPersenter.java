/*
 * Sends the WeChat authorization code to the login endpoint on an IO thread and reports to the
 * attached view on the main thread: success with the User, or failure with a message.
 */
package com.zenlero.bcat.persenter;

import com.zenlero.bcat.bean.User;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.persenter.contract.WXEntryContract;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WXEntryPersenter extends RxPresenter<WXEntryContract.View> implements
    WXEntryContract.Presenter{

    @Override
    public void doLogin(String code) {
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
            .wechatLogin(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<User>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so that detachView cancels the request and no callback reaches a view
                // that has gone.
                addSubscription(d);
            }

            @Override
            public void onNext(User user) {
                // The view may detach between request and reply, and then the result is dropped.
                if (mView == null){
                    return;
                }
                // A reply counts as success only when it parsed, says success and carries an obj;
                // for example, success true with obj null still goes to loginFaild.
                if (user != null && user.isSuccess() && user.getObj() != null){
                    mView.logingSuccess(user);
                }else {
                    // Falls back to an empty string, so the view never receives null as the
                    // message.
                    mView.loginFaild(user == null || user.getMsg() == null ? "" : user.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView == null){
                    return;
                }
                // Network and parse errors pass their toString, which includes the exception class
                // name.
                mView.loginFaild(e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
