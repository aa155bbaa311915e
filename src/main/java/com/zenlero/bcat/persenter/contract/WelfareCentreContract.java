/*
 * Contract for the activation code check: check takes the code, and the view hears checkSuccess or
 * checkFaild with no detail.
 */
package com.zenlero.bcat.persenter.contract;

import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface WelfareCentreContract {

    interface View extends BaseView {
        void checkSuccess();

        void checkFaild();
    }

    interface Presenter extends BasePersenter<View> {
        void check(String code);
    }
}
