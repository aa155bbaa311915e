/*
 * Drives a colour-lamp control screen by reading the lamp's state through the Bluetooth
 * colour-lamp manager. It mirrors that state in the power button, the five effect buttons, the
 * brightness bar and the colour bar, and turns user input on those views into turnOn, turnOff,
 * setEffect and setColor commands. The fields isOpen, mode, brightness and red/green/blue hold the
 * last known lamp state and are written both by the status listener and by the user handlers. Most
 * user handlers first check that the application is ready, showing the not-connected dialog
 * otherwise, and then that the lamp is on, showing a toast otherwise. Setup runs from
 * initViewsAndEvents, and initData runs again when event code 3 arrives.
 */
package com.zenlero.bcat.ui.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager.Effect;
import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;
import com.zenlero.bcat.adapter.ColorSaveRecycleAdapter;
import com.zenlero.bcat.base.BaseLazyFragment;
import com.zenlero.bcat.bean.BluetoothState;
import com.zenlero.bcat.bean.ColorData;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.utils.ToastUtils;
import com.zenlero.bcat.view.BrightView;
import com.zenlero.bcat.view.ColorBarView;
import com.zenlero.bcat.view.ColorPop;
import com.zenlero.bcat.view.NoChooseDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 智能灯
 */
public class LightFragment extends BaseLazyFragment implements ColorSaveRecycleAdapter.OnItemClickListener, ColorBarView.OnColorChangeListener, BrightView.OnBrightChangeListener {


    /**
     * Each effect has an icon and a label that are selected together; only the icons get click
     * handlers, all routed to onViewClicked.
     */
    @BindView(R.id.iv_breathe)
    public ImageView ivBreathe;
    @BindView(R.id.tv_breathe)
    public TextView tvBreathe;
    @BindView(R.id.iv_rhythm)
    public ImageView ivRhythm;
    @BindView(R.id.tv_rhythm)
    public TextView tvRhythm;
    @BindView(R.id.iv_candlelight)
    public ImageView ivCandlelight;
    @BindView(R.id.tv_candlelight)
    public TextView tvCandlelight;
    @BindView(R.id.iv_rainbow)
    public ImageView ivRainbow;
    @BindView(R.id.tv_rainbow)
    public TextView tvRainbow;
    @BindView(R.id.cb)
    public ColorBarView cb;
    @BindView(R.id.rv)
    public RecyclerView rv;
    @BindView(R.id.iv_light_none)
    public ImageView ivLightNone;
    @BindView(R.id.tv_light_none)
    public TextView tvLightNone;
    @BindView(R.id.iv_open)
    public ImageView ivOpen;
    @BindView(R.id.br)
    public BrightView br;


    /**
     * The six preset swatches shown in rv; at most one has its check flag set, and every flag is
     * cleared as soon as the colour bar moves.
     */
    private List<ColorData> colors;
    private ColorSaveRecycleAdapter colorSaveRecycleAdapter;
    /**
     * Floating preview shown beside the colour bar while it is being dragged.
     */
    private ColorPop colorPop;

    /**
     * Last known lamp state, overwritten by each status report and by user actions; it starts as
     * an off lamp at full brightness in Effect.NORMAL.
     */
    private int mode = Effect.NORMAL;
    private int brightness = 255;
    private boolean isOpen = false;
    /**
     * Last colour sent or reported, kept so that a brightness change can resend it; all three
     * channels stay 0 until a status report or a colour pick sets them.
     */
    private int red;
    private int green;
    private int blue;

    //蓝牙
    private BluetoothDeviceColorLampManager bluetoothDeviceColorLampManager;
    /**
     * Created only once, so repeated initData calls do not register a second listener; onDestroy
     * also checks it before unregistering.
     */
    private BluetoothDeviceColorLampManager.OnBluetoothDeviceColorLampStatusChangedListener listener;
    private NoChooseDialog noChooseDialog;


    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_light;
    }

    @Override
    public void initViewsAndEvents() {
        // initRecycle wires the colour and brightness listeners, and initDialog creates
        // noChooseDialog, which every user handler may show.
        initRecycle();
        initDialog();
        initData();
        initPop();
    }

    private void initDialog() {
        // The confirm button posts event code 4 with the value true on the default bus before
        // closing the dialog; this class's own onEventComing ignores code 4.
        noChooseDialog = new NoChooseDialog(getActivity(), R.style.myDialog, R.string.Bluetooth_not_connected, R.string.Please_connect_Bluetooth, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventCenter<Boolean>(4, true));
                noChooseDialog.dismiss();
            }
        });
    }

    private void initPop() {
        colorPop = new ColorPop();
    }

    private void initRecycle() {
        colors = new ArrayList<>();
        colors.add(new ColorData(Color.parseColor("#E02020"), false));
        colors.add(new ColorData(Color.parseColor("#F7B500"), false));
        colors.add(new ColorData(Color.parseColor("#6DD400"), false));
        colors.add(new ColorData(Color.parseColor("#FFFFFF"), false));
        colors.add(new ColorData(Color.parseColor("#A08AEE"), false));
        colors.add(new ColorData(Color.parseColor("#E598DF"), false));

        colorSaveRecycleAdapter = new ColorSaveRecycleAdapter(getContext(), colors);
        //设置布局，以及列表样式。
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        // A grid with one span laid out horizontally gives a single row of swatches that scrolls
        // sideways.
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(colorSaveRecycleAdapter);
        // The fragment itself listens to the swatch list, the colour bar and the brightness bar,
        // so all three callbacks share the stored lamp state.
        colorSaveRecycleAdapter.setOnItemClickListener(this);
        cb.setOnColorChangerListener(this);
        br.setOnBrightChangeListener(this);
    }

    private void initData() {
        //判断app是否准备就绪
        if (!CustomApplication.getInstance().isReady()) {
            // While the app is not ready, the manager and listener stay unset; event code 3 calls
            // this method again later.
            return;
        }
        //获取蓝牙管理类对象，如果为空，返回
        bluetoothDeviceColorLampManager = CustomApplication.getInstance().getmBluetoothDeviceColorLampManager();
        if (bluetoothDeviceColorLampManager == null) return;
        // Requests the lamp's status on every call, even when the listener already exists, so a
        // re-run of this method refreshes the screen.
        bluetoothDeviceColorLampManager.getStatus(BluetoothDeviceColorLampManager.StatusType.STATUS);
        if (listener == null) {
            //监听灯炮发过来的状态改变（默认状态更新我们也一块监听处理）
            listener = new BluetoothDeviceColorLampManager.OnBluetoothDeviceColorLampStatusChangedListener() {

                // The longer report, with next-colour values, is ignored; only the seven-argument
                // form updates the screen.
                @Override
                public void onBluetoothDeviceColorLampStatusChanged(int type, boolean open, int newBrightness, int newRed, int newGreen, int newBlue, int newMode, int nextRed, int nextGreen, int nextBlue, int nextBrightness) {

                }

                @Override
                public void onBluetoothDeviceColorLampStatusChanged(int type, boolean open, int newBrightness, int newRed, int newGreen, int newBlue, int newMode) {
                    // The report is stored first so that onLightSwitchchange and setcheck read the
                    // new isOpen and mode.
                    isOpen = open;
                    brightness = newBrightness;
                    mode = newMode;
                    red = newRed;
                    green = newGreen;
                    blue = newBlue;
                    // Brightness is cut to its low eight bits before it reaches the bar, e.g. a
                    // reported -1 shows as 255.
                    br.setBright(getUnsignedByteValue(brightness));
                    onLightSwitchchange();
                    // isSend is false, so the reported mode is not sent back to the lamp; when the
                    // report says off, setcheck only shows the toast and leaves the buttons
                    // cleared by onLightSwitchchange.
                    setcheck(mode, false);
                    // The colour bar follows the reported colour only in a reply to getStatus.
                    if (type == BluetoothDeviceColorLampManager.CommandType.INQUIRY) {
                        cb.setCurrentColor(Color.rgb(newRed, newGreen, newBlue));
                    }
                }
            };
            bluetoothDeviceColorLampManager.setOnBluetoothDeviceColorLampStatusChangedListener(listener);
        }

    }

    @Override
    public void onHiddenChanged() {

    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        // Only codes 2 and 3 are handled; any other code is ignored.
        switch (eventCenter.getEventCode()) {
            case 2:
                //蓝牙状态改变
                BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
                // A null payload is dropped, and states other than 0 and 1 change nothing.
                if (bluetoothState == null) return;
                switch (bluetoothState.getState()) {
                    case 1:
                        //连接成功，隐藏弹出框
                        if (noChooseDialog.isShowing())
                            noChooseDialog.dismiss();
                        break;
                    case 0:
                        //断开连接，清除界面选中状态
                        ivOpen.setSelected(false);
                        ivLightNone.setSelected(false);
                        tvLightNone.setSelected(false);
                        ivBreathe.setSelected(false);
                        tvBreathe.setSelected(false);
                        ivRhythm.setSelected(false);
                        tvRhythm.setSelected(false);
                        ivRainbow.setSelected(false);
                        tvRainbow.setSelected(false);
                        tvCandlelight.setSelected(false);
                        ivCandlelight.setSelected(false);
                        break;
                }
                break;
            case 3:
                //app准备就绪
                initData();
                break;
        }
    }

    @OnClick({R.id.iv_breathe, R.id.iv_rhythm, R.id.iv_candlelight, R.id.iv_rainbow, R.id.iv_light_none, R.id.iv_open})
    public void onViewClicked(View view) {
        // While the app is not ready, every button only shows the not-connected dialog.
        if (!CustomApplication.getInstance().isReady()) {
            noChooseDialog.show();
            return;
        }
        switch (view.getId()) {
            case R.id.iv_breathe:
                // Effect buttons send their command through setcheck with isSend true, and
                // setcheck rejects the click with a toast while the lamp is off.
                setcheck(Effect.BREATH, true);
                break;
            case R.id.iv_rhythm:
                setcheck(Effect.RHYTHM, true);
                break;
            case R.id.iv_candlelight:
                setcheck(Effect.CANDLE, true);
                break;
            case R.id.iv_rainbow:
                setcheck(Effect.RAINBOW, true);
                break;
            case R.id.iv_light_none:
                setcheck(Effect.NORMAL, true);
                break;
            case R.id.iv_open:
                //开关
                isOpen = !ivOpen.isSelected();
                if (bluetoothDeviceColorLampManager == null) return;
                if (!isOpen) {
                    //关闭
                    bluetoothDeviceColorLampManager.turnOff();
                } else {
                    //打开
                    bluetoothDeviceColorLampManager.turnOn();
                    // After turning on, the lamp is asked for its status so that the status
                    // listener can refresh brightness, mode and colour.
                    bluetoothDeviceColorLampManager.getStatus(BluetoothDeviceColorLampManager.StatusType.STATUS);
                }
                // The button is updated right away without waiting for a status report.
                ivOpen.setSelected(isOpen);
                break;
        }
    }


    private void onLightSwitchchange() {
        // Mirrors isOpen on the power button; when off, all ten effect icons and labels are
        // deselected, while turning on leaves them for setcheck to set.
        ivOpen.setSelected(isOpen);
        if (!isOpen) {
            ivLightNone.setSelected(false);
            tvLightNone.setSelected(false);
            ivBreathe.setSelected(false);
            tvBreathe.setSelected(false);
            ivRhythm.setSelected(false);
            tvRhythm.setSelected(false);
            ivRainbow.setSelected(false);
            tvRainbow.setSelected(false);
            tvCandlelight.setSelected(false);
            ivCandlelight.setSelected(false);

        }
    }


    /***
     * 模式
     * @param num
     */
    private void setcheck(int num, boolean isSend) {
        // The off check comes before mode is assigned, so mode keeps its previous value while the
        // lamp is off.
        if (!isOpen) {
            //如果灯没有开，弹提示。
            ToastUtils.showToast(getContext(), R.string.Please_open);
            return;
        }
        // Each case selects one icon-and-label pair and deselects the other four; a value matching
        // no case changes no view but is still stored and sent.
        mode = num;
        switch (num) {
            case Effect.NORMAL:
                //无灯
                ivLightNone.setSelected(true);
                tvLightNone.setSelected(true);
                ivBreathe.setSelected(false);
                tvBreathe.setSelected(false);
                ivRhythm.setSelected(false);
                tvRhythm.setSelected(false);
                ivRainbow.setSelected(false);
                tvRainbow.setSelected(false);
                tvCandlelight.setSelected(false);
                ivCandlelight.setSelected(false);
                break;
            case Effect.BREATH:
                //呼吸
                ivBreathe.setSelected(true);
                tvBreathe.setSelected(true);
                ivLightNone.setSelected(false);
                tvLightNone.setSelected(false);
                ivRhythm.setSelected(false);
                tvRhythm.setSelected(false);
                ivRainbow.setSelected(false);
                tvRainbow.setSelected(false);
                tvCandlelight.setSelected(false);
                ivCandlelight.setSelected(false);
                break;
            case Effect.RHYTHM:
                //节奏
                ivLightNone.setSelected(false);
                tvLightNone.setSelected(false);
                ivBreathe.setSelected(false);
                tvBreathe.setSelected(false);
                ivRhythm.setSelected(true);
                tvRhythm.setSelected(true);
                ivRainbow.setSelected(false);
                tvRainbow.setSelected(false);
                tvCandlelight.setSelected(false);
                ivCandlelight.setSelected(false);
                break;
            case Effect.RAINBOW:
                //多彩
                ivLightNone.setSelected(false);
                tvLightNone.setSelected(false);
                ivBreathe.setSelected(false);
                tvBreathe.setSelected(false);
                ivRhythm.setSelected(false);
                tvRhythm.setSelected(false);
                ivRainbow.setSelected(true);
                tvRainbow.setSelected(true);
                tvCandlelight.setSelected(false);
                ivCandlelight.setSelected(false);
                break;
            case Effect.CANDLE:
                //烛光
                ivLightNone.setSelected(false);
                tvLightNone.setSelected(false);
                ivBreathe.setSelected(false);
                tvBreathe.setSelected(false);
                ivRhythm.setSelected(false);
                tvRhythm.setSelected(false);
                ivRainbow.setSelected(false);
                tvRainbow.setSelected(false);
                tvCandlelight.setSelected(true);
                ivCandlelight.setSelected(true);
                break;
        }
        // The screen updates even without a manager; the command is sent only when a manager
        // exists and the caller asks for it, as user clicks do and status reports do not.
        if (bluetoothDeviceColorLampManager != null) {
            if (isSend) {
                bluetoothDeviceColorLampManager.setEffect(num);
            }

        }
    }


    /***
     * 色盘
     * @param view
     * @param color
     * @param position
     */
    @Override
    public void onItemClick(View view, int color, int position) {
        if (!CustomApplication.getInstance().isReady()) {
            noChooseDialog.show();
            return;
        }
        if (!isOpen) {
            //如果灯没有开，弹提示。
            ToastUtils.showToast(getContext(), R.string.Please_open);
            return;
        }
        // Exactly one swatch ends up checked: all flags are cleared, then the tapped position is
        // set and the adapter redrawn.
        for (int i = 0; i < colors.size(); i++) {
            colors.get(i).setCheck(false);
        }
        colors.get(position).setCheck(true);
        colorSaveRecycleAdapter.refreshListData();
        // The colour bar follows the swatch, and the channels are split out, e.g. swatch #F7B500
        // gives red 247, green 181 and blue 0.
        cb.setCurrentColor(color);
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        // setColor also switches the lamp to Effect.NORMAL before the colour is sent.
        setColor(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 获取无符号8位整数
     *
     * @return
     */
    public int getUnsignedByteValue(int data) {
        // Shifting left by 24 and then unsigned right by 24 keeps only the low byte, e.g. 300
        // becomes 44 and -1 becomes 255.
        return (data << 24) >>> 24;
    }


    private void setColor(int red, int green, int blue) {
        // Sends Effect.NORMAL ahead of the colour, so the two commands reach the manager in that
        // order; setcheck returns early if the lamp is off.
        setcheck(Effect.NORMAL, true);
        //设置色盘颜色
        if (bluetoothDeviceColorLampManager != null) {
            // Brightness comes from the bar's current value, not from the brightness field.
            bluetoothDeviceColorLampManager.setColor(br.getBright255(), red, green, blue);
        }
    }

    /***
     * 色环
     * @param red
     * @param green
     * @param blue
     */
    @Override
    public void onColorChange(int red, int green, int blue) {
        // While the bar is dragged, only the swatch checks are cleared; no command is sent until
        // onColorChangeEnd.
        for (int i = 0; i < colors.size(); i++) {
            colors.get(i).setCheck(false);
        }
        colorSaveRecycleAdapter.refreshListData();
    }

    @Override
    public void onColorChangeEnd(int red, int green, int blue) {
        if (!CustomApplication.getInstance().isReady()) {
            noChooseDialog.show();
            return;
        }
        if (!isOpen) {
            //如果灯没有开，弹提示。
            ToastUtils.showToast(getContext(), R.string.Please_open);
            return;
        }
        // Stored so that a later brightness change resends this colour.
        this.red = red;
        this.green = green;
        this.blue = blue;
        setColor(red, green, blue);
    }

    @Override
    public void onACTION_DOWN(int color, int x) {
        // The preview is placed at touch x relative to the colour bar, follows the finger on move
        // and closes when it lifts.
        colorPop.show(color, cb, x);
    }

    @Override
    public void onACTION_MOVE(int color, int x) {
        colorPop.upDate(cb, color, x);
    }

    @Override
    public void onACTION_UP() {
        colorPop.dissmiss();
    }


    /***
     * 亮度
     * @param bright
     */
    @Override
    public void onBrightChange(int bright, boolean isUser) {

    }

    @Override
    public void onBrightChangeEnd(int bright, boolean isUser) {
        if (!CustomApplication.getInstance().isReady()) {
            noChooseDialog.show();
            return;
        }
        if (!isOpen) {
            //如果灯没有开，弹提示。
            ToastUtils.showToast(getContext(), R.string.Please_open);
            return;
        }
        // Breath, rhythm and rainbow are switched to NORMAL on screen only (isSend false), while
        // CANDLE stays selected.
        if (mode != Effect.NORMAL && mode != Effect.CANDLE) {
            setcheck(Effect.NORMAL, false);
        }
        // The new brightness is sent with the last stored colour; the brightness field is not
        // updated here, so it changes only with the next status report.
        if (bluetoothDeviceColorLampManager != null)
            bluetoothDeviceColorLampManager.setColor(bright, red, green, blue);

    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * 生命周期
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before its reference is dropped, so its window does not outlive
        // the fragment.
        if (noChooseDialog.isShowing())
            noChooseDialog.dismiss();
        noChooseDialog = null;
        // A non-null listener means initData obtained a manager, so the listener can be cleared on
        // that manager.
        if (listener != null) {
            bluetoothDeviceColorLampManager.setOnBluetoothDeviceColorLampStatusChangedListener(null);
        }
    }
}
