/*
 * Sets up the process-wide state when the app starts and keeps it in one object. onCreate stores
 * the instance in a static field, initializes LitePal, creates the single BluetoothDeviceManager,
 * registers a low-importance notification channel with id "bcat", then starts
 * BluetoothStateService. Other code reaches the manager, the connected and ready flags, and the
 * colour lamp manager through getInstance. The flags are plain fields set by callers, and the
 * colour lamp manager stays null until setmBluetoothDeviceColorLampManager is called.
 */
package com.zenlero.bcat;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.zenlero.bcat.services.BluetoothStateService;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import org.litepal.LitePal;

/**
 * Holds the speaker's manager and connection flags for the whole app and starts the service that
 * follows the connection.
 */
public class CustomApplication extends Application {
    private static CustomApplication instance;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private BluetoothDeviceColorLampManager mBluetoothDeviceColorLampManager;
    private boolean isConnected;
    private boolean isReady;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already returns this object while the rest of onCreate runs.
        instance = this;
        LitePal.initialize(this);
        bluetoothDeviceManager = new BluetoothDeviceManager(this);
        // NotificationChannel exists only from API 26 (O); older systems skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("bcat", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        startService(new Intent(this, BluetoothStateService.class));
    }

    public BluetoothDeviceManager getBluetoothDeviceManager() {
        return bluetoothDeviceManager;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public BluetoothDeviceColorLampManager getmBluetoothDeviceColorLampManager() {
        return mBluetoothDeviceColorLampManager;
    }

    public void setmBluetoothDeviceColorLampManager(BluetoothDeviceColorLampManager manager) {
        mBluetoothDeviceColorLampManager = manager;
    }
}
