/*
 * Wraps the shared RecordManager to record MP3 audio into the app's external files directory, and
 * reports sound level and permission results to the view. The constructor configures the recorder
 * and installs the sound-size listener. Start, pause, resume and stop pass straight to the
 * manager, and getPath builds the file path to record into.
 */
package com.zenlero.bcat.persenter;

import android.app.Activity;
import android.media.AudioFormat;

import androidx.fragment.app.FragmentActivity;

import com.zenlero.bcat.BuildConfig;
import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.persenter.contract.RecordingContract;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.utils.FileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecordingPersen extends RxPresenter<RecordingContract.View> implements RecordingContract.Presenter {

    //录音工具类

    public final RecordManager recordManager = RecordManager.getInstance();

    public RecordingPersen() {

        initRecord();

    }

    /**
     * 初始化录音
     */
    private void initRecord() {
        // The recorder comes from getInstance, so every presenter shares it and each construction
        // re-applies this configuration: MP3 output, 44100 Hz, 16-bit PCM.
        recordManager.init(CustomApplication.getInstance(), BuildConfig.DEBUG);
        recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(44100));
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        // Recordings go into Record/com.zenlero.bcat/ under the app's external files directory;
        // the trailing slash matters because getPath appends the file name with no separator.
        String path = String.format(Locale.getDefault(), "%s/Record/com.zenlero.bcat/", CustomApplication.getInstance().getExternalFilesDir("").getAbsolutePath());
        recordManager.changeRecordDir(path);

        initRecordListern();

    }

    /**
     * 录音状态监听
     */
    private void initRecordListern() {

        //声音大小的监听
        recordManager.setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int soundSize) {

                // Sound-size callbacks keep arriving while recording, so mView is checked on each
                // one before use.
                if (mView == null) {

                    return;
                }

                mView.onsoundSizeChange(soundSize);
            }
        });

    }

    @Override
    public void checkAppPermission(Activity context, String... permissons) {

        // The cast requires the caller to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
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

                        // request emits one combined result for all the requested permissions:
                        // true only if every one was granted.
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


    @Override
    public void startRecoeding(String path) {

        recordManager.start(path);
    }

    @Override
    public void pauseRecoeding() {
        recordManager.pause();
    }

    @Override
    public void stopRecoeding(boolean state) {
        // The flag is passed unchanged to the manager's stop.
        recordManager.stop(state);
    }

    @Override
    public void resumeRecoeding() {
        recordManager.resume();
    }

    @Override
    public String getPath() {

        // Reads the directory set in initRecord and creates it if needed; null is returned when it
        // neither exists nor can be created.
        String path = recordManager.getRecordConfig().getRecordDir();
        if (!FileUtils.createOrExistsDir(path)) {

            return null;
        }
        // The name is record_ followed by the current time in the pattern yyyy_MM_ddHH:mm:ss, so
        // two calls within the same second produce the same name.
        String name = String.format(Locale.getDefault(), "record_%s", FileUtils.getNowString(new SimpleDateFormat("yyyy_MM_ddHH:mm:ss", Locale.SIMPLIFIED_CHINESE))
        );
        // Directory, name and the configured format's extension are joined with no separators.
        return String.format(Locale.getDefault(), "%s%s%s", path, name, recordManager.getRecordConfig().getFormat().getExtension());
    }
}
