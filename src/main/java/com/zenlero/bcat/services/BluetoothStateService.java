/*
 * Keeps app-wide Bluetooth state in step with the device manager held by CustomApplication.
 * onCreate looks up the manager and preferences, goes foreground on API 26 and up, then registers
 * two listeners. The connection listener records or clears the device name, address and firmware
 * version and flips the application's connected and ready flags. The ready listener hands the
 * color lamp manager to the application. Both post EventCenter messages on the default EventBus
 * (code 2 for connection changes, code 3 for readiness) so screens can refresh, and onDestroy
 * unregisters both listeners.
 */
package com.zenlero.bcat.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.BluetoothState;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenlero.bcat.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Bluetooth connection status service.
 */
public class BluetoothStateService extends Service {

    /**
     * May be null if the application supplies no manager; every use in this class checks for that
     * first.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;

    private CustomApplication customApplication;

    private PreferenceUtil util;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application, manager and preferences must be set before initBluetoothListener,
        // because the listener callbacks read customApplication and util.
        customApplication = CustomApplication.getInstance();
        bluetoothDeviceManager = customApplication.getBluetoothDeviceManager();
        util = PreferenceUtil.getInstance(customApplication);
        startForeground(this);

        initBluetoothListener();
    }

    private void startForeground(Service context) {
        // Below API 26 no notification is posted and the service runs without foreground status.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification.Builder builder = new Notification.Builder(context, "bcat")
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setContentIntent(pIntent)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.service_running))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(0xFFCAB487);

            Notification notification = builder.build();
            // 101 is the notification id; because the notification is ongoing it stays up while
            // the service is in the foreground.
            context.startForeground(101, notification);
        }
    }

    /*注册蓝牙监听*/
    private void initBluetoothListener() {
        // When the manager is null no listener is registered, so connection and ready changes
        // never reach this service.
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceConnectionStateChangedListener(connectionStateListener);
            bluetoothDeviceManager.setOnBluetoothDeviceManagerReadyListener(onManagerReadyListener);
        }
    }

    /*连接状态: 0 断开, 1 已连接*/
    private BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener connectionStateListener = new BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener() {
        @Override
        public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int connectionState) {
            // Codes other than 0 and 1 fall through the switch and change nothing. For example, a
            // connect with state 1 stores the device's name and MAC, then posts event 2 with
            // BluetoothState(device, 1).
            switch (connectionState) {
                case 1:
                    customApplication.setConnected(true);
                    util.setBleName(device.getName());
                    util.setBleMac(device.getAddress());
                    ToastUtils.showToast(customApplication, R.string.bluetooth_connected);
                    // 通知更新界面连接状态
                    EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(device, 1)));
                    break;
                case 0:
                    // A disconnect wipes the saved device identity and firmware version, resets
                    // the voice index to 0 and clears both connected and ready, so after
                    // reconnecting, ready stays false until the ready callback runs again.
                    util.setBleName("");
                    util.setBleMac("");
                    util.setFirmwareVersion("");
                    ToastUtils.showToast(customApplication, R.string.bluetooth_disconnected);
                    util.setVoiceIndex(0);
                    customApplication.setConnected(false);
                    customApplication.setReady(false);
                    // 通知更新界面连接状态
                    EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(device, 0)));
                    break;
            }
        }
    };

    /**
     * The callback function of BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener
     */
    private BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener onManagerReadyListener = new BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener() {
        @Override
        public void onBluetoothDeviceManagerReady() {
            // Ready is set only after the color lamp manager is handed to the application, so code
            // that sees ready as true can fetch it. Event 3 is posted before the firmware version
            // is saved.
            customApplication.setmBluetoothDeviceColorLampManager(bluetoothDeviceManager.getBluetoothDeviceColorLampManager());
            customApplication.setReady(true);
            EventBus.getDefault().post(new EventCenter<Boolean>(3, true));
            //读取固件版本号
            String firmwareVersion = bluetoothDeviceManager.getFirmwareVersion();
            util.setFirmwareVersion(firmwareVersion);
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are set to null so the manager, which comes from the application object,
        // stops calling back into a destroyed service.
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceConnectionStateChangedListener(null);
            bluetoothDeviceManager.setOnBluetoothDeviceManagerReadyListener(null);
        }
    }

    /**
     * Each onBind creates a new binder; getService returns this service instance to clients bound
     * in the same process.
     */
    public class MyBinder extends Binder {

        public BluetoothStateService getService() {
            return BluetoothStateService.this;
        }
    }
}
