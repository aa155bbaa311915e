/*
 * Loads voice titles and items from the server, downloads a chosen firmware file and installs it
 * on the Bluetooth device by OTA, reporting each step to the view. download saves the file to
 * FirmwareDownloadPath and reports progress as 0–50. startVoiceOTA turns that file into an update
 * part for bank 0x10, and ota runs the update, mapping its stages onto 50–100. On completion, ota
 * sends a command carrying the item id before confirming the reboot. The part layout is read once
 * from OTA.xml in the constructor and shared by both OTA steps.
 */
package com.zenlero.bcat.persenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.ota.updater.FilePartGenerator;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnSendOtaDataListener;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.bean.Constants;
import com.zenlero.bcat.bean.VoiceFragmentTitlesBean;
import com.zenlero.bcat.bean.VoiceItemBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.persenter.contract.VoiceFrgamentContract;
import com.zenlero.bcat.utils.FirmwareDownloadPath;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class VoiceFragmentPersenter extends RxPresenter<VoiceFrgamentContract.View> implements VoiceFrgamentContract.Presenter {

    /**
     * Kept for looking up the download directory; startVoiceOTA takes its own context.
     */
    private final Context context;

    private RxDownload rxDownload;

    private UpdatePartConfig mUpdatePartConfig;

    /**
     * The downloader saves into the firmware directory with up to 3 threads, 3 retries and one
     * download at a time. The OTA layout is then parsed from the OTA.xml asset, leaving
     * mUpdatePartConfig null if reading fails.
     */
    public VoiceFragmentPersenter(Context context) {

        this.context = context;
        /**
         * 下载器
         */
        rxDownload = RxDownload.getInstance(CustomApplication.getInstance())
                .defaultSavePath(FirmwareDownloadPath.getPath(context))
                .maxThread(3)
                .maxRetryCount(3)
                .maxDownloadNumber(1);


        try (InputStream is = context.getAssets().open("OTA.xml")) {
            mUpdatePartConfig = new UpdatePartConfig(is);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getTitles() {


        BuildFactory.getInstance().create(DeviceApi.class, "http://api.voicepet.example:7901/").getVoiceTitles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VoiceFragmentTitlesBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        addSubscription(d);
                    }

                    @Override
                    public void onNext(VoiceFragmentTitlesBean bean) {

                        if (mView == null) {
                            return;
                        }
                        // A successful reply with an empty list is treated as a failure, the same
                        // as an unsuccessful reply.
                        if (bean.isSuccess() && bean.getObj().size() > 0) {
                            mView.onGetTitlesSuccess(bean);
                        } else {
                            mView.onGetTitlesFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (mView == null) {
                            return;
                        }
                        mView.onGetTitlesFailed();

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void getVoiceDatas(String wechatId, String productLine) {

        BuildFactory.getInstance().create(DeviceApi.class, "http://api.voicepet.example:7901/").getVoiceItem(productLine, wechatId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VoiceItemBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        addSubscription(d);
                    }

                    @Override
                    public void onNext(VoiceItemBean bean) {

                        if (mView == null) {
                            return;
                        }
                        // Same rule as getTitles: success needs both the flag and at least one
                        // item.
                        if (bean.isSuccess() && bean.getObj().size() > 0) {
                            mView.onGetVoiceDatasSuccess(bean);
                        } else {
                            mView.onGetVoiceDatasFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {


                        if (mView == null) {
                            return;
                        }
                        mView.onGetVoiceDatasFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 下载文件
     *
     * @param url 下载路径
     * @param fileName 文件名称
     * @param id 条目id
     */
    @Override
    public void download(String url, String fileName, int id) {


        Log.e("测试", "download: " + url + "\n" + new File(Constants.LOCAL_FIRMWARE_PATH).getAbsolutePath());
        // The file is saved under fileName in the same directory the downloader was configured
        // with.
        rxDownload.download(url,
                fileName,
                FirmwareDownloadPath.getPath(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        addSubscription(d);
                    }

                    @Override
                    public void onNext(DownloadStatus downloadStatus) {

                        if (mView == null) {
                            return;
                        }

                        // getPercent returns text such as "42.50%"; stripping the % sign and
                        // halving maps it onto the first half of the overall bar, so this example
                        // gives 21.25, sent as 21.
                        String percentText = downloadStatus.getPercent().replace("%", "");

                        Double progress = (Double.parseDouble(percentText) / 2);

                        mView.onDawnload(progress.intValue());

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (mView == null) {
                            return;
                        }
                        mView.onDownloadFaild();
                    }

                    @Override
                    public void onComplete() {

                        if (mView == null) {
                            return;
                        }
                        // Completion, not a 100% status, signals success, and the id given to
                        // download is passed back with it.
                        mView.onDownloadSuccess(id);
                    }
                });
    }

    /**
     * 开始进行语音固件升级
     *
     * @param context
     * @param updateFile
     * @param id
     */
    @Override
    public void startVoiceOTA(Context context, String updateFile, int id) {

        final BluetoothDeviceManager manager = CustomApplication.getInstance().getBluetoothDeviceManager();

        final BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();

        // Without a Bluetooth link there is nowhere to send data, so the update fails at once.
        if (bluzManager == null) {

            if (mView == null) {
                return;
            }

            mView.onOTAFaild();
            return;
        }

        // Bank 0x10 here matches the value passed to addFile in ota.
        byte bank = 0x10;
        if (mUpdatePartConfig == null) {

            if (mView == null) {
                return;
            }
            mView.onOTAFaild();
            return;
        }

        final List<String> updateFiles = new ArrayList<>();

        updateFiles.add(updateFile);
        // Generation is asynchronous; the update starts only from onGenerateSuccess, using the
        // generated path, and carries id through for the completion command.
        FilePartGenerator.generateFilePartWithConfig(bank, mUpdatePartConfig, updateFiles, context, new FilePartGenerator.FilePartGenerateListener() {
            @Override
            public void onGenerateSuccess(String filePath) {
                ota(context, bluzManager, filePath,id);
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


    @Override
    public void checkAppPermission(Activity context, String... permissons) {

        // The Activity must be a FragmentActivity, or the cast throws.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) context);
        rxPermissions
                .request(permissons)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        addSubscription(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                        // true only when every requested permission was granted.
                        if (aBoolean) {

                            //获取权限成功
                            if (mView == null) {
                                return;
                            }
                            mView.getPermissonSuccess();
                        } else {

                            //获取权限失败

                            if (mView == null) {
                                return;
                            }
                            mView.getPermissonFaild();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void ota(final Context context, final BluzManager bluzManager, String filePath, final int id) {

        // Each OTA packet the updater produces is sent as custom data over the Bluetooth link.
        final OTAUpdater mOtaUpdater = new OTAUpdater(context.getApplicationContext(), new OnSendOtaDataListener() {
            @Override
            public void onSend(byte[] bytes) {
                bluzManager.sendCustomData(bytes);
            }
        });
        // Device replies go back into the updater; the listener is set before startUpdate, so
        // replies to the first packet are received.
        bluzManager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
            @Override
            public void onReady(byte[] bytes) {
                if (mOtaUpdater != null)
                    mOtaUpdater.onReceive(bytes);
            }
        });


        // Checked again because the update below is built from this config.
        if (mUpdatePartConfig == null) {

            if (mView == null) {
                return;
            }

            mView.onOTAFaild();
            return;
        }

        Update.Builder builder = new Update.Builder();
        builder.addFile((byte) 0x10, filePath);
        builder.listener(new OnUpdateListener() {
            @Override
            public void onUpdateProgress(int current, int max, int stage) {
                float percentage = (float) current / max;
                if (mView == null) {
                    return;
                }
                // 下载占前 50%，第一阶段占 50~60%，其余阶段占 60~100%
                float realProgress;
                // With percentage 0.5, stage 1 reports 55 and any other stage reports 80; stage 1
                // ends at 60, which is where the later stages start.
                if (stage == 1) {
                    realProgress = 10.0f * percentage + 50.0f;
                } else {
                    realProgress = 40.0f * percentage + 60.0f;
                }
                mView.onOTAProgress((int) realProgress);
            }

            @Override
            public void onUpdateError(int error) {


                if (mView == null) {
                    return;
                }

                mView.onOTAFaild();
            }

            @Override
            public void onUpdateComplete() {

                // The command's sixth byte is the item id cast to byte, which keeps only its low 8
                // bits (id 300 goes out as 44); it is sent before confirmUpdateAndReboot.
                BluetoothDeviceCommandManager.sendCommand(new byte[]{0x0D, 0x07, 0x02, 0x03, 0x1A, (byte)id, 0x0E});
                // Confirmation runs even when mView is null, so the device finishes regardless of
                // the view.
                mOtaUpdater.confirmUpdateAndReboot();

                if (mView == null) {
                    return;
                }
                mView.onOTASuccess(id);
            }
        });
        // The same layout that generated the part also describes the update.
        builder.partConfig(mUpdatePartConfig);
        Update update = builder.build();
        mOtaUpdater.startUpdate(update);
    }
}
