/*
 * Hosts the app's main screen. A tab bar switches among four fragments that are created only when
 * first needed and all share one container. A header shows the Bluetooth connection state and
 * battery level. Scanning depends on a chain of presenter checks (Bluetooth on, location
 * permission, location service); their outcomes arrive as view callbacks or activity results and
 * finally set isCanScan, and only then do header taps or scan events run doScan. Found devices are
 * filtered into beans and shown in a popup, where a tap connects with a 12 second timeout.
 * Event-bus codes report connections and state changes, which start or stop a battery poll that
 * runs on mHandler every ten minutes.
 */
package com.zenlero.bcat.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseAppManager;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.BluetoothState;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.bean.MybluetoothDevice;
import com.zenlero.bcat.persenter.MainPersenter;
import com.zenlero.bcat.persenter.contract.MainContract;
import com.zenlero.bcat.ui.fragment.LightFragment;
import com.zenlero.bcat.ui.fragment.MoreFragment;
import com.zenlero.bcat.ui.fragment.SettingFragment;
import com.zenlero.bcat.ui.fragment.VoiceFragment;
import com.zenlero.bcat.utils.BluetoothUtil;
import com.zenlero.bcat.utils.MyDilalogUtils;
import com.zenlero.bcat.utils.ToastUtils;
import com.zenlero.bcat.view.BleDevicesPopupWindow;
import com.zenlero.bcat.view.NoChooseDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseMVPActivity<MainContract.Presenter> implements MainContract.View, BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener, BleDevicesPopupWindow.ItemOnClickInterface, MyDilalogUtils.OnDialogClickListener {


    @BindView(R.id.iv_light)
    public ImageView ivLight;
    @BindView(R.id.iv_more)
    public ImageView ivMore;
    @BindView(R.id.iv_setting)
    public ImageView ivSetting;
    /**
     * Reassigned on every setChoiceItem call, so each tab switch builds and commits its own
     * transaction.
     */
    private FragmentTransaction transaction;
    private FragmentManager fManager;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;
    private LightFragment lightFragment;
    private VoiceFragment voiceFragment;
    private MoreFragment moreFragment;
    private SettingFragment settingFragment;
    @BindView(R.id.rl_ble)
    public RelativeLayout rlBle;
    @BindView(R.id.fl_content)
    public FrameLayout flContent;
    @BindView(R.id.iv_bleState)
    public ImageView ivBleState;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_bleState)
    public TextView tvBleState;
    @BindView(R.id.tv_battery)
    public TextView tvBattery;
    @BindView(R.id.tv_exchange)
    public TextView tvExchange;
    @BindView(R.id.tv_voice)
    public TextView ivVoice;
    /**
     * Request codes matched in onActivityResult, where each one moves the scan-readiness chain one
     * step forward.
     */
    private final int REQUST_LOACTIONPERIMISSON = 100;
    private final int REQUEST_ENABLE_BT = 101;
    private final int REQUST_LOACTIONSERVER = 102;
    private NoChooseDialog noChooseDialog;
    private MyDilalogUtils dilalogUtils;
    private BluetoothDeviceManager bluetoothDeviceManager;


    private BleDevicesPopupWindow bleDevicesPopupWindow;
    /**
     * Devices found in the current scan, shared with the popup. The list is cleared at each scan
     * start, and popup positions index into it in onItemClick.
     */
    private List<MybluetoothDevice> beans=new ArrayList<>();
    private AudioManager mAudioManager;
    /**
     * Set once the whole readiness chain has passed and cleared when Bluetooth turns off. While it
     * is false, scan requests rerun the Bluetooth check instead of scanning.
     */
    private boolean isCanScan=false;
    /**
     * Battery poll that reposts itself on mHandler. Posting or removing it elsewhere starts or
     * stops the polling.
     */
    private Runnable runnable;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBarFullTransparent();
    }

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewsAndEvents() {
        // The fragment manager must be set before setChoiceItem, which begins a transaction on it.
        // Tab 0 (light) is the first one shown.
        fManager = getSupportFragmentManager();
        setChoiceItem(0);
        bluetoothDeviceManager = CustomApplication.getInstance().getBluetoothDeviceManager();
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
        }
        noChooseDialog = new NoChooseDialog(this, R.style.myDialog, R.string.Bluetooth_disable, R.string.ble_diloghint,R.string.turnon_Bluetooth,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPersenter.checkBleEnable();
                noChooseDialog.dismiss();
            }
        });
        dilalogUtils =new MyDilalogUtils(this,R.style.myDialog,getString(R.string.location_permission_need),getString(R.string.this_app_need_location_permission_scan));
        dilalogUtils.setOnDialogClickListener(this);
        bleDevicesPopupWindow=new BleDevicesPopupWindow(this);
        bleDevicesPopupWindow.setItemOnClickInterface(this);
        // Starts the readiness chain right away. The header is then drawn from the application's
        // current connection flag.
        mPersenter.checkBleEnable();
        setRlBle(customApplication.isConnected());
        mPersenter.getDeviceList();
        initBleBattery();
    }

    /**
     * 蓝牙电量状态
     */
    private void initBleBattery() {
        bluetoothDeviceManager=CustomApplication.getInstance().getBluetoothDeviceManager();
        // The reported level is multiplied by ten and capped at 100. Level 7 shows 70%, level 10
        // shows 100%, and level 12 is above 10 so it also shows 100%.
        bluetoothDeviceManager.setOnBluetoothDeviceBatteryChangedListener((int level) ->{
            int percent =level*10;
                if(level >10){
                    percent=100;
                }
                    tvBattery.setText(percent+"%");
        });

        runnable = new Runnable() {
            @Override
            public void run() {
                bluetoothDeviceManager.getDeviceBattery();
                // Reschedules itself every 10*60*1000 = 600000 ms until it is removed on
                // disconnect, on scan or on destroy.
                mHandler.postDelayed(this,10*60*1000);
            }
        };
        // Polling starts here only if a device is already connected. Otherwise the connect event
        // (code 3) starts it.
        if (customApplication.isConnected()){
            mHandler.post(runnable);
        }
    }

    @Override
    public void initData() {

    }
    /**
     * The selected state on the text and the icon switches their look between connected and
     * disconnected.
     */
    private void setRlBle(boolean isConnected){
        if (isConnected){
            tvBleState.setText(R.string.do_disonnected);
            tvBleState.setSelected(true);
            ivBleState.setSelected(true);
        }else{
            tvBleState.setText(R.string.ble_disconnected);
            tvBleState.setSelected(false);
            ivBleState.setSelected(false);
        }
    }
    @SuppressLint("NewApi")
    private void setChoiceItem(int index) {
        transaction = fManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                tvTitle.setText(R.string.light_title);
                // Only the light tab shows the Bluetooth header and the battery text.
                // hideFragments has already hidden the battery and exchange views, so each case
                // turns on only what it needs.
                rlBle.setVisibility(View.VISIBLE);
                tvBattery.setVisibility(View.VISIBLE);
                rlBle.setBackground(getDrawable(R.drawable.rl_shape));
                ivLight.setSelected(true);
                if (lightFragment == null) {
                    lightFragment = new LightFragment();
                    transaction.add(R.id.fl_content, lightFragment);
                } else {
                    transaction.show(lightFragment);
                }
                break;
            case 1:
                tvTitle.setText(R.string.voice_title);
                rlBle.setVisibility(View.GONE);
                tvExchange.setVisibility(View.VISIBLE);
                rlBle.setBackground(getDrawable(R.drawable.rl_nor));
                ivVoice.setSelected(true);
                if (voiceFragment == null) {
                    voiceFragment = new VoiceFragment();
                    transaction.add(R.id.fl_content, voiceFragment);
                } else {
                    transaction.show(voiceFragment);
                }
                break;
            case 2:
                tvTitle.setText(R.string.more_title);
                rlBle.setVisibility(View.GONE);
                ivMore.setSelected(true);
                if (moreFragment == null) {
                    moreFragment = new MoreFragment();
                    transaction.add(R.id.fl_content, moreFragment);
                } else {
                    transaction.show(moreFragment);
                }
                break;
            case 3:
                tvTitle.setText(R.string.setting_title);
                rlBle.setVisibility(View.GONE);
                ivSetting.setSelected(true);
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.fl_content, settingFragment);
                } else {
                    transaction.show(settingFragment);
                }
                break;
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (lightFragment != null) {
            transaction.hide(lightFragment);
        }
        if (voiceFragment != null) {
            transaction.hide(voiceFragment);
        }
        if (moreFragment != null) {
            transaction.hide(moreFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
        // Clears every tab's selection and hides the tab-specific views, so the chosen case can
        // mark just its own.
        ivLight.setSelected(false);
        ivMore.setSelected(false);
        ivSetting.setSelected(false);
        ivVoice.setSelected(false);
        tvBattery.setVisibility(View.GONE);
        tvExchange.setVisibility(View.GONE);
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            case 3://连接设备
                // Records the connected device type once. An empty type name counts as contained
                // in any non-empty string, so it is only added while the stored list is empty.
                String deviceList=preferenceUtil.getDeviceList();
                if (TextUtils.isEmpty(deviceList)){
                    mPersenter.addDeviceList(getDeviceTypeName());
                }else{
                   if(!deviceList.contains(getDeviceTypeName())){
                       mPersenter.addDeviceList(getDeviceTypeName());
                   }
                }
                // Starts the battery poll for the new connection.
                mHandler.post(runnable);
                break;
            case 4://扫描

                // Uses the same gate as tapping the header: scan if ready, otherwise restart the
                // readiness chain.
                if (isCanScan){
                    doScan();
                }else{
                    mPersenter.checkBleEnable();
                }
                break;
            case 2:
                // Code 2 carries a BluetoothState. State 1 means connected and 0 means
                // disconnected; other values are ignored.
                BluetoothState bluetoothState= (BluetoothState) eventCenter.getData();
                if (bluetoothState==null){
                    return;
                }
                switch (bluetoothState.getState()){
                    case 1://连接成功
                        setRlBle(true);
                        bleDevicesPopupWindow.dissmiss();
                        mPersenter.upLoad("中国",preferenceUtil.getBleMac());
                        break;
                    case 0://断开连接
                        setRlBle(false);
                        // On disconnect the battery text is blanked and the poll is stopped, so no
                        // battery query is sent after the link is gone.
                        tvBattery.setText("——");
                        mHandler.removeCallbacks(runnable);
                        break;
                }
                break;
            default://不做任何处理
        }
    }


    /**
     * Maps the stored device name to a type label. Only "b.cat+" gives "bcat"; every other name
     * gives an empty string.
     */
    private String getDeviceTypeName(){
        String deviceName="";
        String bleName=preferenceUtil.getBleName();
        switch (bleName){
            case "b.cat+":
                deviceName="bcat";
                break;
            default:
                break;
        }
        return deviceName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Enabling Bluetooth moves the chain on only with RESULT_OK; the two settings screens give
        // no result, so returning from them always does. Enabling Bluetooth leads to the location
        // permission check, a permission-settings return leads to checkServer, and a
        // location-service return allows scanning.
        if (resultCode==RESULT_OK || requestCode!=REQUEST_ENABLE_BT){
            switch (requestCode){
                case REQUST_LOACTIONPERIMISSON:
                    mPersenter.checkServer();
                    break;
                case REQUEST_ENABLE_BT:
                    mPersenter.checkAppPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case REQUST_LOACTIONSERVER:
                   isCanScan=true;
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit the app. A press at 0 ms shows the hint, a second
        // at 1500 ms exits, and a second at 2500 ms shows the hint again. The back key is consumed
        // in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showToast(this, R.string.press_again_to_exit);
                exitTime = System.currentTimeMillis();
            } else {
                BaseAppManager.getInstance().exit(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.iv_light, R.id.iv_more, R.id.iv_setting, R.id.rl_ble,R.id.tv_exchange,R.id.tv_voice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_light:
                setChoiceItem(0);
                break;
            case R.id.iv_more:
                setChoiceItem(2);
                break;
            case R.id.iv_setting:
                setChoiceItem(3);
                break;
            case R.id.rl_ble:
                if (isCanScan){
                    doScan();
                }else{
                    mPersenter.checkBleEnable();
                }
                break;
            case R.id.tv_exchange:
                readyGo(WelfareCentreActivity.class);
                break;
            case R.id.tv_voice:
                setChoiceItem(1);
                break;
        }
    }

    public void doScan(){
        // Drops every pending handler task before scanning, including the battery poll and any
        // connection timeout.
        mHandler.removeCallbacksAndMessages(null);
        if (customApplication.isConnected()&&!TextUtils.isEmpty(preferenceUtil.getBleMac())){
            // An existing connection is disconnected first, and the scan starts 600 ms after that
            // request. With no connection or no stored MAC, the scan starts at once.
            bluetoothDeviceManager.disconnect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(preferenceUtil.getBleMac()));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            },600);
        }else{
            startScan();
        }
    }
    public void startScan(){
        // Restarts discovery from scratch. The popup opens on the emptied list and is refreshed as
        // onBluetoothDeviceDiscoveryFound adds devices.
        if (bluetoothDeviceManager.isDiscovering()){
           bluetoothDeviceManager.cancelDiscovery();
        }
        beans.clear();
        bluetoothDeviceManager.startDiscovery();
        bleDevicesPopupWindow.show(beans,getWindow().getDecorView());
    }

    @Override
    public void getPermissonSuccess() {
        mPersenter.checkServer();
        mPersenter.getLocation();
    }

    @Override
    public void getPermissonFaild() {
        // A denied permission shows a dialog that cannot be cancelled. Both of its buttons open
        // the app's settings page.
        dilalogUtils.show();
        dilalogUtils.setCancelable(false);
    }

    @Override
    public void onBleStateOff() {
        bleDevicesPopupWindow.dissmiss();
        noChooseDialog.show();
        isCanScan=false;
    }

    @Override
    public void onBleStateOn() {
        if (noChooseDialog.isShowing()){
            noChooseDialog.dismiss();
        }
    }

    @Override
    public void isCanScan() {
        isCanScan=true;

    }

    @Override
    public void onGetLocationSuccess(String adress) {

    }

    @Override
    public void onGetLocationFaild() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialogs are dismissed before their references are dropped. The handler is then
        // emptied and the shared manager's listeners are detached, so the manager no longer holds
        // this activity.
        if (noChooseDialog.isShowing()) {
            noChooseDialog.dismiss();
        }
        noChooseDialog=null;
        if (dilalogUtils.isShowing()){
            dilalogUtils.dismiss();
        }
        dilalogUtils=null;
        bleDevicesPopupWindow.dissmiss();
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacksAndMessages(null);
        bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(null);
        bluetoothDeviceManager.setOnBluetoothDeviceBatteryChangedListener(null);
    }

    @Override
    public MainContract.Presenter createPresenter() {
        return new MainPersenter(this);
    }

    @Override
    public void onBluetoothDeviceDiscoveryStarted() {
    }

    @Override
    public void onBluetoothDeviceDiscoveryFound(BluetoothDevice bluetoothDevice) {
        String devicename = bluetoothDevice.getName();
        String deviceaddress = bluetoothDevice.getAddress();
        // Devices with no name or no address are skipped, and so are those whose name contains
        // "BLE".
        if (TextUtils.isEmpty(deviceaddress) || TextUtils.isEmpty(devicename) || devicename.contains("BLE")) {
            return;
        }
        String macHeader = BluetoothUtil.getMacAddressHeader(deviceaddress).toUpperCase();
        // Only addresses whose upper-cased header from BluetoothUtil equals this fixed value are
        // listed. Duplicates are rejected through MybluetoothDevice's equals before the popup is
        // refreshed.
        if (macHeader.equals("C9A033")) {
            MybluetoothDevice Newdevice = new MybluetoothDevice(bluetoothDevice.getAddress(), bluetoothDevice.getName(),bluetoothDevice,false);
                if (!beans.contains(Newdevice)) {
                    beans.add(Newdevice);
                    bleDevicesPopupWindow.refrash(beans);
                }
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFinished() {
        bleDevicesPopupWindow.onScanFnish();
    }
    @Override
    public void onItemClick(View view, int position) {
        // Cancels any earlier timeout or delayed scan, so only this connection attempt is timed.
        mHandler.removeCallbacksAndMessages(null);
        MybluetoothDevice bean=beans.get(position);
        if (bean.getBluetoothDevice()!=null){
            bluetoothDeviceManager.connect(bean.getBluetoothDevice());
            // If there is still no connection after 12000 ms, a timeout toast is shown and every
            // item's check mark is cleared. If the connection came first, the task does nothing.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (customApplication.isConnected()){
                        return;
                    }
                    ToastUtils.showLongToast(MainActivity.this,R.string.conntect_timeout);
                    for (int i=0;i<beans.size();i++){
                        beans.get(i).setIscheck(false);
                    }
                    bleDevicesPopupWindow.refrash(beans);
                }
            },12000);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh request from the popup rescans only when ready; otherwise it does nothing.
        if (isCanScan){
            doScan();
        }
    }

    @Override
    public void onSure() {
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", CustomApplication.getInstance().getPackageName(), null));
        // The result comes back as REQUST_LOACTIONPERIMISSON and leads to checkServer.
        startActivityForResult(localIntent,REQUST_LOACTIONPERIMISSON);
    }

    @Override
    public void onCancel() {
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", CustomApplication.getInstance().getPackageName(), null));
        startActivityForResult(localIntent,REQUST_LOACTIONPERIMISSON);
    }
}
