/*
 * Pairs the phone-binding screen with its presenter: the presenter requests a code for a number
 * and binds or submits number and code, and the view hears success or a failure message.
 */
package com.zenlero.bcat.persenter.contract;

import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface BindPhoneContract {

    interface View extends BaseView {
        void getCodeSuccess();

        void getCodeFaild(String msg);

        void bingPhoneSuccess();

        void bingPhoneFaild(String msg);
    }

    interface Presenter extends BasePersenter<View> {
        void getCode(String phone);

        void bingPhone(String phone, String code);

        void submitCode(String phone, String code);
    }
}
