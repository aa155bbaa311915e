/*
 * Backs the main screen's Bluetooth and location checks and its device registration calls. The
 * constructor registers a receiver for Bluetooth adapter state changes on the given activity, and
 * detachView unregisters it. checkBleEnable either asks the user to turn Bluetooth on or requests
 * location permissions. checkServer verifies that a location provider is on before telling the
 * view it may scan, and otherwise sends the user to the system settings. The network calls
 * subscribe on the IO scheduler without switching back to the main thread, and update the
 * device-list cache and post EventBus events rather than calling the view.
 */
package com.zenlero.bcat.persenter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.BluetoothState;
import com.zenlero.bcat.bean.DeviceBean;
import com.zenlero.bcat.bean.DeviceListBean;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.bean.UploadDeviceBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.http.UploadApi;
import com.zenlero.bcat.persenter.contract.MainContract;
import com.zenlero.bcat.utils.BluetoothUtil;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenlero.bcat.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class MainPersenter extends RxPresenter<MainContract.View> implements MainContract.Presenter {

    /**
     * The same activity is used for registerReceiver here and unregisterReceiver in detachView.
     */
    private Activity activity;

    /**
     * Request codes passed to startActivityForResult; the activity receives them in its result
     * callback.
     */
    private final int REQUEST_ENABLE_BT = 101;

    private final int REQUST_LOACTIONSERVER = 102;

    private final int REQUST_LOACTIONPERIMISSON = 100;

    private boolean isGet = false;

    // 全局的定位服务对象
    private LocationManager locationManager;

    private BleStateReceiver stateReceiver;

    /**
     * Each presenter instance holds one receiver registration, released only by detachView.
     */
    public MainPersenter(Activity activity) {
        this.activity = activity;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateReceiver = new BleStateReceiver();
        activity.registerReceiver(stateReceiver, intentFilter);
        locationManager = (LocationManager) CustomApplication.getInstance()
            .getSystemService(Context.LOCATION_SERVICE);
    }

    public class BleStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only STATE_ON and STATE_OFF act; the transitional states and the ERROR default are
            // ignored.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (mView != null){
                            mView.onBleStateOn();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if (mView != null){
                            mView.onBleStateOff();
                        }
                        // When Bluetooth goes off, the app-wide connection flag is cleared and an
                        // EventCenter with code 2 and a BluetoothState of 0 is posted for other
                        // subscribers.
                        CustomApplication.getInstance().setConnected(false);
                        EventBus.getDefault().post(
                            new EventCenter<BluetoothState>(2,
                                new BluetoothState(0)));
                        break;
                }
            }
        }
    }

    @Override
    public void checkAppPermission(Activity activity, String ... permissions) {
        // The cast throws ClassCastException unless the activity is a FragmentActivity.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
        // RxPermissions emits one Boolean that is true only if every requested permission is
        // granted; errors are ignored.
        rxPermissions.request(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // A single result covers the whole permission set, so a partial grant reports
                // failure.
                if (aBoolean) {
                    if (mView != null) {
                        mView.getPermissonSuccess();
                    }
                } else {
                    if (mView != null) {
                        mView.getPermissonFaild();
                    }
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
    public void checkBleEnable() {
        // With Bluetooth on, the flow moves straight to the location permission request; otherwise
        // the system enable dialog opens under REQUEST_ENABLE_BT and nothing further happens here.
        if (BluetoothUtil.isBluetoothEnable()) {
            checkAppPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void checkServer() {
        // When no provider is on, a toast explains why the settings screen opens, and the outcome
        // returns to the activity under REQUST_LOACTIONSERVER.
        if (isLocServiceEnable(activity)) {
            if (mView != null) {
                mView.isCanScan();
            }
        } else {
            ToastUtils.showToast(CustomApplication.getInstance(), R.string.open_locationservice);
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, REQUST_LOACTIONSERVER);
        }
    }

    @Override
    public void getLocation() {

    }

    /**
     * True when either the GPS or the network provider is enabled; one provider being on is
     * enough.
     */
    public boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    @Override
    public void getDeviceList() {
        // Sends the same request as the device list screen, but the result only refreshes the
        // description cache and the view is never called.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), PreferenceUtil
                .getInstance(CustomApplication.getInstance()).getWechatid());
        // No observeOn is applied, so these callbacks run on an IO scheduler thread rather than
        // the main thread.
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
                .getDeviceList(body)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DeviceListBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }

                    @Override
                    public void onNext(DeviceListBean deviceListBean) {
                        // Once mView is null, nothing is cached.
                        if (mView == null) {
                            return;
                        }
                        if (deviceListBean.isSuccess()) {
                            List<DeviceListBean.ObjBean.DevicesBean> beanList = deviceListBean.getObj().getDevices();
                            StringBuilder str = new StringBuilder();
                            if (beanList != null) {
                                if (beanList.size() > 0) {
                                    // Builds the same comma-terminated string as the list screen,
                                    // e.g. "A" and "B" give "A,B,"; a null list leaves the cache
                                    // alone.
                                    for (int i = 0; i < beanList.size(); i++) {
                                        if (!TextUtils.isEmpty(beanList.get(i).getDescription())) {
                                            str.append(beanList.get(i).getDescription());
                                            str.append(",");
                                        }
                                    }
                                    PreferenceUtil.getInstance(CustomApplication.getInstance())
                                            .setDeviceList(str.toString());
                                } else {
                                    PreferenceUtil.getInstance(CustomApplication.getInstance())
                                            .setDeviceList("");
                                }
                            }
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

    //添加设备
    @Override
    public void addDeviceList(final String name) {
        RequestBody wechatIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), PreferenceUtil
                .getInstance(CustomApplication.getInstance()).getWechatid());
        // Final so the success callback can post this same form part.
        final RequestBody nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
                .addDevice(wechatIdBody, nameBody)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DeviceBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }

                    @Override
                    public void onNext(DeviceBean deviceBean) {
                        if (mView == null) {
                            return;
                        }
                        if (deviceBean.isSuccess()) {
                            String list = PreferenceUtil.getInstance(CustomApplication.getInstance())
                                    .getDeviceList();
                            // Appends in the cache's comma-terminated format: "A,B," plus "C"
                            // becomes "A,B,C,".
                            list = list + name + ",";
                            PreferenceUtil.getInstance(CustomApplication.getInstance())
                                    .setDeviceList(list);
                            // Posts EventCenter code 10 carrying the name form part, not the plain
                            // string.
                            EventBus.getDefault().post(new EventCenter<RequestBody>(10, nameBody));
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
    public void upLoad(String adress, String mac) {
        // Sends the address and MAC to a separate registry service with the fixed values "bcat"
        // and "10"; the reply is ignored.
        BuildFactory.getInstance().create(UploadApi.class, "https://device-registry.example:9579/")
                .uploadDevice("bcat", adress, "10", mac)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<UploadDeviceBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }

                    @Override
                    public void onNext(UploadDeviceBean uploadDeviceBean) {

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
    public void detachView() {
        // A second call makes unregisterReceiver throw IllegalArgumentException, because the
        // receiver is no longer registered.
        super.detachView();
        activity.unregisterReceiver(stateReceiver);
    }

}
