/*
 * Contract for WeChat login: doLogin takes the authorization code, and the view gets the User on
 * success or a message on failure.
 */
package com.zenlero.bcat.persenter.contract;

import com.zenlero.bcat.bean.User;
import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface WXEntryContract {

    interface View extends BaseView {
        void logingSuccess(User bean);

        void loginFaild(String msg);
    }

    interface Presenter extends BasePersenter<View> {
        void doLogin(String code);
    }
}
