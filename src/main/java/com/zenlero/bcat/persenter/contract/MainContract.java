/*
 * Contract for the main screen: the presenter checks permissions, Bluetooth state and the server,
 * fetches location and devices, adds a device and uploads an address with a MAC, while the view
 * receives the permission, Bluetooth, scan and location outcomes.
 */
package com.zenlero.bcat.persenter.contract;

import android.app.Activity;

import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface MainContract {

    interface View extends BaseView {
        void getPermissonSuccess();

        void getPermissonFaild();

        void onBleStateOff();

        void onBleStateOn();

        void isCanScan();

        void onGetLocationSuccess(String adress);

        void onGetLocationFaild();
    }

    interface Presenter extends BasePersenter<View> {
        void checkAppPermission(Activity activity, String... permissions);

        void checkBleEnable();

        void checkServer();

        void getLocation();

        void getDeviceList();

        void addDeviceList(String name);

        void upLoad(String adress, String mac);
    }
}
