/*
 * Shows the user's devices in a two-column grid with pull-to-refresh and lets them delete or
 * rename a device through confirmation dialogs. initData asks the presenter for the list, and the
 * result comes back through getDeviceListSuccess or getDeviceListFaild, which refill listData and
 * toggle the no-device hint. Tapping delete or rename on an item stores its index in postion and
 * opens a dialog. The dialog's confirm callback reads listData at that index, sends the request
 * and updates the local list at once, without waiting for the server. Event bus events with codes
 * 2 or 10 reload the list.
 */
package com.zenlero.bcat.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.adapter.DeviceListAdapter;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.DeviceListBean;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.persenter.DevicListPersenter;
import com.zenlero.bcat.persenter.contract.DeviceListContract;
import com.zenlero.bcat.utils.MyChangeDialogUtils;
import com.zenlero.bcat.utils.MyDilalogUtils;
import com.zenlero.bcat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseMVPActivity<DeviceListContract.Presenter>
        implements DeviceListContract.View, SwipeRefreshLayout.OnRefreshListener, DeviceListAdapter.OnItemClickListener, MyDilalogUtils.OnDialogClickListener, MyChangeDialogUtils.OnDialogClickListener {

    @BindView(R.id.iv_add)
    public ImageView ivAdd; // 添加设备
    @BindView(R.id.iv_back)
    public ImageView ivBack; // 返回
    @BindView(R.id.rc)
    public RecyclerView rc;
    @BindView(R.id.sw)
    public SwipeRefreshLayout sw;
    @BindView(R.id.tv_nodeivce)
    public TextView tvNodeivce; // 没有设备提示
    @BindView(R.id.rl_head)
    public RelativeLayout rlHead;
    /**
     * This is the same list instance handed to the adapter, so it is changed in place with clear,
     * addAll and remove and never reassigned; a new list would leave the adapter showing stale
     * data.
     */
    private List<DeviceListBean.ObjBean.DevicesBean> listData = new ArrayList<>();
    private DeviceListAdapter deviceListAdapter;
    private MyDilalogUtils dilalogUtils;
    /**
     * Index of the item whose delete or rename dialog was last opened. The confirm callbacks read
     * it, so it must be set before the user can confirm.
     */
    private int postion = 0;
    private MyChangeDialogUtils myChangeDialogUtils;


    @Override
    public void getBundleExtras(Bundle extras) {
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_device_list;
    }

    @Override
    public void initViewsAndEvents() {
        sw.setColorSchemeColors(Color.parseColor("#FBD685")); //圆圈
        sw.setOnRefreshListener(this);
        deviceListAdapter = new DeviceListAdapter(this, listData);
        //给RecyclerView设置布局管理器（LayoutManager）
        GridLayoutManager gm = new GridLayoutManager(this, 2);
        // With a span count of 2 and vertical orientation, items fill two per row and scroll
        // downward.
        gm.setOrientation(GridLayoutManager.VERTICAL);
        rc.setLayoutManager(gm);
        //设置Adapter
        rc.setAdapter(deviceListAdapter);
        //recyclerView的点击事件
        deviceListAdapter.setOnItemClickListener(this);
        // Each dialog is built once and reused for every item, and this activity receives its
        // confirm and cancel callbacks.
        dilalogUtils = new MyDilalogUtils(this, R.style.myDialog, "删除", "是否删除该设备");
        dilalogUtils.setOnDialogClickListener(this);
        myChangeDialogUtils = new MyChangeDialogUtils(this, R.style.myDialog, "更改名称");
        myChangeDialogUtils.setOnDialogClickListener(this);
    }

    @Override
    public void initData() {
        // The hint is hidden before each load, and the result callbacks show it again when nothing
        // comes back.
        tvNodeivce.setVisibility(View.GONE);
        mPersenter.getDeviceList();
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }


    @Override
    public void onEventComing(EventCenter center) {
        int eventCode = center.getEventCode();
        // Only codes 2 and 10 trigger a reload; every other event code is ignored.
        if (eventCode == 2 || eventCode == 10) {
            initData();
        }
    }

    @Override
    public DeviceListContract.Presenter createPresenter() {
        return new DevicListPersenter();
    }

    @Override
    public void getDeviceListSuccess(List<DeviceListBean.ObjBean.DevicesBean> list) {
        // The refresh spinner is stopped in both branches.
        sw.setRefreshing(false);
        // A null or empty result empties the list and shows the no-device hint.
        if (list != null && list.size() > 0) {
            // On success the hint stays hidden because initData already hid it before the request.
            listData.clear();
            listData.addAll(list);
            deviceListAdapter.notifyDataSetChanged();
        } else {
            listData.clear();
            deviceListAdapter.notifyDataSetChanged();
            tvNodeivce.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getDeviceListFaild() {
        sw.setRefreshing(false);
        tvNodeivce.setVisibility(View.VISIBLE);
        ToastUtils.showToast(this, "获取已连接设备列表失败");
    }

    @Override
    public void onDeliteDeviceSuccess(String description) {
        ToastUtils.showToast(this, "删除成功");
        // The description is cut out of the stored device string by plain substring replacement,
        // so a stored "X1X2" with description "X2" becomes "X1".
        String deviceList = preferenceUtil.getDeviceList();
        if (deviceList.contains(description)) {
            preferenceUtil.setDeviceList(deviceList.replace(description, ""));
        }
        // onSure has already removed the item, so an empty list here means the last device was
        // deleted.
        if (listData.size() == 0) {
            tvNodeivce.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeliteDeviceFaild() {
        // onSure removed the item already; reloading brings back the device the server kept.
        ToastUtils.showToast(this, "删除失败");
        initData();
    }

    /**
     * The new name was already applied locally in onChangeSure, so nothing is done here.
     */
    @Override
    public void onChangeDeviceSuccess(int postion, String name) {

    }

    @Override
    public void onChangeDeviceFaild() {

    }

    @OnClick({R.id.iv_add, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_add: //添加设备
                readyGo(ChoiceDevicesActivity.class);
                break;
            case R.id.iv_back: //返回
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is set explicitly for this reload, and the result callbacks turn it off.
        sw.setRefreshing(true);
        initData();
    }

    @Override
    public void ondeleteClick(DeviceListBean.ObjBean.DevicesBean daata, int pos) {
        dilalogUtils.show();
        // The index is only read when the user confirms, so setting it after show() still happens
        // before onSure runs.
        postion = pos;
    }

    @Override
    public void onChageName(DeviceListBean.ObjBean.DevicesBean daata, int pos) {
        myChangeDialogUtils.show();
        postion = pos;
    }

    @Override
    public void onSure() {
        // The sn and description are read before the remove, because removing shifts later items
        // down and postion would then point at the next device.
        mPersenter.deliteDevice(postion, preferenceUtil.getWechatid(), listData.get(postion).getSn(), listData.get(postion).getDescription());
        listData.remove(postion);
        deviceListAdapter.notifyDataSetChanged();
        //蓝牙已连接时断开当前连接
        if (customApplication.isConnected()) {
            // The device to disconnect comes from the stored BLE MAC, not from the deleted item,
            // so the current connection is dropped whichever device was deleted.
            BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(preferenceUtil.getBleMac());
            bluetoothDeviceManager.disconnect(remoteDevice);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so each one is
        // dismissed before its reference is cleared.
        if (dilalogUtils.isShowing()) {
            dilalogUtils.dismiss();
        }
        dilalogUtils = null;
        if (myChangeDialogUtils.isShowing()) {
            myChangeDialogUtils.dismiss();
        }
        myChangeDialogUtils = null;
    }

    @Override
    public void onChangeSure(String nickname) {
        // The nickname is written to the local item and redrawn right away; onChangeDeviceSuccess
        // and onChangeDeviceFaild leave it as it is.
        mPersenter.changeDevice(postion, preferenceUtil.getWechatid(), listData.get(postion).getSn(), nickname);
        listData.get(postion).setNickname(nickname);
        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing needs undoing on cancel, because postion is overwritten by the next item click.
     */
    @Override
    public void onChangeCancel() {

    }
}
