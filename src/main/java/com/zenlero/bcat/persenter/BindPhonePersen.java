/*
 * Binds a phone number in two steps: an SMS verification code is requested and then submitted
 * through SMSSDK. Only when the SDK reports the submission as successful is the number sent to the
 * device service. The SDK answers asynchronously through eventHandler, so submitCode saves the
 * phone and code in fields that the handler later reads to call bingPhone. The handler is
 * registered in the constructor and released in detachView. Server results reach the view on the
 * main thread.
 */
package com.zenlero.bcat.persenter;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.bean.DeviceBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.persenter.contract.BindPhoneContract;
import com.zenlero.bcat.utils.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BindPhonePersen extends RxPresenter<BindPhoneContract.View> implements
    BindPhoneContract.Presenter{

    private String phone;
    private String code;

    /**
     * Field initializers run before this body, so eventHandler is already set when it is
     * registered.
     */
    public BindPhonePersen() {
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Receives SMSSDK results; each branch checks mView because it may be null when a result
     * arrives.
     */
    private EventHandler eventHandler = new EventHandler(){
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Event 2 is reported to the view as the code-request outcome and event 3 as the
            // submission outcome; only result -1 counts as success, and any other value reports a
            // failure.
            switch (event){
                case 2:
                    if (result == -1){
                        if(mView != null){
                            mView.getCodeSuccess();
                        }
                    }else {
                        if (mView != null){
                            mView.getCodeFaild("验证码获取失败");
                        }
                    }
                    break;
                case 3:
                    if (result == -1){
                        // Reads the values saved by the latest submitCode call.
                        bingPhone(phone, code);
                    }else {

                        if (mView != null){
                            mView.bingPhoneFaild("验证码错误");
                        }
                    }

                    break;
            }

        }
    };

    @Override
    public void detachView() {
        super.detachView();
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    public void getCode(String phone) {
        SMSSDK.getVerificationCode("86", phone);
    }

    @Override
    public void bingPhone(final String phone, String code) {
        // The user id is turned into text by appending an empty string, then sent with the phone
        // as two form parts.
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), PreferenceUtil
            .getInstance(CustomApplication.getInstance()).getUserId() + "");
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), phone);
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
            .changePhoneNumber(id, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<DeviceBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(DeviceBean deviceBean) {
                if (mView == null){
                    return;
                }
                // The phone is cached locally only after the server confirms; a null or
                // unsuccessful reply is a failure with an empty message.
                if (deviceBean != null && deviceBean.isSuccess()){
                    PreferenceUtil.getInstance(CustomApplication.getInstance()).setPhone(phone);
                    mView.bingPhoneSuccess();
                }else {
                    mView.bingPhoneFaild("");
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView == null){
                    return;
                }
                // The error's toString text becomes the failure message.
                mView.bingPhoneFaild(e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void submitCode(String phone, String code) {
        // Stored for the SMS callback, which calls bingPhone once the code is accepted.
        this.phone = phone;
        this.code = code;
        SMSSDK.submitVerificationCode("86", phone, code);
    }
}
