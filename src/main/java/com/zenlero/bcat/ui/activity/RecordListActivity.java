/*
 * Lists the current user's saved voice recordings from LitePal, filtered by wechatid, and lets the
 * user play, delete, rename or upload each one through the adapter's item callbacks. New
 * recordings arrive as an EventBus event with code 9, which RecordingActivity posts after saving.
 * The shared field postion holds the row last chosen for delete, rename or send. The later
 * callbacks onSure, onChangeSure and onOTASuccess read it. Upload goes through the presenter,
 * whose onOTAProgress, onOTAFaild and onOTASuccess callbacks drive the progress dialog and open
 * RecordOTAStateActivity with a result type.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.adapter.VoiceRecordAdapter;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.bean.MyRecordBean;
import com.zenlero.bcat.persenter.RecordPersen;
import com.zenlero.bcat.persenter.contract.RecordListContract;
import com.zenlero.bcat.utils.MyChangeDialogUtils;
import com.zenlero.bcat.utils.MyDilalogUtils;
import com.zenlero.bcat.utils.ToastUtils;
import com.zenlero.bcat.view.RecordDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 我的录音
 */
public class RecordListActivity extends BaseMVPActivity<RecordListContract.Presenter>
        implements MyDilalogUtils.OnDialogClickListener, VoiceRecordAdapter.OnItemClickListener, RecordListContract.View, MyChangeDialogUtils.OnDialogClickListener {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.iv_add)
    public ImageView ivAdd;
    @BindView(R.id.rc)
    public RecyclerView rc;
    @BindView(R.id.tv_norecord)
    public TextView tvNorecord;
    /**
     * One list instance shared with the adapter. It is only changed in place (clear, addAll, add,
     * remove), so the adapter sees every change once it is notified.
     */
    private List<MyRecordBean> myRecordBeans;
    private MyDilalogUtils dilalogUtils;
    private MyChangeDialogUtils myChangeDialogUtils;
    private RecordDialog recordDialog;
    /**
     * Set by ondeleteClick, onSend and onChageNickname before their dialog or upload starts. The
     * confirm and result callbacks use it to find the row they act on.
     */
    private int postion = 0;

    private VoiceRecordAdapter voiceRecordAdapter;

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_recordlist;
    }

    @Override
    public void initViewsAndEvents() {
        myRecordBeans = new ArrayList<>();
        // The adapter is handed the same list object that initData and the event handler later
        // fill.
        voiceRecordAdapter = new VoiceRecordAdapter(this, myRecordBeans);

        rc.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rc.setAdapter(voiceRecordAdapter);
        voiceRecordAdapter.setOnItemClickListener(this);

        // A single delete-confirmation dialog is reused for every row; its confirm button lands in
        // onSure.
        dilalogUtils = new MyDilalogUtils(this, R.style.myDialog, "删除", "是否删除该录音");
        dilalogUtils.setOnDialogClickListener(this);

        recordDialog = new RecordDialog(this, R.style.myDialog);
        myChangeDialogUtils = new MyChangeDialogUtils(this, R.style.myDialog, "更改名称");
        myChangeDialogUtils.setOnDialogClickListener(this);
    }

    @Override
    public void initData() {
        // Only rows whose wechatid matches the stored user id are loaded, replacing whatever the
        // list held.
        List<MyRecordBean> myRecordBeansTemp = LitePal.where(" wechatid =?", preferenceUtil.getWechatid()).find(MyRecordBean.class);
        myRecordBeans.clear();
        myRecordBeans.addAll(myRecordBeansTemp);
        // With no rows only the empty label is shown, and the adapter is notified only in the
        // non-empty branch.
        if (myRecordBeans.size() == 0) {
            tvNorecord.setVisibility(View.VISIBLE);
        } else {
            tvNorecord.setVisibility(View.GONE);
            voiceRecordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        // Code 9 is the event RecordingActivity posts after saving, carrying the saved
        // MyRecordBean as its data.
        if (eventCenter.getEventCode() == 9) {
            MyRecordBean myRecordBean = (MyRecordBean) eventCenter.getData();
            if (myRecordBean != null) {
                myRecordBeans.add(myRecordBean);
            }
            if (myRecordBeans.size() == 0) {
                tvNorecord.setVisibility(View.VISIBLE);
            } else {
                tvNorecord.setVisibility(View.GONE);
                voiceRecordAdapter.notifyDataSetChanged();
            }
        }
    }


    @OnClick({R.id.iv_back, R.id.iv_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // Adding is blocked when the list holds exactly 10 recordings.
                if (myRecordBeans.size() == 10) {
                    ToastUtils.showToast(RecordListActivity.this, "录音最多添加10段");
                    return;
                }
                // Playback in the list is paused before the recording screen opens.
                voiceRecordAdapter.onPause();
                readyGo(RecordingActivity.class);
                break;
        }
    }

    @Override
    public RecordListContract.Presenter createPresenter() {
        return new RecordPersen(this);
    }

    @Override
    public void onSure() {
        // The path is read from the list before the row is removed, because it keys both the
        // database delete and the file delete.
        LitePal.deleteAll(MyRecordBean.class, "path =?", myRecordBeans.get(postion).getPath());
        File file = new File(myRecordBeans.get(postion).getPath());
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        myRecordBeans.remove(postion);
        voiceRecordAdapter.notifyDataSetChanged();
        // Writes the same stored music position that onDestroy writes.
        preferenceUtil.setMusicPosition(11);
        if (myRecordBeans.size() == 0) {
            tvNorecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void ondeleteClick(MyRecordBean myRecordBean, int postion) {
        this.postion = postion;
        dilalogUtils.show();
    }

    @Override
    public void onSend(MyRecordBean myRecordBean, int postion) {
        // Upload is refused while the application reports no device connection.
        if (!customApplication.isConnected()) {
            ToastUtils.showToast(RecordListActivity.this, "请连接蓝牙，再选择录音上传");
            return;
        }
        this.postion = postion;
        mPersenter.startRecordOTA(this, myRecordBean.getPath());
        recordDialog.show();
        // The progress starts at 0 and is then advanced by onOTAProgress as the presenter reports.
        recordDialog.setProgress(0);
    }

    @Override
    public void onChageNickname(MyRecordBean myRecordBean, int postion) {
        myChangeDialogUtils.show();
        // The rename result comes back later through onChangeSure, which reads this index.
        this.postion = postion;
    }

    @Override
    public void onOTAFaild() {
        ToastUtils.showToast(RecordListActivity.this, "上传错误,请稍后重试");
        recordDialog.dismiss();
        Bundle bundle = new Bundle();
        // Type 1 makes RecordOTAStateActivity show the failure state.
        bundle.putInt("type", 1);
        readyGo(RecordOTAStateActivity.class, bundle);
    }

    @Override
    public void onOTASuccess() {
        recordDialog.dismiss();

        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        readyGo(RecordOTAStateActivity.class, bundle);
        // After a successful upload the application is marked as disconnected.
        customApplication.setConnected(false);
        // Every row is reset to send state 1, then only the uploaded row gets 2, so one row is
        // marked 2 in memory. Only that row is persisted, on a background thread.
        for (int i = 0; i < myRecordBeans.size(); i++) {
            myRecordBeans.get(i).setSend(1);
        }
        MyRecordBean myRecordBean = myRecordBeans.get(postion);
        myRecordBean.setSend(2);
        voiceRecordAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPersenter.updateLitpal(myRecordBean);
            }
        }).start();
    }

    @Override
    public void onOTAProgress(int progress) {
        recordDialog.setProgress(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's playback and dismisses any open dialog before its reference is
        // dropped.
        voiceRecordAdapter.relese();
        preferenceUtil.setMusicPosition(11);
        if (dilalogUtils.isShowing())
            dilalogUtils.dismiss();
        dilalogUtils = null;

        recordDialog.relese();
        recordDialog = null;
        if (myChangeDialogUtils.isShowing())
            myChangeDialogUtils.dismiss();
        myChangeDialogUtils = null;
    }

    @Override
    public void onChangeSure(String nickname) {
        MyRecordBean myRecordBean = myRecordBeans.get(postion);
        if (myRecordBean != null) {
            myRecordBean.setNickname(nickname);
            voiceRecordAdapter.notifyDataSetChanged();
            // The new nickname is saved to every database row with the same path.
            myRecordBean.updateAll("path=?", myRecordBean.getPath());
        }
    }

    @Override
    public void onChangeCancel() {
    }

}
