/*
 * Changes the user's nickname on the device service, sending the stored user id and the new name
 * as form parts. On success the new name is cached in preferences before the view is told, so the
 * cached name changes only after the server accepts it. Any other outcome reports modifyFiled.
 */
package com.zenlero.bcat.persenter;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.bean.DeviceBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.persenter.contract.NicknameContract;
import com.zenlero.bcat.utils.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NickNamePersenter extends RxPresenter<NicknameContract.View> implements
    NicknameContract.Presenter{

    @Override
    public void modifyNickname(final String nickname) {
        // The user id is turned into text by appending an empty string.
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), PreferenceUtil
            .getInstance(CustomApplication.getInstance()).getUserId() + "");
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), nickname);
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
            .changeUserName(id, name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<DeviceBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(DeviceBean deviceBean) {
                // If mView is null when the response arrives, neither the cache nor the view is
                // updated.
                if (mView == null){
                    return;
                }
                if (deviceBean != null && deviceBean.isSuccess()){
                    PreferenceUtil.getInstance(CustomApplication.getInstance()).setUserName(nickname);
                    mView.modifySuccess();
                }else {
                    mView.modifyFiled();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (mView == null){
                    return;
                }
                // Transport and parsing errors give the same failure callback as an unsuccessful
                // reply.
                mView.modifyFiled();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
