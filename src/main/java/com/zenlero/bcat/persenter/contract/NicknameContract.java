/*
 * Contract for renaming the user: the presenter takes the new nickname, and the view hears
 * modifySuccess or modifyFiled.
 */
package com.zenlero.bcat.persenter.contract;

import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface NicknameContract {

    interface View extends BaseView {
        void modifySuccess();

        void modifyFiled();
    }

    interface Presenter extends BasePersenter<View> {
        void modifyNickname(String nickname);
    }
}
