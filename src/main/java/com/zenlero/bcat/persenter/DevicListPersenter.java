/*
 * Loads, renames and deletes the user's devices on the device service and reports each outcome to
 * the list view on the main thread. Each request is built fresh, runs on the IO scheduler, and
 * hands its Disposable to addSubscription. getDeviceList also caches the device descriptions in
 * preferences as one comma-terminated string. mView may be null by the time a response arrives, so
 * every callback checks it first.
 */
package com.zenlero.bcat.persenter;

import android.text.TextUtils;
import android.util.Log;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.bean.DeviceBean;
import com.zenlero.bcat.bean.DeviceListBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.persenter.contract.DeviceListContract;
import com.zenlero.bcat.utils.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DevicListPersenter extends RxPresenter<DeviceListContract.View> implements
    DeviceListContract.Presenter{

    @Override
    public void getDeviceList() {
        // The stored WeChat id is the only form part sent.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), PreferenceUtil
            .getInstance(CustomApplication.getInstance()).getWechatid());
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
            .getDeviceList(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<DeviceListBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(DeviceListBean deviceListBean) {
                // Logs the whole response before the view check, so it runs even when no view is
                // attached.
                Log.e("weiyu", "数据" + deviceListBean.toString());
                if (mView == null){
                    return;
                }
                if (deviceListBean.isSuccess()){
                    List<DeviceListBean.ObjBean.DevicesBean> beanList = deviceListBean.getObj().getDevices();
                    StringBuilder str = new StringBuilder();
                    // The view gets the list before the cache is written, and also when the list
                    // is null.
                    mView.getDeviceListSuccess(beanList);
                    if (beanList != null){
                        if (beanList.size() > 0){
                            // Joins the non-empty descriptions, each followed by a comma:
                            // descriptions "A", "" and "B" give "A,B,".
                            for (int i = 0; i < beanList.size(); i++){
                                if (!TextUtils.isEmpty(beanList.get(i).getDescription())){
                                    str.append(beanList.get(i).getDescription());
                                    str.append(",");
                                }
                            }
                            PreferenceUtil.getInstance(CustomApplication.getInstance())
                                .setDeviceList(str.toString());
                        }else {
                            // An empty list clears the cache; a null list leaves it unchanged.
                            PreferenceUtil.getInstance(CustomApplication.getInstance())
                                .setDeviceList("");
                        }
                    }
                }else {
                    // A reply whose success flag is false is reported as a failure without
                    // details.
                    mView.getDeviceListFaild();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView == null){
                    return;
                }
                // Network or parsing errors take the same failure path as an unsuccessful reply.
                mView.getDeviceListFaild();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void deliteDevice(final int postion, String wechatId, String sn, final String deviceName) {
        // Unlike the other calls, the WeChat id and serial number are passed as plain strings
        // rather than form parts.
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
            .deleteDevice(wechatId, sn)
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
                // An unsuccessful flag and a transport error both end in onDeliteDeviceFaild; on
                // success only the device name goes back to the view.
                if (deviceBean.isSuccess()){
                    mView.onDeliteDeviceSuccess(deviceName);
                }else {
                    mView.onDeliteDeviceFaild();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView == null){
                    return;
                }
                mView.onDeliteDeviceFaild();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void changeDevice(final int postion, String wechatId, String sn, final String deviceName) {
        // Each field is wrapped as its own multipart form part.
        RequestBody wechatIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), wechatId);
        RequestBody snBody = RequestBody.create(MediaType.parse("multipart/form-data"), sn);
        RequestBody nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), deviceName);

        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
            .changeDeviceName(wechatIdBody, snBody, nameBody)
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
                if (deviceBean.isSuccess()){
                    // Returns the caller's position and new name unchanged to the view.
                    mView.onChangeDeviceSuccess(postion, deviceName);
                }else {
                    mView.onChangeDeviceFaild();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView == null){
                    return;
                }
                mView.onChangeDeviceFaild();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
