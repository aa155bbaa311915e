/*
 * Contract for the recordings list: the presenter starts an OTA update from a file and updates a
 * stored MyRecordBean row, while the view follows OTA progress, success and failure.
 */
package com.zenlero.bcat.persenter.contract;

import android.content.Context;

import com.zenlero.bcat.bean.MyRecordBean;
import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface RecordListContract {

    interface View extends BaseView {
        void onOTAFaild();

        void onOTASuccess();

        void onOTAProgress(int progress);
    }

    interface Presenter extends BasePersenter<View> {
        void startRecordOTA(Context context, String updateFile);

        void updateLitpal(MyRecordBean myRecordBean);
    }
}
