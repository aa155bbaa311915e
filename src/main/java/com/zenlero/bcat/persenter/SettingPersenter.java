/*
 * Requests runtime permissions and changes the user's avatar through a two-step server call.
 * changeIcon uploads the local image as a multipart file and takes the URL the server returns. It
 * then sends that URL with the stored user id to the change-icon endpoint. Only when this second
 * reply succeeds is the URL saved to preferences and the view told; every outcome goes to the view
 * only while mView is non-null.
 */
package com.zenlero.bcat.persenter;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.bean.DeviceBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.persenter.contract.SettingContract;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SettingPersenter extends RxPresenter<SettingContract.View> implements SettingContract.Presenter {


    @Override
    public void checkAppPermission(Activity context, String... permissons) {


        // The Activity must be a FragmentActivity, or the cast throws.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) context);

        rxPermissions.request(permissons).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {

                // One combined boolean arrives: true only when all requested permissions are
                // granted.
                if (aBoolean) {

                    if (mView == null) {
                        return;
                    }
                    mView.getPermissonSuccess();
                } else {

                    if (mView == null) {
                        return;
                    }
                    mView.getPermissonFaild();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void changeIcon(String filePath) {

        // Without a view nothing is uploaded at all, since every outcome is reported to it.
        if(mView==null){
            return;
        }

        final File file = new File(filePath);
        // A missing file is reported with a fixed message, and no request is made.
        if (!file.exists()) {

            mView.changeIconFaild("图片不存在");
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part is sent under the form field name "file", carrying the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file",file.getName(),requestBody);

        DeviceApi deviceApi = BuildFactory.getInstance().create(DeviceApi.class, "http://api.voicepet.example:7901/");
        final PreferenceUtil instance = PreferenceUtil.getInstance(CustomApplication.getInstance());

        // A one-element array lets the flatMap callback pass the uploaded URL on to onNext; a
        // plain local variable could not be reassigned from inside the anonymous class.
        final String[] url = {""};
        // The upload and the follow-up call both run on an io thread; only the final result moves
        // to the main thread below.
        deviceApi.uploadFile(body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<DeviceBean<Object>, Observable<DeviceBean>>() {
                    @Override
                    public Observable<DeviceBean> apply(DeviceBean<Object> objectDeviceBean) throws Exception {
                        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), instance.getUserId()+"");
                        // The upload reply's obj is cast to String; if it is anything else the
                        // cast throws, and the error reaches onError as a failure message.
                        RequestBody iconUrlBody = RequestBody.create(MediaType.parse("multipart/form-data"), (String) objectDeviceBean.getObj());
                        url[0] = (String) objectDeviceBean.getObj();
                        return deviceApi.changeIcon(id, iconUrlBody);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }
                    @Override
                    public void onNext(DeviceBean deviceBean) {

                        if(mView==null){
                            return;
                        }

                        // The URL is stored only when the change-icon reply is non-null and
                        // reports success; otherwise a fixed failure message is shown.
                        if(deviceBean!=null&&deviceBean.isSuccess()){
                            instance.setIconUrl(url[0]);
                            mView.changeIconSuccess();
                        }else{
                            mView.changeIconFaild("头像上传失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        if(mView==null){
                            return;
                        }
                        // Network or cast errors from either step arrive here and are shown as
                        // their toString text.
                        mView.changeIconFaild(e.toString());
                    }
                    @Override
                    public void onComplete() {

                    }
                });

    }
}
