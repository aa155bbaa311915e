/*
 * Contract for the device list screen: the presenter loads, deletes and renames devices, and the
 * view receives the list or a success or failure for each change.
 */
package com.zenlero.bcat.persenter.contract;

import com.zenlero.bcat.bean.DeviceListBean;
import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

import java.util.List;

public interface DeviceListContract {

    interface View extends BaseView {
        void getDeviceListSuccess(List<DeviceListBean.ObjBean.DevicesBean> list);

        void getDeviceListFaild();

        void onDeliteDeviceSuccess(String description);

        void onDeliteDeviceFaild();

        void onChangeDeviceSuccess(int postion, String name);

        void onChangeDeviceFaild();
    }

    interface Presenter extends BasePersenter<View> {
        void getDeviceList();

        void deliteDevice(int postion, String wechatId, String sn, String description);

        /**
         * Rename takes a row position with the device keys, and onChangeDeviceSuccess receives a
         * position and a name, so a single row can be updated without reloading.
         */
        void changeDevice(int postion, String wechatId, String sn, String name);
    }
}
