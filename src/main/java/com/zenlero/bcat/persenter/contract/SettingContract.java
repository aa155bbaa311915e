/*
 * Contract for the settings screen: the presenter checks permissions and changes the user icon
 * from a local file path, and the view hears the permission result and whether the icon changed,
 * with a message on failure.
 */
package com.zenlero.bcat.persenter.contract;

import android.app.Activity;

import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface SettingContract {

    interface View extends BaseView {
        void getPermissonSuccess();

        void getPermissonFaild();

        void changeIconSuccess();

        void changeIconFaild(String msg);
    }

    interface Presenter extends BasePersenter<View> {
        void checkAppPermission(Activity context, String... permissons);

        void changeIcon(String filePath);
    }
}
