/*
 * Lets the user browse voice packs for a connected speaker and hear their four sample tones before
 * one is installed on the device. Fetched titles become tabs, and each tab loads its items into a
 * ViewPager; the current page index (page) selects the item that the tone rows, the choose button
 * and the install flow act on. One MediaPlayer is shared by the four tone rows, and
 * currentPlayPosition and isContinueStart decide whether a tap resumes the paused tone or prepares
 * a new one. Choosing an item runs in order: connection check, storage permission, ownership
 * check, confirm dialog, download, then OTA through the presenter, with OTADialog showing each
 * stage. Bluetooth replies and EventBus events keep the "in use" marking in step with the voice
 * index stored in preferences.
 */
package com.zenlero.bcat.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;
import com.zenlero.bcat.adapter.ViewPagerAdapter;
import com.zenlero.bcat.base.BaseMVPFragment;
import com.zenlero.bcat.bean.BluetoothState;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.bean.VoiceFragmentTitlesBean;
import com.zenlero.bcat.bean.VoiceItemBean;
import com.zenlero.bcat.persenter.VoiceFragmentPersenter;
import com.zenlero.bcat.persenter.contract.VoiceFrgamentContract;
import com.zenlero.bcat.ui.activity.RecordListActivity;
import com.zenlero.bcat.ui.activity.WelfareCentreActivity;
import com.zenlero.bcat.utils.AudioAndFocusManager;
import com.zenlero.bcat.utils.FileUtil;
import com.zenlero.bcat.utils.FirmwareDownloadPath;
import com.zenlero.bcat.utils.GalleryTransformer;
import com.zenlero.bcat.utils.MyDilalogUtils;
import com.zenlero.bcat.utils.OkHttpUtil;
import com.zenlero.bcat.utils.ToastUtils;
import com.zenlero.bcat.utils.UnzipUtil;
import com.zenlero.bcat.view.MediaPlayerView;
import com.zenlero.bcat.view.NoChooseDialog;
import com.zenlero.bcat.view.OTADialog;
import com.zenlero.bcat.view.ProgressDialog;
import com.zenlero.bcat.view.WelfareDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class VoiceFragment extends BaseMVPFragment<VoiceFrgamentContract.Presenter> implements VoiceFrgamentContract.View, MyDilalogUtils.OnDialogClickListener, ViewPager.OnPageChangeListener, AudioAndFocusManager.onAudioFocusChangListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, WelfareDialog.onClickInterface {
    @BindView(R.id.rl_boot_tone)
    public RelativeLayout rlBootTone;
    @BindView(R.id.rl_off_tone)
    public RelativeLayout rlOffTone;
    @BindView(R.id.rl_ble_tone)
    public RelativeLayout rlBleTone;
    @BindView(R.id.rl_audio)
    public RelativeLayout rlAudio;
    @BindView(R.id.ll_novoice)
    public LinearLayout llNovoice;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.iv_left)
    public ImageView ivLeft;
    @BindView(R.id.iv_right)
    public ImageView ivRight;
    @BindView(R.id.bt_choose)
    public Button btChoose;
    @BindView(R.id.ll_voice)
    public LinearLayout llVoice;
    @BindView(R.id.rl_voice)
    public RelativeLayout rlVoice;
    @BindView(R.id.bt_refresh)
    public Button btRefresh;
    @BindView(R.id.tab)
    public TabLayout tab;
    @BindView(R.id.vp)
    public ViewPager vp;
    @BindView(R.id.iv_boot_tone)
    public ImageView ivBootTone;
    @BindView(R.id.iv_off_tone)
    public ImageView ivOffTone;
    @BindView(R.id.iv_ble_tone)
    public ImageView ivBleTone;
    @BindView(R.id.iv_audio)
    public ImageView ivAudio;
    @BindView(R.id.mp1)
    public MediaPlayerView mp1;
    @BindView(R.id.mp2)
    public MediaPlayerView mp2;
    @BindView(R.id.mp3)
    public MediaPlayerView mp3;
    @BindView(R.id.mp4)
    public MediaPlayerView mp4;
    @BindView(R.id.tv_record)
    public TextView tvRecord;
    /**
     * Items of the selected tab, indexed by ViewPager page; replaced wholesale on each successful
     * voice fetch.
     */
    private List<VoiceItemBean.ObjBean> itemBeans = new ArrayList<>();
    /**
     * Tab data, indexed by tab position, so datas.get(tab.getPosition()) finds the product line
     * for a tab.
     */
    private List<VoiceFragmentTitlesBean.ObjBean> datas = new ArrayList<>();
    private ViewPagerAdapter mViewPagerAdapter;
    private ProgressDialog progressDialog;
    private MediaPlayer mediaPlayer;
    /**
     * Index of the page shown in vp; every tone row, setVoiceUi and the install flow read
     * itemBeans at this index.
     */
    private int page = 0;
    private NoChooseDialog noChooseDialog;
    private AudioAndFocusManager audioAndFocusManager;
    private MyDilalogUtils dilalogUtils;
    private OTADialog otaDialog;
    private WelfareDialog welfareDialog;
    /**
     * Which tone row last started playback: 1 boot, 2 off, 3 Bluetooth, 4 audio, or 0 after a tab
     * change, which matches no row and so forces a fresh prepare.
     */
    private int currentPlayPosition;
    /**
     * True from onPrepared until completion, focus loss or a failed play; only while true can a
     * tap on the same row resume the paused player instead of preparing it again.
     */
    private boolean isContinueStart;
    private final String TAG = "SampleDev";
    /**
     * Extensions, compared without the dot and ignoring case, that are streamed directly; a URL
     * with any other extension is handled as an archive by requestNetworkRes.
     */
    private final String[] voiceFormat = {"mp3", "m4a", "wma", "wav", "aac", "flac", "ogg", "amr", "3gpp", "mpeg", "mpeg-4", "midi"};

    @Override
    public void onHiddenChanged() {

    }

    @Override
    public void onLazyLoad() {

    }


    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_voice;
    }

    @Override
    public void initViewsAndEvents() {
        // Must exist before initData runs below, because initData shows it straight away.
        progressDialog = new ProgressDialog(getContext(), R.style.myDialog, "加载中....");
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving a tab ends any preview; resetting currentPlayPosition to 0 means a later
                // tap on the same row cannot resume the old item's tone.
                if (mediaPlayer != null) {
                    currentPlayPosition = 0;
                    // A playing tone is paused and then stopped; a stopped MediaPlayer cannot be
                    // restarted without a new prepare, which play or playLocal always does after
                    // reset.
                    if (mediaPlayer.isPlaying()) {
                        pausePlay(true);
                        mediaPlayer.stop();
                    } else {
                        pausePlay(false);
                    }
                }
                updateTabView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        audioAndFocusManager = new AudioAndFocusManager(getContext());
        audioAndFocusManager.setonAudioFocusChangListener(this);
        // Keeps three pages on each side alive, and the margin plus GalleryTransformer (with
        // reversed drawing order) give the side-by-side gallery look.
        vp.setOffscreenPageLimit(3);
        vp.setPageMargin(10);
        vp.setPageTransformer(true, new GalleryTransformer());
        vp.addOnPageChangeListener(this);
        // Starts the titles request and the voice-index query; neither path touches mediaPlayer,
        // so creating it afterwards is enough.
        initData();
        mediaPlayer = new MediaPlayer();
        // Every MediaPlayer callback comes back to this fragment: onPrepared starts playback and
        // onCompletion clears the row state.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        noChooseDialog = new NoChooseDialog(getActivity(), R.style.myDialog, R.string.Bluetooth_not_connected, R.string.Please_connect_Bluetooth, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts event code 4 with the value true on the shared EventBus before closing the
                // not-connected dialog.
                EventBus.getDefault().post(new EventCenter<>(4, true));
                noChooseDialog.dismiss();
            }
        });
        // Confirm dialog for installing a voice pack; its confirm button leads to onSure.
        dilalogUtils = new MyDilalogUtils(getContext(), R.style.myDialog, getContext().getString(R.string.is_OTA), getContext().getString(R.string.ota_hint));
        dilalogUtils.setOnDialogClickListener(this);
        otaDialog = new OTADialog(getContext());
        welfareDialog = new WelfareDialog(getContext());
        welfareDialog.setOnClickInterface(this);
    }

    /**
     * Shows the loading dialog, which one of the voice-list callbacks or onGetTitlesFailed
     * dismisses, then requests titles and asks the device for its current voice index.
     */
    private void initData() {
        progressDialog.onShow();
        mPresenter.getTitles();
        getVoiceIndex();
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        // Code 8 reloads everything, code 2 carries a BluetoothState, and code 3 asks the device
        // again for its voice index.
        switch (eventCenter.getEventCode()) {
            case 8:
                onRefresh();
                break;
            case 2:
                BluetoothState state = (BluetoothState) eventCenter.getData();
                if (state == null) return;
                switch (state.getState()) {
                    case 0:
                        // State 0 only redraws the choose button for the current page against the
                        // stored voice index.
                        setVoiceUi(page);
                        break;
                    case 1:
                        if (noChooseDialog.isShowing())
                            noChooseDialog.dismiss();
                        // Type 3 is the dialog that onOTASuccess shows while it waits for the
                        // speaker; on state 1 that wait ends, and the type is set back to 1 for
                        // the next install.
                        if (otaDialog.getType() == 3) {
                            otaDialog.dismiss();
                            ToastUtils.showToast(getContext(), "更新完成");
                            otaDialog.setType(1);
                        }
                        break;
                }
                break;
            case 3:
                getVoiceIndex();
                break;
        }
    }

    /**
     * 查询当前音色id
     */
    private void getVoiceIndex() {
        // Skips the query when the application is not ready; the stored index then stays as it
        // was.
        if (!CustomApplication.getInstance().isReady())
            return;
        BluetoothDeviceColorLampManager mBluetoothDeviceColorLampManager = CustomApplication.getInstance().getmBluetoothDeviceColorLampManager();
        if (mBluetoothDeviceColorLampManager != null) {
            mBluetoothDeviceColorLampManager.getStatus(BluetoothDeviceColorLampManager.StatusType.STATUS);
            // The listener is registered before the command is sent so the reply cannot arrive
            // first, and onDestroy clears it again.
            mBluetoothDeviceColorLampManager.setsOnBluetoothDeviceColorLampCustomCommandListener(new BluetoothDeviceColorLampManager.OnBluetoothDeviceColorLampCustomCommandListener() {
                @Override
                public void onBluetoothDeviceColorLampCustomCommand(byte[] bytes) {
                    // Only a three-byte reply whose second byte is 26 is taken as the answer; its
                    // third byte becomes the stored voice index, and the current page is redrawn
                    // so the "in use" state follows the device.
                    if (bytes.length == 3 && bytes[1] == 26){
                        preferenceUtil.setVoiceIndex(bytes[2]);
                        setVoiceUi(page);}
                }
            });
            // Raw command bytes sent as they are; the answer comes back through the listener
            // above.
            BluetoothDeviceCommandManager.sendCommand(new byte[]{0x0d, 0x06, 0x02, 0x02, 0x1a, 0x0e});
        }
    }

    @Override
    public VoiceFrgamentContract.Presenter createPresenter() {
        return new VoiceFragmentPersenter(getContext());
    }

    /**
     * 改变tab的样式
     *
     * @param tab
     * @param isSelect
     */
    private void updateTabView(TabLayout.Tab tab, boolean isSelect) {
        // The tab must carry the tablayout_item custom view with a tv_tab text view, as
        // onGetTitlesSuccess sets it up.
        View view = tab.getCustomView();
        TextView tv_tab = view.findViewById(R.id.tv_tab);
        if (isSelect) {
            tv_tab.setTextColor(0xFFFFB40B);
            tv_tab.setTextSize(16);
            int position = tab.getPosition();
            // A selected tab also loads its voice list; the result comes back through
            // onGetVoiceDatasSuccess or onGetVoiceDatasFailed.
            VoiceFragmentTitlesBean.ObjBean objBean = datas.get(position);
            if (objBean != null) {
                String productLine = objBean.getProductLine();
                mPresenter.getVoiceDatas(preferenceUtil.getWechatid(), productLine);

            }
        } else {
            tv_tab.setTextColor(0xFF514F4F);
            tv_tab.setTextSize(14);
        }
    }

    /**
     * 获取1级标题成功
     *
     * @param data
     */
    @Override
    public void onGetTitlesSuccess(VoiceFragmentTitlesBean data) {
        tab.setVisibility(View.VISIBLE);
        llVoice.setVisibility(View.VISIBLE);
        rlVoice.setVisibility(View.VISIBLE);
        llNovoice.setVisibility(View.GONE);
        // Tabs are only added here, so onRefresh removes the old ones first to avoid duplicates.
        datas.clear();
        datas.addAll(data.getObj());
        for (int i = 0; i < datas.size(); i++) {
            TabLayout.Tab tabAt = tab.newTab();
            // The custom view is set before addTab because adding the first tab to an empty
            // TabLayout selects it, and onTabSelected then reads tv_tab from that view.
            tabAt.setCustomView(R.layout.tablayout_item);
            View view = tabAt.getCustomView();
            TextView tv_tab = view.findViewById(R.id.tv_tab);
            tv_tab.setText(datas.get(i).getProductLine());
            tab.addTab(tabAt);
            // Styles the first tab as selected and the others as unselected, matching what
            // updateTabView applies on later selection changes.
            if (i == 0) {
                tv_tab.setTextColor(0xFFFFB40B);
                tv_tab.setTextSize(16);
            } else {
                tv_tab.setTextColor(0xFF514F4F);
                tv_tab.setTextSize(14);
            }
        }
    }

    @Override
    public void onGetTitlesFailed() {
        // With no titles there is no tab to select, so the voice request never starts and the
        // loading dialog is closed here.
        progressDialog.dismiss();
        tab.setVisibility(View.GONE);
        llVoice.setVisibility(View.GONE);
        rlVoice.setVisibility(View.GONE);
        llNovoice.setVisibility(View.VISIBLE);
    }

    /**
     * 音频成功
     *
     * @param bean
     */
    @Override
    public void onGetVoiceDatasSuccess(VoiceItemBean bean) {
        progressDialog.dismiss();
        tab.setVisibility(View.VISIBLE);
        llVoice.setVisibility(View.VISIBLE);
        rlVoice.setVisibility(View.VISIBLE);
        llNovoice.setVisibility(View.GONE);
        itemBeans.clear();
        itemBeans.addAll(bean.getObj());
        // With a single item the arrows are INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if (bean.getObj().size() == 1) {
            ivLeft.setVisibility(View.INVISIBLE);
            ivRight.setVisibility(View.INVISIBLE);
        } else {
            ivLeft.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);
        }
        // A new adapter is built for each list so the pager shows only the new tab's items.
        mViewPagerAdapter = new ViewPagerAdapter(getContext(), itemBeans);
        vp.setAdapter(mViewPagerAdapter);
        // page and the button are set directly, since the pager may already be on item 0 and then
        // onPageSelected would not fire.
        vp.setCurrentItem(0);
        page = 0;
        setVoiceUi(0);
    }

    @SuppressLint("NewApi")
    private void setVoiceUi(int page) {
        // Nothing happens on an empty list, so callers may pass any page before data arrives.
        if (itemBeans.size() > 0) {
            VoiceItemBean.ObjBean objBean = itemBeans.get(page);
            if (objBean == null) return;
            String subLine = objBean.getSubLine();
            tvName.setText(subLine);
            int id = objBean.getTheme().getId();
            // The item whose theme id equals the stored voice index is shown as in use with the
            // button disabled; any other item offers "select".
            if (id == preferenceUtil.getVoiceIndex()) {
                btChoose.setBackground(getContext().getDrawable(R.drawable.btn_voice_using));
                btChoose.setEnabled(false);
                btChoose.setText("使用中");
            } else {
                btChoose.setBackground(getContext().getDrawable(R.drawable.btn_voice_selected));
                btChoose.setEnabled(true);
                btChoose.setText("选择此形象");
            }
        }
    }

    @Override
    public void onGetVoiceDatasFailed() {
        progressDialog.dismiss();
        tab.setVisibility(View.GONE);
        llVoice.setVisibility(View.GONE);
        rlVoice.setVisibility(View.GONE);
        llNovoice.setVisibility(View.VISIBLE);
    }

    /*******************************************音色参数升级*************************************************************/
    @Override
    public void onDownloadFaild() {
        // Type 2 is the dialog state that every failure path uses with its message.
        otaDialog.show(2, "语音包下载失败,请检查网络");
    }

    /**
     * Called once the pack has been saved as tts_rc.lib in the firmware folder, the same name
     * onSure downloads to; that path and the theme id go to startVoiceOTA.
     */
    @Override
    public void onDownloadSuccess(int voiceItemId) {
        //下载成功，开始设置音色
        mPresenter.startVoiceOTA(getContext(), FirmwareDownloadPath.getPath(getContext()) + "tts_rc.lib", voiceItemId);
    }

    @Override
    public void onDawnload(int percent) {
        otaDialog.setProgress(percent);
    }

    @Override
    public void onOTAFaild() {
        otaDialog.show(2, "语音包OTA失败,请稍后重试");
    }

    @Override
    public void onOTASuccess(int voiceItemId) {
        // Type 3 stays open until a Bluetooth state 1 event in onEventComing closes it and shows
        // the completion toast.
        otaDialog.show(3, "更换成功!等待音箱重新连接,预计等待25秒");
    }

    @Override
    public void onOTAProgress(int percent) {
        otaDialog.setProgress(percent);
    }

    @Override
    public void getPermissonSuccess() {
        // Runs after the storage permission check that bt_choose starts, and reads the theme of
        // the page shown now.
        VoiceItemBean.ObjBean.ThemeBean theme = itemBeans.get(page).getTheme();
        // A theme with free == 0 needs isIfOwnByUser before the confirm dialog appears; otherwise
        // the welfare dialog opens, whose onGo leads to WelfareCentreActivity.
        if (theme.getFree() == 0) {
            if (theme.isIfOwnByUser()) {
                dilalogUtils.show();
                dilalogUtils.setCancelable(false);
            } else {//跳转到公益中心
                welfareDialog.show(3);
            }
        } else {
            dilalogUtils.show();
            dilalogUtils.setCancelable(false);
        }
    }

    @Override
    public void getPermissonFaild() {
        ToastUtils.showToast(getContext(), R.string.open_permission); //获取存储权限失败
    }

    public void onRefresh() {
        // Tabs are cleared before initData so onGetTitlesSuccess builds a fresh set.
        if (tab.getChildCount() > 0)
            tab.removeAllTabs();
        initData();
    }

    @OnClick({R.id.bt_choose, R.id.bt_refresh, R.id.iv_left, R.id.iv_right, R.id.rl_audio, R.id.rl_ble_tone, R.id.rl_boot_tone, R.id.rl_off_tone, R.id.tv_record})
    @SuppressLint("NonConstantResourceId")
    public void onViewClicked(View view) {
        // Stays null for clicks that are not tone rows, so the log line at the end prints null for
        // them.
        String url = null;
        switch (view.getId()) {
            case R.id.iv_left:
                // ViewPager clamps the index, so pressing left on the first page or right on the
                // last page leaves the page as it is.
                vp.setCurrentItem(vp.getCurrentItem() - 1);
                break;
            case R.id.iv_right:
                vp.setCurrentItem(vp.getCurrentItem() + 1);
                break;
            case R.id.bt_refresh:
                onRefresh();
                break;
            case R.id.bt_choose:
                // Without a connection only the not-connected dialog appears; otherwise the
                // presenter checks storage permissions and answers through getPermissonSuccess or
                // getPermissonFaild.
                if (!CustomApplication.getInstance().isConnected()) {
                    noChooseDialog.show();
                    break;
                }
                //申请权限
                mPresenter.checkAppPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.rl_audio:
                // A hidden indicator means this row is not playing; a visible one means the tap
                // pauses it through pausePlay(true).
                if (mp4.getVisibility() != View.VISIBLE) {
                    // Resuming needs both a prepared, paused track and this row being the last one
                    // started (4 here); any other case prepares this row's tone from scratch.
                    if (isContinueStart && currentPlayPosition == 4) {
                        continueStartPlay(mp4, ivAudio);
                    }else {
                        VoiceItemBean.ObjBean objBean = itemBeans.get(page);
                        if (objBean == null) return;
                        ivBootTone.setSelected(false);
                        ivOffTone.setSelected(false);
                        ivBleTone.setSelected(false);
                        ivAudio.setSelected(true);
                        // Only this row's indicator is shown and animated; the other three are
                        // hidden and stopped so at most one row looks active.
                        mp4.setVisibility(View.VISIBLE);
                        mp2.setVisibility(View.GONE);
                        mp3.setVisibility(View.GONE);
                        mp1.setVisibility(View.GONE);
                        mp4.start();
                        mp2.stop();
                        mp3.stop();
                        mp1.stop();
                        url = objBean.getTheme().getStayAuAddr();
                        // Takes the text after the last dot, for example "x/y.mp3" gives "mp3" and
                        // is streamed, while "x/y.zip" gives "zip" and is downloaded and unpacked;
                        // with no dot, lastIndexOf gives -1 and the whole URL is compared.
                        String substring = url.substring(url.lastIndexOf(".")+1);
                        if (textEqualsIgnoreCase(substring)){
                            play(url);
                        }else {
                            requestNetworkRes(url,"audio");
                        }
                        // Recorded even before preparation finishes, so a pause and a second tap
                        // can resume this row.
                        currentPlayPosition = 4;
                    }
                } else {
                    pausePlay(true);
                }
                break;
            case R.id.rl_ble_tone:
                if (mp3.getVisibility() != View.VISIBLE) {
                    // The same resume rule as the audio row, keyed to position 3.
                    if (isContinueStart && currentPlayPosition == 3) {
                        continueStartPlay(mp3, ivBleTone);
                    }else {
                        VoiceItemBean.ObjBean objBean = itemBeans.get(page);
                        if (objBean == null) return;
                        ivBootTone.setSelected(false);
                        ivOffTone.setSelected(false);
                        ivBleTone.setSelected(true);
                        ivAudio.setSelected(false);
                        mp3.setVisibility(View.VISIBLE);
                        mp2.setVisibility(View.GONE);
                        mp1.setVisibility(View.GONE);
                        mp4.setVisibility(View.GONE);
                        mp3.start();
                        mp2.stop();
                        mp1.stop();
                        mp4.stop();
                        url = objBean.getTheme().getBtConnAuAddr();
                        String substring = url.substring(url.lastIndexOf(".")+1);
                        if (textEqualsIgnoreCase(substring)){
                            play(url);
                        }else {
                            requestNetworkRes(url,"ble_tone");
                        }
                        currentPlayPosition = 3;
                    }
                } else {
                    pausePlay(true);
                }
                break;
            case R.id.rl_boot_tone:

                // The same show, stop, fetch and record steps as the other rows, keyed to position
                // 1 and the theme's boot-tone address.
                if (mp1.getVisibility() != View.VISIBLE) {
                    if (isContinueStart && currentPlayPosition == 1) {
                        continueStartPlay(mp1, ivBootTone);
                    } else {
                        //开机播放音效
                        VoiceItemBean.ObjBean objBean = itemBeans.get(page);
                        if (objBean == null) return;
                        ivBootTone.setSelected(true);
                        ivOffTone.setSelected(false);
                        ivBleTone.setSelected(false);
                        ivAudio.setSelected(false);
                        mp1.setVisibility(View.VISIBLE);
                        mp2.setVisibility(View.GONE);
                        mp3.setVisibility(View.GONE);
                        mp4.setVisibility(View.GONE);
                        mp1.start();
                        mp2.stop();
                        mp3.stop();
                        mp4.stop();
                        url = objBean.getTheme().getOpeningAuAddr();//开机提示音路径
                        String substring = url.substring(url.lastIndexOf(".")+1);
                        if (textEqualsIgnoreCase(substring)){
                            play(url);
                        }else {
                            requestNetworkRes(url,"boot_tone");
                        }
                        currentPlayPosition = 1;
                    }
                } else {
                    pausePlay(true);
                }
                break;
            case R.id.rl_off_tone:
                // The same steps again, keyed to position 2 and the power-off address.
                if (mp2.getVisibility() != View.VISIBLE) {
                    if (isContinueStart && currentPlayPosition == 2) {
                        continueStartPlay(mp2, ivOffTone);
                    } else {
                        VoiceItemBean.ObjBean objBean = itemBeans.get(page);
                        if (objBean == null) return;
                        ivBootTone.setSelected(false);
                        ivOffTone.setSelected(true);
                        ivBleTone.setSelected(false);
                        ivAudio.setSelected(false);
                        mp2.setVisibility(View.VISIBLE);
                        mp1.setVisibility(View.GONE);
                        mp3.setVisibility(View.GONE);
                        mp4.setVisibility(View.GONE);
                        mp2.start();
                        mp1.stop();
                        mp3.stop();
                        mp4.stop();
                        url = objBean.getTheme().getPowerOffAuAddr();
                        String substring = url.substring(url.lastIndexOf(".")+1);
                        if (textEqualsIgnoreCase(substring)){
                            play(url);
                        }else {
                            requestNetworkRes(url,"off_tone");
                        }
                        currentPlayPosition = 2;
                    }
                } else {
                    pausePlay(true);
                }
                break;
            case R.id.tv_record:
                readyGo(RecordListActivity.class);
                break;
        }
        Log.e(TAG, "onViewClicked: "+url );
    }

    /**
     * 在线播放地址
     *
     * @param url
     */
    private void play(String url) {

        // Focus is requested before each play so a loss later reaches onAudioFocusChange.
        audioAndFocusManager.requestAudioFocus();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource("http://" + url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing will play, so the tone no longer shows as playing and is not resumed.
            pausePlay(false);
            isContinueStart = false;
        }
    }

    /**
     * 播放本地地址
     *
     * @param url
     */
    private void playLocal(String url) {
        // Null once the screen is destroyed while an archive was loading.
        if (mediaPlayer == null) return;
        audioAndFocusManager.requestAudioFocus();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(url);// 设置数据源
            mediaPlayer.prepareAsync();// prepare自动播放
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every row's indicator and selection; the player is paused only when isPause is true,
     * which keeps its position so continueStartPlay can resume it.
     */
    private void pausePlay(boolean isPause) {
        mp1.stop();
        mp2.stop();
        mp3.stop();
        mp4.stop();
        mp1.setVisibility(View.GONE);
        mp2.setVisibility(View.GONE);
        mp3.setVisibility(View.GONE);
        mp4.setVisibility(View.GONE);
        ivBootTone.setSelected(false);
        ivOffTone.setSelected(false);
        ivBleTone.setSelected(false);
        ivAudio.setSelected(false);
        if (isPause)
            mediaPlayer.pause();
    }

    /**
     * Resumes the paused player and shows the indicator for the row passed in; callers check
     * isContinueStart first so the player is in a state that can start.
     */
    private void continueStartPlay(MediaPlayerView mediaPlayerView, ImageView imageView) {
        mediaPlayerView.start();
        imageView.setSelected(true);
        mediaPlayerView.setVisibility(View.VISIBLE);
        mediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        // The player is released and set to null, which is why playLocal checks for null when an
        // archive finishes after the screen is gone.
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // The dialogs are closed before their references are dropped so none stays attached to
            // a dead window.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (noChooseDialog.isShowing())
            noChooseDialog.dismiss();
        noChooseDialog = null;
        if (dilalogUtils.isShowing())
            dilalogUtils.dismiss();
        dilalogUtils = null;
        otaDialog.relese();
        otaDialog = null;
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (welfareDialog.isShowing())
            welfareDialog.dismiss();
        welfareDialog = null;
        audioAndFocusManager.abandonAudioFocus();
        audioAndFocusManager = null;
        progressDialog = null;
        // Clears the device reply listener that getVoiceIndex set, so later replies do not reach a
        // destroyed fragment.
        BluetoothDeviceColorLampManager lampManager = CustomApplication.getInstance().getmBluetoothDeviceColorLampManager();
        if (lampManager != null)
            lampManager.setsOnBluetoothDeviceColorLampCustomCommandListener(null);

    }


    @Override
    public void onSure() {

        // Type 1 is the progress state that onDawnload and onOTAProgress update.
        otaDialog.show(1, "");
        String filename = "tts_rc.lib";
        File file = new File(FirmwareDownloadPath.getPath(getContext()) + filename);
        // Deletes the previous tts_rc.lib so the new download cannot mix with an old file.
        FileUtil.deleteAllFile(file);
        VoiceItemBean.ObjBean.ThemeBean theme = itemBeans.get(page).getTheme();
        String themeUrl = theme.getThemeAddr();
        int id = theme.getId();
        // An empty theme address stops the flow here with the failure dialog, and no download
        // starts.
        if (TextUtils.isEmpty(themeUrl)) {
            otaDialog.show(2, "语音包下载失败");
            return;
        }
        // The theme id goes with the download so onDownloadSuccess and the OTA can name the voice
        // being installed.
        mPresenter.download("http://" + themeUrl, filename, id);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping or the arrows update page before the button is redrawn, so every later tap reads
        // the new item.
        page = position;
        setVoiceUi(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Transient and permanent loss are handled alike: playback stops and all rows reset.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // A stopped player cannot be resumed, so the next tap prepares the tone again.
                isContinueStart = false;
                ivBootTone.setSelected(false);
                ivOffTone.setSelected(false);
                ivBleTone.setSelected(false);
                ivAudio.setSelected(false);
                mp1.setVisibility(View.GONE);
                mp2.setVisibility(View.GONE);
                mp3.setVisibility(View.GONE);
                mp4.setVisibility(View.GONE);
                mp1.stop();
                mp2.stop();
                mp3.stop();
                mp4.stop();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The row state is cleared when a tone ends naturally, and isContinueStart turns false so
        // the next tap prepares the tone again instead of resuming at its end.
        ivBootTone.setSelected(false);
        ivOffTone.setSelected(false);
        ivBleTone.setSelected(false);
        ivAudio.setSelected(false);
        mp1.setVisibility(View.GONE);
        mp2.setVisibility(View.GONE);
        mp3.setVisibility(View.GONE);
        mp4.setVisibility(View.GONE);
        mp1.stop();
        mp2.stop();
        mp3.stop();
        mp4.stop();
        isContinueStart = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepareAsync from play or playLocal ends here, so playback always starts at once and the
        // current row becomes resumable.
        mediaPlayer.start();
        isContinueStart = true;
    }

    /*************************更多福利中心*************************************/
    @Override
    public void onsuccess() {

    }

    @Override
    public void onfaild() {

    }

    @Override
    public void onGo() {
        // The welfare dialog's go action opens WelfareCentreActivity.
        readyGo(WelfareCentreActivity.class);
    }
    /**********************下载压缩包解压获取资源***************************************/

    private void requestNetworkRes(String url, String fileName) {
        // Matching below uses endsWith, which is case-sensitive, so each case spelling that should
        // count has to be listed here.
        final String[] audioSuffix = {".mp3", ".MP3",".Mp3",".mp4",".MP4",".Mp4",".m4a",".M4a",".M4A",".wma",".Wma",".WMa",".WMA",
                ".aac",".Aac",".AAc",".AAC",".flac",".Flac",".FLac",".FLAc",".FLAC",".wav",".Wav",".WAv",".WAV",".ogg",".Ogg",".OGg",".OGG",
                ".amr",".Amr",".AMr",".AMR",".3gpp",".3GPP",".mpeg",".Mpeg",".MPeg",".MPEg",".MPEG",".mpeg-4",".Mpeg-4",".MPeg-4",".MPEg-4",
                ".MPEG-4",".midi",".Midi",".MIdi",".MIDi",".MIDI"};
        // The address again has no scheme; fileName ("audio", "ble_tone", "boot_tone" or
        // "off_tone") names the saved archive.
        OkHttpUtil.getInstance().get(getContext(), "http://"+url, new OkHttpUtil.OkHttpRequestListener() {
            @Override
            public void success(Response response) {
                // The screen may be gone by the time the answer comes.
                if (!isAdded()) {
                    response.close();
                    return;
                }
                //此Stream流中可能是图片也可能是音频也可能是文件
                InputStream inputStream = Objects.requireNonNull(response.body()).byteStream();
                //获取文件后缀名
                String format = url.substring(url.lastIndexOf("."));
                // The archive is saved as fileName plus the URL's extension, for example
                // "boot_tone.zip".
                File file = FileUtil.saveVoiceFile(Objects.requireNonNull(getContext()), inputStream, fileName, fileName + format);
                //创建解压目录
                File unzipFile = new File(file.getParentFile().getAbsolutePath(), "mp3");
                if (!unzipFile.exists()) unzipFile.mkdir();
                try {
                    UnzipUtil.unzip(file.getAbsolutePath(), unzipFile.getAbsolutePath(), new UnzipUtil.SetIsSuccessListener() {
                        @Override
                        public void success(List<File> list) {
                            List<File> audioFiles = new ArrayList<>();
                            // Only entries with one of the listed audio endings are kept as
                            // candidates.
                            if (list.size() > 0) {
                                for (File file : list) {
                                    for (String s : audioSuffix) {
                                        if (file.getAbsolutePath().endsWith(s)) {
                                            audioFiles.add(file);
                                        }
                                    }
                                }
                            }
                            // With several candidates one is picked at random, for example three
                            // files give an index of 0, 1 or 2; with none, a toast says no
                            // playable audio was found.
                            if (audioFiles.size() > 0) {
                                File file = audioFiles.get(randomNumber(0, audioFiles.size() - 1));
                                Log.e(TAG, "解压成功: " + file.getAbsolutePath() + "-----" + audioFiles.size());
                                playLocal(file.getAbsolutePath());
                            } else
                                Objects.requireNonNull(getActivity()).runOnUiThread(() -> Toast.makeText(getContext(), "没有可播放的音频文件", Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void fail() {
                            // A failed unpack only shows a toast and a log entry; nothing plays
                            // and the row indicator keeps its state.
                            Toast.makeText(getContext(), "解压失败", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "解压失败：");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(Exception exception) {
                // Ignored once the fragment is detached; otherwise a network error toast is shown.
                if (!isAdded()) return;
                ToastUtils.showLongToast(getContext(), R.string.network_error);
            }
        });
    }

    /**
     * Returns a whole number from min to max inclusive.
     */
    private int randomNumber(int min, int max) {
        // Math.random() is below 1, so for min 0 and max 2 the value lies in [0, 3) and the cast
        // gives 0, 1 or 2, never 3.
        return (int) (Math.random() * (max - min + 1) + min);
    }

    /**
     * Returns true when the extension equals any voiceFormat entry ignoring case, for example
     * "MP3" matches "mp3"; an empty string matches none.
     */
    private boolean textEqualsIgnoreCase(String extension){
        for (String s : voiceFormat) {
            if (extension.equalsIgnoreCase(s))
                return true;
        }
        return false;
    }
}
