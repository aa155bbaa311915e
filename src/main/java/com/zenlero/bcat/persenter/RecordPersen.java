/*
 * Drives a firmware update of a Bluetooth device from one local file, and separately rewrites
 * saved recording rows in LitePal. The constructor loads the part layout from the OTA.xml asset.
 * startRecordOTA checks the BluzManager and that layout, then uses FilePartGenerator to turn the
 * file into an update part for bank 0x11. On success it hands the generated path to ota, which
 * links an OTAUpdater to the BluzManager in both directions, runs the update and reports progress,
 * failure or success to the view.
 */
package com.zenlero.bcat.persenter;

import android.content.Context;
import android.util.Log;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.ota.updater.FilePartGenerator;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnSendOtaDataListener;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.bean.MyRecordBean;
import com.zenlero.bcat.persenter.contract.RecordListContract;
import com.zenlero.bcat.utils.PreferenceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class RecordPersen extends RxPresenter<RecordListContract.View> implements RecordListContract.Presenter {


    /**
     * Part layout parsed from OTA.xml; it stays null if the asset can't be read, and
     * startRecordOTA then reports failure instead of updating.
     */
    private UpdatePartConfig mUpdatePartConfig ;


    public RecordPersen(Context context) {

        // try-with-resources closes the asset stream whether or not parsing succeeds; an
        // IOException is only printed.
        try (InputStream is = context.getAssets().open("OTA.xml")) {
            mUpdatePartConfig = new UpdatePartConfig(is);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始进行录音升级，最新的固件升级
     *
     * @param context
     * @param updateFile
     */
    @Override
    public void startRecordOTA(Context context, String updateFile) {

        final BluetoothDeviceManager manager = CustomApplication.getInstance().getBluetoothDeviceManager();

        final BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();

        // The Bluetooth link comes from a static getter; without it there is nothing to send data
        // through, so the view is told the update failed.
        if (bluzManager == null) {
            if (mView == null) {
                return;
            }
            mView.onOTAFaild();
            return;
        }

        // The same bank value 0x11 is passed here and to addFile in ota.
        byte bank = 0x11;

        if (mUpdatePartConfig == null) {

            if (mView == null) {
                return;
            }
            mView.onOTAFaild();
            return;
        }

        final List<String> updateFiles = new ArrayList<>();

        updateFiles.add(updateFile);
        // Generation reports back through the listener, so the update starts only in
        // onGenerateSuccess, with the path the generator produced rather than updateFile.
        FilePartGenerator.generateFilePartWithConfig(bank, mUpdatePartConfig, updateFiles, context, new FilePartGenerator.FilePartGenerateListener() {
            @Override
            public void onGenerateSuccess(String filePath) {
                ota(context, bluzManager, filePath);
            }

            @Override
            public void onGenerateFail(int error) {
                if (mView == null) {
                    return;
                }
                mView.onOTAFaild();
            }
        });

    }


    /**
     * 将当前用户 send 为 2 的记录改为 1，并更新传入的记录
     * @param myRecordBean
     */
    @Override
    public void updateLitpal(MyRecordBean myRecordBean) {

        // Selects rows for the current user's wechat id whose send column is "2"; if none match,
        // only the passed record is written.
        List<MyRecordBean> localBeans = LitePal.where(" wechatid = ? and send= ?", PreferenceUtil.getInstance(CustomApplication.getInstance()).getWechatid(), "2").find(MyRecordBean.class);
        Log.e("weiyu", "读取之前的数据" + localBeans.toString());

        if (localBeans.size() > 0)  {

            // Only the first match is set to 1, and updateAll writes it to every row sharing its
            // path.
            localBeans.get(0).setSend(1);
            localBeans.get(0).updateAll("path=?", localBeans.get(0).getPath());

        }

        // Writes the passed record to all rows with the same path, after the demotion above.
        myRecordBean.updateAll("path=?", myRecordBean.getPath());

    }

    /**
     * 正式进行OTA
     * @param context
     * @param bluzManager
     * @param filePath
     */
    private void ota(final Context context, final BluzManager bluzManager, String filePath) {

        // Each outgoing OTA packet is sent as custom data over the BluzManager link.
        final OTAUpdater mOtaUpdater = new OTAUpdater(context.getApplicationContext(), new OnSendOtaDataListener() {
            @Override
            public void onSend(byte[] bytes) {
                bluzManager.sendCustomData(bytes);
            }
        });

        // Device replies are fed back into the updater; the listener is set before startUpdate, so
        // replies to the first packet reach it.
        bluzManager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
            @Override
            public void onReady(byte[] bytes) {
                if (mOtaUpdater != null) {
                    mOtaUpdater.onReceive(bytes);
                }
            }
        });

        Update.Builder builder = new Update.Builder();

        builder.addFile((byte) 0x11, filePath);
        builder.listener(new OnUpdateListener() {
            @Override
            public void onUpdateProgress(int current, int max, int stage) {
                // Progress maps straight onto 0–100, e.g. current 30 of max 120 gives 0.25 and is
                // reported as 25.
                float percentage = (float) current / max;
                if(mView==null){
                    return;
                }
                int realProgress = (int) (percentage * 100.0f);
                mView.onOTAProgress(realProgress);
            }

            @Override
            public void onUpdateError(int error) {
                if(mView==null){
                    return;
                }
                mView.onOTAFaild();

            }

            @Override
            public void onUpdateComplete() {
                // Confirmation and reboot are sent before the view check, so they happen even when
                // mView is null.
                mOtaUpdater.confirmUpdateAndReboot();
                if(mView==null){
                    return;
                }
                mView.onOTASuccess();
            }
        });
        Log.e("MISS", " update ------ ");
        builder.partConfig(mUpdatePartConfig);
        Update update = builder.build();
        mOtaUpdater.startUpdate(update);
    }
}
