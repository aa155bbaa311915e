/*
 * Contract for the voice themes screen: titles load first, then the themes of a chosen product
 * line for a WeChat id. A theme can be downloaded to a file name and started by OTA from a file.
 * Download and OTA calls carry an int id, and their success callbacks take an int item id, so the
 * view can tell which item finished.
 */
package com.zenlero.bcat.persenter.contract;

import android.app.Activity;
import android.content.Context;

import com.zenlero.bcat.bean.VoiceFragmentTitlesBean;
import com.zenlero.bcat.bean.VoiceItemBean;
import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface VoiceFrgamentContract {

    interface View extends BaseView {
        void onGetTitlesSuccess(VoiceFragmentTitlesBean data);

        void onGetTitlesFailed();

        void onGetVoiceDatasSuccess(VoiceItemBean bean);

        void onGetVoiceDatasFailed();

        void onDownloadFaild();

        void onDownloadSuccess(int voiceItemId);

        void onDawnload(int percent);

        void onOTAFaild();

        void onOTASuccess(int voiceItemId);

        void onOTAProgress(int percent);

        void getPermissonSuccess();

        void getPermissonFaild();
    }

    interface Presenter extends BasePersenter<View> {
        void getTitles();

        void getVoiceDatas(String wechatId, String productLine);

        void download(String url, String fileName, int id);

        void startVoiceOTA(Context context, String updateFile, int id);

        void checkAppPermission(Activity context, String... permissons);
    }
}
