/*
 * Contract for the recording screen: after the permission check, the presenter starts, pauses,
 * resumes and stops recording to a path and exposes that path through getPath, and the view
 * receives sound level changes.
 */
package com.zenlero.bcat.persenter.contract;

import android.app.Activity;

import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

public interface RecordingContract {

    interface View extends BaseView {
        void getPermissonSuccess();

        void getPermissonFaild();

        void onsoundSizeChange(int soundSize);
    }

    interface Presenter extends BasePersenter<View> {
        void checkAppPermission(Activity context, String... permissons);

        void startRecoeding(String path);

        void pauseRecoeding();

        void stopRecoeding(boolean state);

        void resumeRecoeding();

        String getPath();
    }
}
