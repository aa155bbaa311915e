/*
 * Records a voice clip of at most 30 seconds through the presenter, with a one-second handler tick
 * that updates the time label and enforces the limit. A record tap first asks the presenter for
 * permissions, and a grant calls setUi, which steps the state between start, pause and resume.
 * Save stops the recorder, stores a MyRecordBean in LitePal, posts event 9 for RecordListActivity
 * and finishes 400 ms later. Confirming delete resets everything to the start state. isSave
 * decides whether relese, called from onSure and onDestroy, deletes the recorded file.
 */
package com.zenlero.bcat.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.bean.MyRecordBean;
import com.zenlero.bcat.persenter.RecordingPersen;
import com.zenlero.bcat.persenter.contract.RecordingContract;
import com.zenlero.bcat.utils.MyDilalogUtils;
import com.zenlero.bcat.utils.ToastUtils;
import com.zenlero.bcat.view.VoiceLineView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加录音
 */
public class RecordingActivity extends BaseMVPActivity<RecordingContract.Presenter> implements RecordingContract.View
        , MyDilalogUtils.OnDialogClickListener {
    @BindView(R.id.iv_close)
    public ImageView ivClose;
    @BindView(R.id.tv_time)
    public TextView tvTime;
    @BindView(R.id.voice_line_view)
    public VoiceLineView voiceLineView;
    @BindView(R.id.view)
    public View myview;
    @BindView(R.id.iv_record)
    public ImageView ivRecord;
    @BindView(R.id.iv_save)
    public ImageView ivSave;
    @BindView(R.id.iv_delete)
    public ImageView ivDelete;
    /**
     * Recorder state for setUi: 1 not started, 2 recording, 3 paused or stopped at the limit. onSure
     * returns it to 1.
     */
    private int type = 1;
    private Runnable timeRunable;

    /**
     * Elapsed recording time in milliseconds, advanced only by timeRunable in steps of 1000 and
     * cleared by onSure.
     */
    private long elapsedMillis = 0;
    /**
     * File path obtained from the presenter each time a new recording starts in setUi.
     */
    private String path = "";
    private MyDilalogUtils dilalogUtils;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Start time, formatted when recording begins and stored as the record's time on save.
     */
    private String time;
    /**
     * Set by save so that relese keeps the file. It is cleared again when a new recording starts
     * or on delete.
     */
    private boolean isSave = false;

    @Override
    public void getBundleExtras(Bundle extras) {
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_recording;
    }

    @Override
    public void initViewsAndEvents() {
        timeRunable = new Runnable() {
            @Override
            public void run() {
                // Ticks once a second while recording. On the tick where the count passes 30000
                // (at 31000), recording stops, the state becomes 3 and the display stays at 00:30.
                // The tick is removed on pause, delete and destroy.
                elapsedMillis += 1000;
                if (elapsedMillis > 30000) {
                    type = 3;
                    myview.setVisibility(View.VISIBLE);
                    voiceLineView.setVisibility(View.GONE);
                    ivRecord.setImageResource(R.drawable.icon_record_start);
                    mPersenter.stopRecoeding(false);
                    ToastUtils.showToast(RecordingActivity.this, "录音时长最多30秒,请选择删除或者保存");
                    return;
                }
                tvTime.setText(stringForTime(elapsedMillis) + "/00:30");
                mHandler.postDelayed(this, 1000);
            }
        };
        // Minute precision; the same formatted text is saved with the record.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dilalogUtils = new MyDilalogUtils(this, R.style.myDialog, "删除", "是否删除该录音");
        dilalogUtils.setOnDialogClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {

    }

    @OnClick({R.id.iv_close, R.id.iv_save, R.id.iv_record, R.id.iv_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_save:
                // Set before stopping so the onDestroy that follows the delayed finish keeps the
                // file.
                isSave = true;
                mPersenter.stopRecoeding(false);
                MyRecordBean myRecordBean = new MyRecordBean();
                myRecordBean.setTime(time);
                myRecordBean.setWechatid(preferenceUtil.getWechatid());
                myRecordBean.setPath(path);
                // After the limit tick the count is 31000, so it is clamped here so the saved
                // duration reads 00:30 rather than 00:31.
                if (elapsedMillis > 30000) {
                    elapsedMillis = 30000;
                }
                myRecordBean.setDuration(stringForTime(elapsedMillis));
                myRecordBean.setPlay(false);
                myRecordBean.setSend(1);
                myRecordBean.save();
                // Code 9 is the code RecordListActivity.onEventComing handles to append the new
                // row.
                EventBus.getDefault().post(new EventCenter(9, myRecordBean));
                ToastUtils.showToast(RecordingActivity.this, "录音已保存");
                // The activity closes 400 ms after the save toast is shown.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 400);

                break;
            case R.id.iv_record:
                // The result returns through getPermissonSuccess, which calls setUi, or through
                // getPermissonFaild.
                mPersenter.checkAppPermission(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.iv_delete:
                dilalogUtils.show();
                break;
        }
    }

    private void setUi() {
        switch (type) {
            // Posting the tick immediately adds 1000 at once, so the label shows 00:01 as
            // recording starts. A fresh timestamp and path are taken on every start from state 1.
            case 1:
                isSave = false;
                myview.setVisibility(View.GONE);
                voiceLineView.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);
                ivSave.setVisibility(View.VISIBLE);
                ivRecord.setImageResource(R.drawable.icon_record_pause);
                type = 2;
                mHandler.post(timeRunable);
                Date date = new Date(System.currentTimeMillis());
                time = simpleDateFormat.format(date);
                path = mPersenter.getPath();
                mPersenter.startRecoeding(path);
                break;
            case 2:
                mHandler.removeCallbacks(timeRunable);
                ivRecord.setImageResource(R.drawable.icon_record_start);
                type = 3;
                voiceLineView.setVisibility(View.GONE);
                myview.setVisibility(View.VISIBLE);
                mPersenter.pauseRecoeding();
                break;
            case 3:
                // State 3 reached through the limit tick has a count of 31000, so resuming is
                // refused and only delete or save remain.
                if (elapsedMillis > 30000) {
                    ToastUtils.showToast(RecordingActivity.this, "录音时长最多30秒,请选择删除或者保存");
                    return;
                }
                ivRecord.setImageResource(R.drawable.icon_record_pause);
                myview.setVisibility(View.GONE);
                voiceLineView.setVisibility(View.VISIBLE);
                type = 2;
                mPersenter.resumeRecoeding();
                // The paused second was already counted, so the next tick comes a second later.
                mHandler.postDelayed(timeRunable, 1000);
                break;
        }
    }

    /**
     * Example: 75000 ms gives 75 s, then 15 seconds and 1 minute, shown as "01:15". Minutes wrap
     * at 60.
     */
    public static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        return new Formatter().format("%02d:%02d", minutes, seconds).toString();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes true to stopRecoeding, where onSure passes false. Either way the file is deleted
        // unless it was saved.
        relese(true);
        mHandler.removeCallbacks(timeRunable);
    }

    private void relese(boolean relese) {
        mPersenter.stopRecoeding(relese);
        if (!isSave) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onSure() {
        // Back to state 1, so the next granted tap starts a new recording with a new path. The
        // tick is removed and the count zeroed before relese deletes the old file.
        isSave = false;
        type = 1;
        myview.setVisibility(View.VISIBLE);
        voiceLineView.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
        ivSave.setVisibility(View.GONE);
        ivRecord.setImageResource(R.drawable.icon_record_start);
        mHandler.removeCallbacks(timeRunable);
        elapsedMillis = 0;
        tvTime.setText(stringForTime(elapsedMillis) + "/00:30");
        relese(false);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public RecordingContract.Presenter createPresenter() {
        return new RecordingPersen();
    }

    @Override
    public void getPermissonSuccess() {
        setUi();
    }

    @Override
    public void getPermissonFaild() {
        ToastUtils.showToast(RecordingActivity.this, "权限申请失败，无法进行录音");
    }

    @Override
    public void onsoundSizeChange(int sondSize) {
        // Levels at or below 30 are raised to 35. The mapping uses integer arithmetic before the
        // widening, so 50 gives (20 * 70) / 100 = 14 and any level up to 30 gives 3.
        if (sondSize <= 30) {
            sondSize = 35;
        }
        double sondSizeTemp = (sondSize - 30) * 70 / 100;
        if (voiceLineView.getVisibility() == View.VISIBLE) {
            voiceLineView.setVolume((int) sondSizeTemp);
        }
    }
}
