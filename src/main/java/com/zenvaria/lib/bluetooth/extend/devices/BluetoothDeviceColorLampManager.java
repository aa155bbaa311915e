/*
 * Singleton that turns colour-lamp operations into byte frames sent through
 * BluetoothDeviceCommandManager, and turns the lamp's replies back into listener callbacks. Each
 * outgoing method builds one frame with buildCommand and sends it at once. Received frames enter
 * through setCommand, and parseCommand branches on arr[0] (CommandType.INQUIRY or FEEDBACK) and
 * then on arr[1] (the subcommand), reading values from fixed byte positions. A reply is matched to
 * its request only by subcommand number, so its listener must be registered before the reply
 * arrives; every listener except the custom-command one is a static field shared by all holders of
 * getInstance. Reported RGB values can be swapped for calibrated ones from two parallel colour
 * tables, and group-member and supported-function replies build up in instance state until the
 * matching query method clears it.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import android.os.Handler;
import android.util.SparseArray;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.commands.ByteUtils;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceGroupSubInfoEntity;
import com.toolkit.android.util.log.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class BluetoothDeviceColorLampManager {

    /**
     * Created eagerly when the class loads. The constructor is private, so getInstance is the only
     * way to reach an instance.
     */
    private static BluetoothDeviceColorLampManager instance = new BluetoothDeviceColorLampManager();
    /**
     * Static, so setColorCalibration called on any reference switches calibration for every status
     * report. It starts enabled.
     */
    private static boolean colorCalibrationEnabled = true;

    /**
     * Reported RGB triples, index-aligned with colorCalibrations: a status frame whose RGB equals
     * colors.get(i) is reported with colorCalibrations.get(i) instead. The constructor fills both
     * lists with 18 entries in the same order, and that is what keeps the indices paired.
     */
    private List<int[]> colors = new ArrayList<int[]>();
    private List<int[]> colorCalibrations = new ArrayList<int[]>();
    /**
     * Function numbers collected from subcommand-20 replies. The list is only ever appended to, so
     * getSupportFunction clears it before each new query.
     */
    private List<Integer> supportFunctions = new ArrayList<Integer>();
    private static OnBluetoothDeviceColorLampGroupSub24GInfoListener group24GInfoListener;
    private static OnBluetoothDeviceColorLampStatusChangedListener statusChangedListener;
    private static OnBluetoothDeviceColorLampGroupControlInfoListener controlInfoListener;
    private static OnBluetoothDeviceColorLampSupportFunctionListener supportFunctionListener;
    private static OnBluetoothDeviceColorLampStatusLightOnListener statusLightOnListener;
    private static OnBluetoothDeviceColorLampAlarmWithLightChangedListener alarmWithLightListener;
    private static OnBluetoothDeviceColorLampRingingAlarmIndexListener ringingAlarmIndexListener;
    private static OnBluetoothDeviceColorLampNightEffectListener nightEffectListener;
    private OnBluetoothDeviceColorLampCustomCommandListener customCommandListener;
    /**
     * Group-member entries from subcommand-15 replies, keyed by their position byte. A repeated
     * position replaces its entry, so size() counts distinct positions.
     * getGroupSubColorLampRF433CurrentInfo clears it.
     */
    private SparseArray<BluetoothDeviceGroupSubInfoEntity> groupSubInfos = new SparseArray<BluetoothDeviceGroupSubInfoEntity>();
    private static OnBluetoothDeviceColorLampAutoInquiryListener autoInquiryListener;
    private static OnBluetoothDeviceColorLampAutoChangedListener autoChangedListener;
    /**
     * List handed to the group-child listener. It is refilled from groupSubInfos each time seven
     * members are present, and the same list object is reused, so a listener that keeps a
     * reference will see later refills.
     */
    private List<BluetoothDeviceGroupSubInfoEntity> groupChildInfos;
    private static OnBluetoothDeviceColorLampSensorChangedListener sensorChangedListener;
    private static OnBluetoothDeviceColorLampGroupChildInfoListener groupChildInfoListener;
    /**
     * Set by any subcommand-13 reply and never reset. While it is false, every getStatus call also
     * sends a brightness-support query.
     */
    private boolean haveReceiveBrightnessValue;
    /**
     * Static result of the last brightness-support reply. requestBrightnessSupport sets it to
     * false before asking, so it reads false until the lamp answers with 1.
     */
    private static boolean supportBrightness;

    /**
     * Fills the two colour lists in matching order, COLOR_1 through COLOR_18 from Color and from
     * ColorCalibration. Adding, removing or reordering an entry in one list but not the other
     * would pair reported colours with the wrong calibration.
     */
    private BluetoothDeviceColorLampManager() {
        colors.add(Color.COLOR_1);
        colors.add(Color.COLOR_2);
        colors.add(Color.COLOR_3);
        colors.add(Color.COLOR_4);
        colors.add(Color.COLOR_5);
        colors.add(Color.COLOR_6);
        colors.add(Color.COLOR_7);
        colors.add(Color.COLOR_8);
        colors.add(Color.COLOR_9);
        colors.add(Color.COLOR_10);
        colors.add(Color.COLOR_11);
        colors.add(Color.COLOR_12);
        colors.add(Color.COLOR_13);
        colors.add(Color.COLOR_14);
        colors.add(Color.COLOR_15);
        colors.add(Color.COLOR_16);
        colors.add(Color.COLOR_17);
        colors.add(Color.COLOR_18);

        colorCalibrations.add(ColorCalibration.COLOR_1);
        colorCalibrations.add(ColorCalibration.COLOR_2);
        colorCalibrations.add(ColorCalibration.COLOR_3);
        colorCalibrations.add(ColorCalibration.COLOR_4);
        colorCalibrations.add(ColorCalibration.COLOR_5);
        colorCalibrations.add(ColorCalibration.COLOR_6);
        colorCalibrations.add(ColorCalibration.COLOR_7);
        colorCalibrations.add(ColorCalibration.COLOR_8);
        colorCalibrations.add(ColorCalibration.COLOR_9);
        colorCalibrations.add(ColorCalibration.COLOR_10);
        colorCalibrations.add(ColorCalibration.COLOR_11);
        colorCalibrations.add(ColorCalibration.COLOR_12);
        colorCalibrations.add(ColorCalibration.COLOR_13);
        colorCalibrations.add(ColorCalibration.COLOR_14);
        colorCalibrations.add(ColorCalibration.COLOR_15);
        colorCalibrations.add(ColorCalibration.COLOR_16);
        colorCalibrations.add(ColorCalibration.COLOR_17);
        colorCalibrations.add(ColorCalibration.COLOR_18);

        groupChildInfos = new ArrayList<BluetoothDeviceGroupSubInfoEntity>();
    }

    /**
     * Packs position numbers 1 to 8 into a byte-sized mask, setting bit (position - 1) for each
     * entry and skipping values outside 1..8. Example: {1, 3} gives 1 + 4 = 5, {8} gives 128, and
     * an empty array gives 0. Entries are added rather than ORed, so a duplicate such as {2, 2}
     * adds 2 twice and gives 4, which is the bit for position 3. Math.pow returns a double, and
     * the compound += narrows the sum back to int.
     */
    private int bitmask(int[] number) {
        int mask = 0;
        for (int i = 0; i < number.length; i++) {
            if (number[i] > 8 || number[i] < 1) {
                continue;
            } else {
                mask += Math.pow(2, number[i] - 1);
            }
        }
        return mask;
    }

    /**
     * Called when the support-function timeout fires, so that callback goes to whichever listener
     * is registered at that moment, which may differ from the one given to getSupportFunction.
     */
    public static OnBluetoothDeviceColorLampSupportFunctionListener getSupportFunctionListener() {
        return supportFunctionListener;
    }

    /**
     * Formats six consecutive bytes starting at offset as colon-separated text, passing each byte
     * through ByteUtils.toHexString and adding no colon after the last one. The caller must make
     * sure offset + 6 does not exceed the array length; offset is 2 for feedback subcommand 19 and
     * 3 for subcommand 17.
     */
    private String macAddress(byte[] byteArr, int offset) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            sb.append(ByteUtils.toHexString(byteArr[i + offset]));
            if (i != 5) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    /**
     * Decodes one received frame. Each branch checks the length its layout needs and then either
     * calls a listener or logs. Frames whose type or subcommand matches no case are not decoded,
     * but the custom-command listener still receives them after the switch. arr[0] and arr[1] are
     * read before any length check.
     */
    private void parseCommand(byte[] arr) {
        switch (arr[0]) {
            case CommandType.INQUIRY:
                switch (arr[1]) {
                    // Query subcommand 3 is a 12-byte reply. arr[2] is 1 for on or 2 for off,
                    // arr[3] is the effect, arr[4..6] is the RGB, arr[7] is the brightness, and
                    // arr[8..11] fill the speed and old-colour slots of the 11-argument callback.
                    // Any other length is dropped without a log.
                    case 3:
                        if (arr.length != 12) {
                            break;
                        }
                        if (statusChangedListener != null) {
                            // Only 1 and 2 are valid power states. Any other value logs and skips
                            // the callback; otherwise open is reported as arr[2] == 1.
                            if (arr[2] != 1 && arr[2] != 2) {
                                LogUtils.log("command", "无效命令");
                            } else {
                                // Calibration lookup. The reported RGB is compared with each
                                // colors entry, and the first exact match is reported using
                                // colorCalibrations at the same index. Example: a reported
                                // 0x00,0x00,0xFF equals Color.COLOR_1, so the listener receives
                                // 0x00,0x00,0xDC from ColorCalibration.COLOR_1. If calibration is
                                // off or no entry matches, isOpenCalibration stays false and the
                                // raw values go out below, so each valid frame produces exactly
                                // one callback.
                                if (colors != null && colors.size() > 0) {
                                    boolean isOpenCalibration = false;
                                    if (colorCalibrationEnabled) {
                                        for (int i = 0; i < colors.size(); i++) {
                                            int[] color = colors.get(i);
                                            // The bytes are read unsigned because Java bytes are
                                            // signed: a wire value of 0xFF is -1 as a byte and
                                            // would never equal the 255 stored in the tables.
                                            int red = ByteUtils.toUnsignedInt(arr[4]);
                                            int green = ByteUtils.toUnsignedInt(arr[5]);
                                            int blue = ByteUtils.toUnsignedInt(arr[6]);
                                            if (red == color[0] && green == color[1] && blue == color[2]) {
                                                isOpenCalibration = true;
                                                statusChangedListener.onBluetoothDeviceColorLampStatusChanged(
                                                        CommandType.INQUIRY,
                                                        arr[2] == 1,
                                                        ByteUtils.toUnsignedInt(arr[3]),
                                                        colorCalibrations.get(i)[0], colorCalibrations.get(i)[1], colorCalibrations.get(i)[2],
                                                        arr[7], arr[8], arr[9], arr[10], arr[11]);
                                                // Stops at the first match, so two identical table
                                                // entries cannot cause two reports.
                                                break;
                                            }
                                        }
                                    }
                                    if (!isOpenCalibration) {
                                        statusChangedListener.onBluetoothDeviceColorLampStatusChanged(
                                                CommandType.INQUIRY,
                                                arr[2] == 1,
                                                ByteUtils.toUnsignedInt(arr[3]), ByteUtils.toUnsignedInt(arr[4]), ByteUtils.toUnsignedInt(arr[5]), ByteUtils.toUnsignedInt(arr[6]),
                                                arr[7], arr[8], arr[9], arr[10], arr[11]);
                                    }
                                }
                            }
                        }
                        break;
                    // Query subcommand 2 is an 8-byte reply with the same layout as subcommand 3
                    // up to arr[7], the brightness, but with no speed or old colour, so it uses
                    // the 7-argument callback. Unlike subcommand 3, a length mismatch is logged.
                    case 2:
                        if (arr.length != 8) {
                            LogUtils.log("command", "无效的反馈状态命令");
                            break;
                        }
                        if (statusChangedListener != null) {
                            // && binds tighter than ||, so the frame is rejected when the power
                            // byte is neither 1 nor 2, or when the brightness byte is above 100.
                            // Here arr[7] is compared as a signed byte.
                            if (arr[2] != 1 && arr[2] != 2 || arr[7] > 100) {
                                LogUtils.log("colorlamp", "无效命令");
                            } else {
                                if (colors != null && colors.size() > 0) {
                                    boolean isOpenCalibration = false;
                                    if (colorCalibrationEnabled) {
                                        for (int i = 0; i < colors.size(); i++) {
                                            int[] color = colors.get(i);
                                            int red = ByteUtils.toUnsignedInt(arr[4]);
                                            int green = ByteUtils.toUnsignedInt(arr[5]);
                                            int blue = ByteUtils.toUnsignedInt(arr[6]);
                                            if (red == color[0] && green == color[1] && blue == color[2]) {
                                                isOpenCalibration = true;
                                                // Although this is subcommand 2, the report is
                                                // tagged CommandType.INQUIRY, like subcommand 3. The
                                                // feedback branch tags its reports FEEDBACK, which
                                                // lets a listener tell a queried state from a change
                                                // the lamp pushed.
                                                statusChangedListener.onBluetoothDeviceColorLampStatusChanged(
                                                        CommandType.INQUIRY,
                                                        arr[2] == 1,
                                                        ByteUtils.toUnsignedInt(arr[3]), colorCalibrations.get(i)[0], colorCalibrations.get(i)[1], colorCalibrations.get(i)[2],
                                                        arr[7]);
                                                break;
                                            }
                                        }
                                    }
                                    if (!isOpenCalibration) {
                                        statusChangedListener.onBluetoothDeviceColorLampStatusChanged(
                                                CommandType.INQUIRY,
                                                arr[2] == 1,
                                                ByteUtils.toUnsignedInt(arr[3]), ByteUtils.toUnsignedInt(arr[4]), ByteUtils.toUnsignedInt(arr[5]), ByteUtils.toUnsignedInt(arr[6]),
                                                arr[7]);
                                    }
                                }
                            }
                        }
                        break;
                    // Subcommand 4 (auto-schedule reply) has two layouts, told apart by length. An
                    // 8-byte frame gives the function, the open flag, and the start and end hour
                    // and minute. A 9-byte frame gives the function, the open flag, the start hour
                    // and minute, a repeat flag (arr[6] == 1), a type and a time. Any other length
                    // is logged; with no listener set, the frame is ignored before its length is
                    // checked.
                    case 4:
                        if (autoInquiryListener == null) {
                            break;
                        }
                        if (arr.length == 8) {
                            autoInquiryListener.onBluetoothDeviceColorLampAutoInquiry(arr[2], arr[3] == 1, arr[4], arr[5], arr[6], arr[7]);
                            break;
                        }
                        if (arr.length == 9) {
                            autoInquiryListener.onBluetoothDeviceColorLampAutoInquiry(arr[2], arr[3] == 1, arr[4], arr[5],
                                    arr[6] == 1, arr[7], arr[8]);
                            break;
                        }
                        reportInvalidCommand();
                        break;
                    // Subcommand 8: arr[2] picks the sensor (Sensor.VIBRATION or Sensor.LIGHT) and
                    // arr[3] is 1 for true or 2 for false. Any other sensor or state value, or a
                    // length other than 4, gives no callback and no log.
                    case 8:
                        if (sensorChangedListener == null) {
                            break;
                        }
                        if (arr.length != 4) {
                            break;
                        }
                        if (arr[2] == BluetoothDeviceColorLampManager.Sensor.VIBRATION) {
                            if (arr[3] == 1) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorVibrationChanged(true);
                            } else if (arr[3] == 2) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorVibrationChanged(false);
                            }
                        } else if (arr[2] == BluetoothDeviceColorLampManager.Sensor.LIGHT) {
                            if (arr[3] == 1) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorLightChanged(true);
                            } else if (arr[3] == 2) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorLightChanged(false);
                            }
                        }
                        break;
                    // Query subcommand 9 is a 10-byte alarm reply, reported with function 1
                    // (feedback uses 2). The values are index arr[2], week arr[3], hour and minute
                    // from arr[4..5] read unsigned, open as arr[6] == 1, and three more unsigned
                    // bytes in the lightOnBrightness, redOrWhite and green slots. The same frame
                    // then goes to reportLightOn, which dispatches only 7-byte frames.
                    case 9:
                        if (alarmWithLightListener != null && arr.length == 10) {
                            alarmWithLightListener.onBluetoothDeviceColorLampAlarmWithLightChanged(1, arr[2], arr[3], ByteUtils.toUnsignedInt(arr[4]), ByteUtils.toUnsignedInt(arr[5]),
                                    arr[6] == 1, ByteUtils.toUnsignedInt(arr[7]), ByteUtils.toUnsignedInt(arr[8]), ByteUtils.toUnsignedInt(arr[9]));
                        }
                        reportLightOn(arr);
                        break;
                    // Subcommand 11 is the light-on setting, decoded by reportLightOn.
                    case 11:
                        reportLightOn(arr);
                        break;
                    // Subcommand 20: every byte from index 2 onward that equals 1 adds (its index
                    // - 1) to supportFunctions, so index 2 maps to 1 and index 7 to 6. On a 7-byte
                    // frame that gives numbers 1 to 6, the range FunctionSupport defines. Example:
                    // payload bytes 1,0,1,0,0,1 after the two header bytes give [1, 3, 6]. Fewer
                    // than 7 bytes is logged as invalid.
                    case 20:
                        if (supportFunctionListener == null) {
                            break;
                        }
                        if (arr.length < 7) {
                            reportInvalidCommand();
                            break;
                        }
                        for (int i = 2; i < arr.length; i++) {
                            if (arr[i] == 1) {
                                // The list is appended to, so a second reply arriving before
                                // getSupportFunction clears it adds its numbers again.
                                supportFunctions.add(i - 1);
                            }
                        }
                        supportFunctionListener.onBluetoothDeviceColorLampSupportFunctionStatus(supportFunctions);
                        break;
                    // Subcommand 100 is a 3-byte reply whose arr[2] is passed to the ringing-alarm
                    // listener as the index. Other lengths are logged.
                    case 100:
                        if (ringingAlarmIndexListener == null) {
                            break;
                        }
                        if (arr.length != 3) {
                            reportInvalidCommand();
                            break;
                        }
                        ringingAlarmIndexListener.onBluetoothDeviceColorLampRingingAlarmIndex(arr[2]);
                        break;
                    // Subcommand 14: the night effect is reported as on when arr[2] is 1 and as
                    // off for any other value.
                    case 14:
                        if (nightEffectListener == null) {
                            break;
                        }
                        nightEffectListener.onBluetoothDeviceColorLampNightEffectListener(arr[2] == 1);
                        break;
                    // Subcommand 15 carries one group member per frame: arr[2] is its position,
                    // arr[3] == 1 is a flag, and the bytes from index 4 are its name, decoded with
                    // the platform default charset. Entries are stored by position, and the
                    // listener fires only when exactly seven distinct positions are stored. The
                    // list is then rebuilt in ascending position order, because
                    // SparseArray.valueAt walks its keys in sorted order.
                    case 15:
                        if (groupChildInfoListener == null) {
                            break;
                        }
                        if (arr.length < 4) {
                            reportInvalidCommand();
                            break;
                        }
                        String name = new String(arr, 4, arr.length - 4);
                        BluetoothDeviceGroupSubInfoEntity entity = new BluetoothDeviceGroupSubInfoEntity(arr[2], arr[3] == 1, name);
                        groupSubInfos.put(arr[2], entity);
                        // Example: replies for positions 1 to 7 arrive in any order, and the
                        // seventh new position triggers the report. A repeat of a stored position
                        // keeps the size at seven and reports again. An eighth distinct position
                        // raises the size to eight, which stops further reports until the store is
                        // cleared.
                        if (groupSubInfos.size() == GroupSubColorLampNumber.GROUP_SEVEN) {
                            groupChildInfos.clear();
                            for (int i = 0; i < GroupSubColorLampNumber.GROUP_SEVEN; i++) {
                                groupChildInfos.add(groupSubInfos.valueAt(i));
                            }
                            groupChildInfoListener.onBluetoothDeviceColorLampGroupChildInfoListener(groupChildInfos);
                        }
                        break;
                    // Subcommand 16: arr[2] is the function and arr[4] is a member bitmask that
                    // positionsOf expands to position numbers, so 0x05 becomes {1, 3}. Frames
                    // shorter than 5 bytes are dropped without a log; when no listener is
                    // registered, the frame is logged as invalid.
                    case 16:
                        if (arr.length < 5) {
                            break;
                        }
                        if (controlInfoListener == null) {
                            reportInvalidCommand();
                            break;
                        }
                        controlInfoListener.onBluetoothDeviceColorLampGroupInfoListener(arr[2], positionsOf(arr[4]));
                        break;
                    // Subcommands 17 and 18 use the same decoders as the feedback branch below.
                    case 17:
                        parseGroup24GConnect(arr);
                        break;
                    case 18:
                        parseGroup24GInfo(arr);
                        break;
                    // Subcommand 13: brightness is reported as supported only when arr[2] is 1.
                    // Recording that a reply arrived stops getStatus from sending more brightness
                    // queries.
                    case 13:
                        if (arr[2] == 1) {
                            supportBrightness = true;
                        } else {
                            supportBrightness = false;
                        }
                        haveReceiveBrightnessValue = true;

                        break;
                }
                break;
            // In the feedback branch, the status cases tag their reports CommandType.FEEDBACK.
            case CommandType.FEEDBACK:
                switch (arr[1]) {
                    // Feedback subcommand 1 uses the 8-byte layout of query subcommand 2. Here the
                    // brightness byte is read unsigned, so any byte from 0x80 to 0xFF is rejected
                    // as above 127.
                    case 1:
                        if (arr.length != 8) {
                            break;
                        }
                        if (statusChangedListener != null) {
                            if (arr[2] != 1 && arr[2] != 2 || ByteUtils.toUnsignedInt(arr[7]) > 127) {
                                LogUtils.log("colorlamp", "无效命令");
                            } else {
                                if (colors != null && colors.size() > 0) {
                                    boolean isOpenCalibration = false;
                                    if (colorCalibrationEnabled) {
                                        for (int i = 0; i < colors.size(); i++) {
                                            int[] color = colors.get(i);
                                            int red = ByteUtils.toUnsignedInt(arr[4]);
                                            int green = ByteUtils.toUnsignedInt(arr[5]);
                                            int blue = ByteUtils.toUnsignedInt(arr[6]);
                                            if (red == color[0] && green == color[1] && blue == color[2]) {
                                                isOpenCalibration = true;
                                                statusChangedListener.onBluetoothDeviceColorLampStatusChanged(
                                                        CommandType.FEEDBACK,
                                                        arr[2] == 1,
                                                        ByteUtils.toUnsignedInt(arr[3]), colorCalibrations.get(i)[0], colorCalibrations.get(i)[1], colorCalibrations.get(i)[2],
                                                        arr[7]);
                                                break;
                                            }
                                        }
                                    }
                                    if (!isOpenCalibration) {
                                        statusChangedListener.onBluetoothDeviceColorLampStatusChanged(
                                                CommandType.FEEDBACK,
                                                arr[2] == 1,
                                                ByteUtils.toUnsignedInt(arr[3]), ByteUtils.toUnsignedInt(arr[4]), ByteUtils.toUnsignedInt(arr[5]), ByteUtils.toUnsignedInt(arr[6]),
                                                arr[7]);
                                    }
                                }
                            }
                        }
                        break;

                    // Feedback subcommand 2 uses the 12-byte layout of query subcommand 3,
                    // including the speed and old colour.
                    case 2:
                        if (arr.length != 12) {
                            break;
                        }
                        if (statusChangedListener != null) {
                            if (arr[2] != 1 && arr[2] != 2) {
                                LogUtils.log("colorlamp", "无效命令");
                            } else {
                                if (colors != null && colors.size() > 0) {
                                    boolean isOpenCalibration = false;
                                    if (colorCalibrationEnabled) {
                                        for (int i = 0; i < colors.size(); i++) {
                                            int[] color = colors.get(i);
                                            int red = ByteUtils.toUnsignedInt(arr[4]);
                                            int green = ByteUtils.toUnsignedInt(arr[5]);
                                            int blue = ByteUtils.toUnsignedInt(arr[6]);
                                            if (red == color[0] && green == color[1] && blue == color[2]) {
                                                isOpenCalibration = true;
                                                statusChangedListener.onBluetoothDeviceColorLampStatusChanged(
                                                        CommandType.FEEDBACK,
                                                        arr[2] == 1,
                                                        ByteUtils.toUnsignedInt(arr[3]), colorCalibrations.get(i)[0], colorCalibrations.get(i)[1], colorCalibrations.get(i)[2],
                                                        arr[7], arr[8], arr[9], arr[10], arr[11]);
                                                break;
                                            }
                                        }
                                    }
                                    if (!isOpenCalibration) {
                                        statusChangedListener.onBluetoothDeviceColorLampStatusChanged(
                                                CommandType.FEEDBACK,
                                                arr[2] == 1,
                                                ByteUtils.toUnsignedInt(arr[3]), ByteUtils.toUnsignedInt(arr[4]), ByteUtils.toUnsignedInt(arr[5]), ByteUtils.toUnsignedInt(arr[6]),
                                                arr[7], arr[8], arr[9], arr[10], arr[11]);
                                    }
                                }
                            }
                        }
                        break;
                    // Feedback subcommand 3: a 9-byte frame gives an open flag, a start hour, a
                    // second flag and four more values for the 7-argument callback. A 7-byte frame
                    // gives the 5-argument callback. Any other length is logged.
                    case 3:
                        if (autoChangedListener != null) {
                            if (arr.length == 9) {
                                autoChangedListener.onBluetoothDeviceColorLampAutoChanged(arr[2] == 1, arr[3],
                                        arr[4] == 1, arr[5], arr[6], arr[7], arr[8]);
                            } else if (arr.length != 7) {
                                LogUtils.log("colorlamp", "无效命令");
                            } else {
                                autoChangedListener.onBluetoothDeviceColorLampAutoChanged(arr[2] == 1, arr[3], arr[4] == 1, arr[5], arr[6]);
                            }
                        }
                        break;
                    case 8:
                        if (sensorChangedListener == null) {
                            break;
                        }
                        if (arr.length != 4) {
                            break;
                        }
                        if (arr[2] == BluetoothDeviceColorLampManager.Sensor.VIBRATION) {
                            if (arr[3] == 1) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorVibrationChanged(true);
                            } else if (arr[3] == 2) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorVibrationChanged(false);
                            }
                        } else if (arr[2] == BluetoothDeviceColorLampManager.Sensor.LIGHT) {
                            if (arr[3] == 1) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorLightChanged(true);
                            } else if (arr[3] == 2) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorLightChanged(false);
                            }
                        }
                        break;
                    // Feedback subcommand 9 has the same 10-byte alarm layout as the query reply,
                    // but it reports function 2 and does not call reportLightOn.
                    case 9:
                        if (arr.length != 10) {
                            break;
                        }
                        if (alarmWithLightListener != null) {
                            alarmWithLightListener.onBluetoothDeviceColorLampAlarmWithLightChanged(2, arr[2], arr[3], ByteUtils.toUnsignedInt(arr[4]), ByteUtils.toUnsignedInt(arr[5]),
                                    arr[6] == 1, ByteUtils.toUnsignedInt(arr[7]), ByteUtils.toUnsignedInt(arr[8]), ByteUtils.toUnsignedInt(arr[9]));
                        }
                        break;
                    case 11:
                        reportLightOn(arr);
                        break;
                    case 14:
                        if (nightEffectListener == null) {
                            break;
                        }
                        nightEffectListener.onBluetoothDeviceColorLampNightEffectListener(arr[2] == 1);
                        break;
                    case 17:
                        parseGroup24GConnect(arr);
                        break;
                    case 18:
                        parseGroup24GInfo(arr);
                        break;
                    // Feedback subcommand 19 carries a MAC in arr[2..7], a result byte in arr[8],
                    // and a name from index 9 decoded with the default charset. A frame shorter
                    // than 9 bytes gives a negative array size, which throws
                    // NegativeArraySizeException.
                    case 19:
                        if (group24GInfoListener != null) {
                            byte[] data = new byte[arr.length - 9];
                            System.arraycopy(arr, 9, data, 0, arr.length - 9);
                            String mac = macAddress(arr, 2);
                            group24GInfoListener.onBlueoothDeviceColorLampGroup24GName(mac, arr[8], new String(data));
                        }
                        break;
                }
                break;
        }
        // Runs after the switch for every frame that got through it, whether or not a case
        // matched. A custom listener therefore sees the raw bytes of recognised and unrecognised
        // frames alike.
        if (customCommandListener != null) {
            customCommandListener.onBluetoothDeviceColorLampCustomCommand(arr);
        }
    }

    /**
     * Builds the subcommand-19 payload. Bytes 0..5 are the MAC parts parsed as base 16, byte 6 is
     * the type, and the name's bytes in the platform default charset start at index 7. Example:
     * "01:02:03:04:05:06" with type 1 and name "A" gives 01 02 03 04 05 06 01 41. With fewer than
     * six parts, the remaining MAC bytes stay zero; a part that is not hex makes Integer.parseInt
     * throw NumberFormatException.
     */
    private byte[] buildUpdateCommand(String[] mac, int type, String name) {
        byte[] bytes = new byte[7 + name.getBytes().length];
        for (int i = 0; i < mac.length; i++) {
            bytes[i] = (byte) Integer.parseInt(mac[i], 16);
        }
        bytes[6] = (byte) type;
        System.arraycopy(name.getBytes(), 0, bytes, 7, name.getBytes().length);
        return bytes;
    }

    /**
     * Reverse of bitmask: returns the 1-based positions of the set bits in the unsigned byte,
     * lowest first. Integer.toBinaryString has no leading zeros, so the string is walked from its
     * last character (bit 0) back to its first, with position counting up from 1. Example: 0x05 is
     * "101" and gives {1, 3}; 0x80 read unsigned is 128, "10000000", and gives {8}; 0 gives an
     * empty array.
     */
    private int[] positionsOf(byte b) {
        int[] group = new int[8];
        String s = Integer.toBinaryString(ByteUtils.toUnsignedInt(b));
        int count = 0;
        int position = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            position++;
            String string = String.valueOf(s.charAt(i));
            if ("1".equals(string)) {
                group[count] = position;
                count++;
            }
        }

        // group is filled from the front, so its first count slots hold the positions and the rest
        // are zero. This copy packs them into an array of exactly count entries.
        int[] possition = new int[count];
        int index = 0;
        for (int i = 0; i < 8; i++) {
            if (group[i] != 0) {
                possition[index] = group[i];
                index++;
            }
        }
        return possition;
    }

    /**
     * Packs positions the same way as bitmask. It serves the methods with 24G in their names, and
     * bitmask serves the RF433 ones.
     */
    private int bitmaskFromPositions(int[] number) {
        int mask = 0;
        for (int i = 0; i < number.length; i++) {
            if (number[i] > 8 || number[i] < 1) {
                continue;
            } else {
                mask += Math.pow(2, number[i] - 1);
            }
        }
        return mask;
    }

    /**
     * Sends query subcommand 13 after clearing supportBrightness, so isSupportBrightness reads
     * false until the reply case sets it.
     */
    private void requestBrightnessSupport() {
        supportBrightness = false;
        byte[] command = BluetoothDeviceCommandManager.buildCommand(CommandType.INQUIRY, 2, 13);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Decodes subcommand 18, which is the same for query and feedback. The frame must be exactly 6
     * bytes: arr[2] is the function, arr[3] a result value, and arr[5] a member bitmask expanded
     * through positionsOf. A wrong length is logged even when no listener is set.
     */
    private void parseGroup24GInfo(byte[] arr) {
        if (arr.length != 6) {
            reportInvalidCommand();
            return;
        }
        if (group24GInfoListener != null) {
            group24GInfoListener.onBluetoothDeviceColorLampGroup24GInfo(arr[2], arr[3], positionsOf(arr[5]));
        }
    }

    /**
     * Blocks the calling thread for 30 ms. getStatus uses it to leave a gap between its status
     * query and the brightness query that follows. An interrupt prints the stack trace and ends
     * the wait early.
     */
    private static void sleepBriefly() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes subcommand 17, which needs at least 10 bytes: arr[2] is the function, arr[3..8] a
     * MAC formatted by macAddress, arr[9] an info byte, and any later bytes a name in the default
     * charset. A frame of exactly 10 bytes gives an empty name.
     */
    private void parseGroup24GConnect(byte[] arr) {
        if (arr.length < 10) {
            reportInvalidCommand();
            return;
        }
        if (group24GInfoListener != null) {
            byte[] data = new byte[arr.length - 10];
            System.arraycopy(arr, 10, data, 0, arr.length - 10);
            group24GInfoListener.onBluetoothDeviceColorLampGroup24GConnectChanged(arr[2], macAddress(arr, 3),
                    arr[9], new String(data));
        }
    }

    /**
     * Shared log line for malformed frames, written under the "command" tag.
     */
    private void reportInvalidCommand() {
        LogUtils.log("command", "无效命令");
    }

    /**
     * Decodes a 7-byte light-on frame whose arr[2] is the LightOnType. WHITELAMP and COLORLAMP are
     * reported with the type alone. WHITELAMP_CUSTOM adds two unsigned values (arr[3], arr[4]) and
     * COLORLAMP_CUSTOM adds four (arr[3..6]), passed through the varargs callback. Any other type
     * byte is ignored. When a listener is set, a wrong length logs a warning.
     */
    private void reportLightOn(byte[] arr) {
        if (statusLightOnListener != null) {
            if (arr.length != 7) {
                LogUtils.warn("command", "无效命令");
            } else {
                switch (arr[2]) {
                    case LightOnType.WHITELAMP:
                    case LightOnType.COLORLAMP:
                        statusLightOnListener.onBluetoothDeviceColorLampStatusLightOnListener(arr[2]);
                        break;
                    case LightOnType.WHITELAMP_CUSTOM:
                        statusLightOnListener.onBluetoothDeviceColorLampStatusLightOnListener(arr[2],
                                ByteUtils.toUnsignedInt(arr[3]), ByteUtils.toUnsignedInt(arr[4]));
                        break;
                    case LightOnType.COLORLAMP_CUSTOM:
                        statusLightOnListener.onBluetoothDeviceColorLampStatusLightOnListener(arr[2],
                                ByteUtils.toUnsignedInt(arr[3]), ByteUtils.toUnsignedInt(arr[4]), ByteUtils.toUnsignedInt(arr[5]), ByteUtils.toUnsignedInt(arr[6]));
                        break;
                }
            }
        }
    }

    /**
     * Returns the shared instance. The static field is set when the class loads, so the null
     * branch runs only if the field has been cleared.
     */
    public static BluetoothDeviceColorLampManager getInstance() {
        if (BluetoothDeviceColorLampManager.instance == null) {
            BluetoothDeviceColorLampManager.instance = new BluetoothDeviceColorLampManager();
        }
        return BluetoothDeviceColorLampManager.instance;
    }

    /**
     * Sends group subcommand 15 with function GROUP_DESTRIBUTION, the position, a 0 and the name
     * in UTF-8. A null or empty name returns without sending anything. Every Java runtime must
     * support UTF-8, so the catch is not expected to run.
     */
    public void addGroupSubColorLampRF433(int position, String name) {
        if (name == null || name.length() <= 0) {
            return;
        }
        try {
            int function = GroupFunctionType.GROUP_DESTRIBUTION;
            byte[] command = BluetoothDeviceCommandManager
                    .buildCommand(2, 3, 15, function, position, 0, name.getBytes("UTF-8"));
            BluetoothDeviceCommandManager.sendCommand(command);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same frame layout as the delete and reset commands: subcommand 15, the function
     * code, then position 0 and a trailing 0.
     */
    public void deleteAllGroupSubColorLampRF433() {
        int function = GroupFunctionType.GROUP_DELETE_ALL;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 15, function, 0, 0);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void deleteGroupSubColorLampRF433(int position) {
        int function = GroupFunctionType.GROUP_DELETE;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 15, function, position, 0);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * The three auto-schedule queries differ only in the AutoType sent after subcommand 4. Each
     * reply comes back through the auto-inquiry listener, which must be set beforehand.
     */
    public void getAutoAlarmTime() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 4, AutoType.AUTO_ALARM);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void getAutoLightTime() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 4, AutoType.AUTO_LIGHT);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void getAutoMusicTime() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 4, AutoType.AUTO_MUSIC);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Stores the listener in the static field before sending, so the subcommand-16 reply can find
     * it. The listener stays registered for later replies as well.
     */
    public void getGroupControlColorLampRF433CurrentInfo(OnBluetoothDeviceColorLampGroupControlInfoListener listener) {
        BluetoothDeviceColorLampManager.controlInfoListener = listener;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 16);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * The reply is decoded by parseGroup24GConnect and reported through group24GInfoListener.
     */
    public void getGroupSubColorLamp24GConnection() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 17);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * The reply is decoded by parseGroup24GInfo, the same path feedback subcommand 18 takes.
     */
    public void getGroupSubColorLamp24GCurrentInfo() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 18);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void getGroupSubColorLamp24GOfA2DP() {
    }

    /**
     * Registers the listener and empties both member stores before sending query 15, so the
     * seven-member count in parseCommand starts from zero for this round.
     */
    public void getGroupSubColorLampRF433CurrentInfo(OnBluetoothDeviceColorLampGroupChildInfoListener listener) {
        groupChildInfoListener = listener;
        groupChildInfos.clear();
        groupSubInfos.clear();
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 15);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Registers the listener before sending query 100 with a trailing 0, so the 3-byte reply can
     * be dispatched.
     */
    public void getRingingAlarmIndex(OnBluetoothDeviceColorLampRingingAlarmIndexListener listener) {
        ringingAlarmIndexListener = listener;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 100, 0);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Queries one Sensor type with a trailing 0. The reply goes to sensorChangedListener in either
     * branch.
     */
    public void getSensorStatus(int type) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 8, type, 0);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends the status query that matches type: STATUS asks for subcommand 2, whose reply
     * parseCommand expects to be 8 bytes, and STATUS_WITH_EFFECT_SPEED asks for subcommand 3,
     * expected to be 12 bytes. Any other type sends nothing. Until a brightness reply has arrived,
     * the method then sleeps 30 ms on the calling thread and sends the brightness-support query,
     * so early calls also fill in isSupportBrightness.
     */
    public void getStatus(int type) {
        switch (type) {
            case StatusType.STATUS:
                byte[] status = BluetoothDeviceCommandManager
                        .buildCommand(CommandType.INQUIRY, 2, 2, 0, 0, 0, 0, 0, 0);
                BluetoothDeviceCommandManager.sendCommand(status);
                break;
            case StatusType.STATUS_WITH_EFFECT_SPEED:
                byte[] status2 = BluetoothDeviceCommandManager
                        .buildCommand(CommandType.INQUIRY, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                BluetoothDeviceCommandManager.sendCommand(status2);
                break;
        }

        if (!haveReceiveBrightnessValue) {
            sleepBriefly();
            requestBrightnessSupport();
        }
    }

    /**
     * The subcommand-9 reply is passed to the alarm listener with function 1, and the same frame
     * is also passed to reportLightOn.
     */
    public void getStatusAlarmWithLight(int index) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 9, index, 0, 0, 0, 0, 0, 0, 0);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * The reply is decoded by reportLightOn and goes to statusLightOnListener.
     */
    public void getStatusLightOn() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 11);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void getStatusNightEffect() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 14);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Clears the function list and registers the listener before sending query 20. It then posts
     * onBluetoothDeviceColorLampTimeOut to run 2000 ms later whether or not a reply arrives, so a
     * listener whose reply comes in time still receives the timeout afterwards. The no-argument
     * Handler binds to the calling thread's Looper, so the method must be called from a thread
     * that has one, such as the main thread.
     */
    public void getSupportFunction(OnBluetoothDeviceColorLampSupportFunctionListener listener) {
        supportFunctions.clear();
        supportFunctionListener = listener;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(CommandType.INQUIRY, 2, 20);
        BluetoothDeviceCommandManager.sendCommand(command);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFunctionListener().onBluetoothDeviceColorLampTimeOut();
            }
        }, 2000);
    }

    /**
     * Reflects only the last subcommand-13 reply. It is false before any reply and after each
     * requestBrightnessSupport.
     */
    public boolean isSupportBrightness() {
        return supportBrightness;
    }

    /**
     * Sends subcommand 7 with value 1.
     */
    public void powerOff() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 7, 1);
        BluetoothDeviceCommandManager.sendCommand(command);
    }


    /**
     * Same layout as the delete-all command, but with function GROUP_RESET.
     */
    public void resetAllGroupSubColorLampsRF433() {
        int function = GroupFunctionType.GROUP_RESET;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 15, function, 0, 0);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Alarm frame: subcommand 9 with the index, a light kind of 2 (setAlarmWithCommonLight sends
     * 1), week, hour, 1 for open or 2 for closed, and then the RGB values. This is the layout the
     * subcommand-9 replies are decoded from.
     */
    public void setAlarmWithColorLight(int index, int week, int hour, boolean open, int red, int green, int blue) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 9, index, 2, week, hour, open ? 1 : 2, red, green, blue);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setAlarmWithCommonLight(int index, int week, int hour, boolean open) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 9, index, 1, week, hour, open ? 1 : 2, 0, 0, 0);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends subcommand 6 with AutoType.AUTO_ALARM, 1 for open or 2 for closed, and a single hour
     * and minute. setAutoLight and setAutoMusic send a start time and an end time instead.
     */
    public void setAutoAlarm(boolean open, int hour, int min) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 6, AutoType.AUTO_ALARM, open ? 1 : 2, hour, min);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setAutoLight(boolean open, int startHour, int startMin, int endHour, int endMin) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 6, AutoType.AUTO_LIGHT, open ? 1 : 2, startHour, startMin, endHour, endMin);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setAutoMusic(boolean open, int startHour, int startMin, int endHour, int endMin) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 6, AutoType.AUTO_MUSIC, open ? 1 : 2, startHour, startMin, endHour, endMin);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends subcommand 15 with function byte 0 and the position, with no trailing byte, unlike the
     * other subcommand-15 commands.
     */
    public void setCancelSubColorLamp(int position) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 15, 0, position);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * The three setColor overloads differ by subcommand. This one sends 3 with RGB only; the two
     * brightness overloads send 12 with the brightness before the RGB. Brightness is passed
     * through unchanged and is not clamped to Brightness.MIN..MAX.
     */
    public void setColor(int red, int green, int blue) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 3, red, green, blue);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setColor(int brightness, int red, int green, int blue) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 12, brightness, red, green, blue);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * color needs at least three entries, read as red, green and blue; any further entries are
     * ignored. A Color or ColorCalibration constant fits.
     */
    public void setColor(int brightness, int color[]) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 12, brightness, color[0], color[1], color[2]);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Affects only how incoming status frames are reported; nothing is sent to the lamp.
     */
    public void setColorCalibration(boolean enable) {
        colorCalibrationEnabled = enable;
    }

    /**
     * Entry point for raw frames from the lamp. Decoding and dispatch run synchronously, so
     * listeners are called on the caller's thread.
     */
    public void setCommand(byte[] arr) {
        parseCommand(arr);
    }

    /**
     * The setEffect overloads choose the subcommand from their arguments: an index alone sends 4,
     * index and speed send 5, and the two overloads that include a colour both send 10, with or
     * without the speed byte.
     */
    public void setEffect(int index) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 4, index);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setEffect(int index, int speed) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 5, index, speed);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setEffect(int index, int red, int green, int blue) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 10, index, red, green, blue);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setEffect(int index, int speed, int red, int green, int blue) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 10, index, speed, red, green, blue);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends subcommand 18 with the given int and then 1.
     */
    public void setGroupMainColorLamp24G(int mac) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 18, mac, 1);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends subcommand 18 with 1 and no other argument.
     */
    public void setGroupMainColorLamp24GOfA2DP() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 18, 1);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends subcommand 16 with function GROUP_DESTRIBUTION and no member mask.
     */
    public void setGroupMainColorLampRF433() {
        int function = GroupFunctionType.GROUP_DESTRIBUTION;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 16, function);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends subcommand 18 with the mac argument, function 3, a 0 and a member mask. Example:
     * number 1, 2 gives mask 3. The OfA2DP variant below is the same frame without the mac
     * argument.
     */
    public void setGroupMainSubColorLamp24G(int mac, int... number) {
        int function = 3;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 18, mac, function, 0, bitmaskFromPositions(number));
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setGroupMainSubColorLamp24GOfA2DP(int... number) {
        int function = 3;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 18, function, 0, bitmaskFromPositions(number));
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * RF433 version: subcommand 16 with function 3, a 0 and bitmask(number). Example: 2, 4 gives
     * mask 10.
     */
    public void setGroupMainSubColorLampRF433(int... number) {
        int function = 3;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 16, function, 0, bitmask(number));
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Same layout as setGroupMainSubColorLamp24G, with GROUP_DELETE as the function.
     */
    public void setGroupSubColorLamp24G(int mac, int... number) {
        int function = GroupFunctionType.GROUP_DELETE;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 18, mac, function, 0, bitmaskFromPositions(number));
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setGroupSubColorLamp24GOfA2DP(int... number) {
        int function = GroupFunctionType.GROUP_DELETE;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 18, function, 0, bitmaskFromPositions(number));
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Same layout as setGroupMainSubColorLampRF433, with GROUP_DELETE as the function.
     */
    public void setGroupSubColorLampRF433(int... number) {
        int function = GroupFunctionType.GROUP_DELETE;
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 16, function, 0, bitmask(number));
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * These setters write static fields, so a listener set here replaces the previous one for
     * every holder of the manager. Passing null silences that callback, because each parse branch
     * checks for null before calling.
     */
    public void setOnBluetoothDeviceColorLampAlarmWithLightListener(OnBluetoothDeviceColorLampAlarmWithLightChangedListener listener) {
        BluetoothDeviceColorLampManager.alarmWithLightListener = listener;
    }

    public void setOnBluetoothDeviceColorLampAutoChangedListener(OnBluetoothDeviceColorLampAutoChangedListener listener) {
        BluetoothDeviceColorLampManager.autoChangedListener = listener;
    }

    public void setOnBluetoothDeviceColorLampAutoInquiryListener(OnBluetoothDeviceColorLampAutoInquiryListener listener) {
        BluetoothDeviceColorLampManager.autoInquiryListener = listener;
    }

    public void setOnBluetoothDeviceColorLampGroupSub24GInfoListener(OnBluetoothDeviceColorLampGroupSub24GInfoListener listener) {
        BluetoothDeviceColorLampManager.group24GInfoListener = listener;
    }

    public void setOnBluetoothDeviceColorLampNightEffectListener(OnBluetoothDeviceColorLampNightEffectListener listener) {
        BluetoothDeviceColorLampManager.nightEffectListener = listener;
    }

    public void setOnBluetoothDeviceColorLampSensorChangedListener(OnBluetoothDeviceColorLampSensorChangedListener listener) {
        BluetoothDeviceColorLampManager.sensorChangedListener = listener;
    }

    public void setOnBluetoothDeviceColorLampStatusChangedListener(OnBluetoothDeviceColorLampStatusChangedListener listener) {
        BluetoothDeviceColorLampManager.statusChangedListener = listener;
    }

    public void setOnBluetoothDeviceColorLampStatusLightOnListener(OnBluetoothDeviceColorLampStatusLightOnListener listener) {
        BluetoothDeviceColorLampManager.statusLightOnListener = listener;
    }

    /**
     * Sends 1 for true and 2 for false, the same convention the subcommand-8 replies are decoded
     * with.
     */
    public void setSensorStatus(int type, boolean status) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 8, type, status ? 1 : 2);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Accepts only the plain white and colour types; the custom types have their own methods
     * because they carry brightness and colour values. Any other value logs a warning and sends
     * nothing.
     */
    public void setStatusLightOn(int type) {
        if (type != LightOnType.WHITELAMP && type != LightOnType.COLORLAMP) {
            LogUtils.warn("command", "命令无效");
            return;
        }
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 11, type);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends the COLORLAMP_CUSTOM frame whose four values reportLightOn reads back for that type.
     */
    public void setStatusLightOnColorCustom(int brightness, int red, int green, int blue) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 11, LightOnType.COLORLAMP_CUSTOM,
                        brightness, red, green, blue);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends the WHITELAMP_CUSTOM frame; reportLightOn reads back two values for that type.
     */
    public void setStatusLightOnWhiteCustom(int brightness, int color) {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 11, LightOnType.WHITELAMP_CUSTOM,
                        brightness, color);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void setSubRF433ColorLampPaired() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 21);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * The only listener kept per instance. It receives every frame that parseCommand handles,
     * after the decoding branches have run.
     */
    public void setsOnBluetoothDeviceColorLampCustomCommandListener(OnBluetoothDeviceColorLampCustomCommandListener listener) {
        customCommandListener = listener;
    }

    /**
     * Sends subcommand 1 with 2 to turn off; turnOn sends 1, the same convention as the power byte
     * in status replies.
     */
    public void turnOff() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 1, 2);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Subcommand 14 with 2 turns the effect off and with 1 turns it on. Status replies for 14
     * report on only when arr[2] is 1.
     */
    public void turnOffNightEffect() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 14, 2);
        BluetoothDeviceCommandManager.sendCommand(command);
    }


    public void turnOn() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 1, 1);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    public void turnOnNightEffect() {
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 14, 1);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Splits the MAC on ':' and packs it with the type and name through buildUpdateCommand into a
     * subcommand-19 frame. A null mac returns without sending.
     */
    public void updateGroupSubColorLamp24G(String mac, int function, String slavename) {
        if (mac == null) {
            return;
        }
        String split[] = mac.split(":");
        byte[] command = BluetoothDeviceCommandManager
                .buildCommand(2, 3, 19, buildUpdateCommand(split, function, slavename));
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * Sends subcommand 15 with GROUP_UPDATE, the function, the position and the name in UTF-8.
     * name must be non-null, since getBytes is called on it.
     */
    public void updateGroupSubColorLampRF433(int function, int position, String name) {
        try {
            byte[] command = BluetoothDeviceCommandManager
                    .buildCommand(2, 3, 15, GroupFunctionType.GROUP_UPDATE, function, position, name.getBytes("UTF-8"));
            BluetoothDeviceCommandManager.sendCommand(command);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brightness bounds. The setColor and light-on methods pass brightness through without
     * checking it against these.
     */
    public static final class Brightness {

        public static final int MIN = 1;
        public static final int MAX = 16;
    }

    /**
     * Values of arr[0] that parseCommand decodes. Query methods pass INQUIRY as the first
     * buildCommand argument, and the setters pass a literal 2 of the same value.
     */
    public static final class CommandType {

        public static final int INQUIRY = 0x02;
        public static final int FEEDBACK = 0x04;
    }

    /**
     * Arguments to getStatus. Each equals the query subcommand it sends: 2 or 3.
     */
    public static final class StatusType {

        public static final int STATUS = 0x02;
        public static final int STATUS_WITH_EFFECT_SPEED = 0x03;
    }

    /**
     * Function codes placed right after subcommand 15, 16 or 18 in the group commands.
     */
    public static final class GroupFunctionType {

        public static final int GROUP_DESTRIBUTION = 0x01;
        public static final int GROUP_DELETE = 0x02;
        public static final int GROUP_DELETE_ALL = 0x03;
        public static final int GROUP_UPDATE = 0x04;
        public static final int GROUP_RESET = 0x05;
    }

    /**
     * Type byte in light-on frames. reportLightOn reads 0, 2 or 4 extra values depending on it.
     */
    public static final class LightOnType {

        public static final int WHITELAMP = 0x01;
        public static final int COLORLAMP = 0x02;
        public static final int WHITELAMP_CUSTOM = 0x03;
        public static final int COLORLAMP_CUSTOM = 0x04;
    }

    /**
     * Numbers that subcommand-20 parsing puts into supportFunctions, each equal to a byte index
     * minus one.
     */
    public static final class FunctionSupport {

        public static final int COLDWARMWHITE = 1;
        public static final int COLORLIGHT = 2;
        public static final int LIGHTON_SETTING = 3;
        public static final int GROUPSUBRF433 = 4;
        public static final int GROUPSUB24G = 5;
        public static final int PAIRRF433 = 6;
    }

    /**
     * Sent as the first value after subcommand 4 in queries and after subcommand 6 in the auto
     * setters.
     */
    public static final class AutoType {

        public static final int AUTO_LIGHT = 1;
        public static final int AUTO_MUSIC = 2;
        public static final int AUTO_ALARM = 3;
    }

    /**
     * Sensor selector: arr[2] in subcommand-8 frames, and the type argument of getSensorStatus and
     * setSensorStatus.
     */
    public static final class Sensor {

        public static final int VIBRATION = 1;
        public static final int LIGHT = 2;
    }

    /**
     * GROUP_SEVEN is the member count at which subcommand-15 replies are reported.
     */
    public static final class GroupSubColorLampNumber {

        public static final int GROUP_TWO = 2;
        public static final int GROUP_THREE = 3;
        public static final int GROUP_FOUR = 4;
        public static final int GROUP_FIVE = 5;
        public static final int GROUP_SIX = 6;
        public static final int GROUP_SEVEN = 7;
        public static final int GROUP_EIGHT = 8;
    }

    /**
     * Effect indexes for setEffect. Status reports pass the current effect as arr[3] read
     * unsigned.
     */
    public static class Effect {

        public static final int NORMAL = 0x00;
        public static final int BREATH = 0x01;
        public static final int RANDOM = 0x02;
        public static final int RHYTHM = 0x03;
        public static final int RAINBOW = 0x04;
        public static final int PULSE = 0x05;
        public static final int FLASHING = 0x06;
        public static final int CANDLE = 0x07;
        public static final int CYCLE = 0x08;
        public static final int DYNAMIC = 0x09;
        public static final int RETURN = 0x0A;
        public static final int BREATH_FOURCOLOR = 0x0B;

    }

    public static class BluetoothDeviceColorLamp24GType {

        public static final int CONTROL_ONLY_LAMP = 0x01;
        public static final int CONTROL_ONLY_A2DP = 0x02;

    }

    /**
     * Calibrated triples reported in place of the Color entry at the same index, so the order of
     * entries here must match Color.
     */
    public static final class ColorCalibration {

        public static final int[] COLOR_1 = {0x00, 0x00, 0xDC};  // 纯蓝色
        public static final int[] COLOR_2 = {0x0D, 0x45, 0xC8};  // 蓝色，偏紫
        public static final int[] COLOR_3 = {0x00, 0x6E, 0xB8};  // 蓝色偏绿
        public static final int[] COLOR_4 = {0x42, 0x01, 0xC1};  // 紫色
        public static final int[] COLOR_5 = {0x87, 0x47, 0xFF};  // 紫色偏蓝
        public static final int[] COLOR_6 = {0x3D, 0xC4, 0xFB};  // 蓝色偏绿
        public static final int[] COLOR_7 = {0x00, 0x78, 0x00};  // 纯绿色
        public static final int[] COLOR_8 = {0xB8, 0x61, 0xFF};  // 淡紫色
        public static final int[] COLOR_9 = {0xF9, 0x0B, 0xD0};  // 粉红色
        public static final int[] COLOR_10 = {0x00, 0x9A, 0x44}; // 墨绿
        public static final int[] COLOR_11 = {0x81, 0xC2, 0x1F}; // 淡绿色
        public static final int[] COLOR_12 = {0xC3, 0x0D, 0x23}; // 普通红色
        public static final int[] COLOR_13 = {0xC7, 0xDA, 0x81}; // 淡绿色
        public static final int[] COLOR_14 = {0xFF, 0xFF, 0x01}; // 黄色
        public static final int[] COLOR_15 = {0xF8, 0xB6, 0x2A}; // 淡黄色
        public static final int[] COLOR_16 = {0xFF, 0x7D, 0x96}; // 浅粉色
        public static final int[] COLOR_17 = {0xE9, 0x54, 0x12}; // 橙红色
        public static final int[] COLOR_18 = {0xF3, 0x98, 0x01}; // 橙色
    }

    // Colors as reported by the lamp; a matching entry is replaced by the ColorCalibration entry at the same index.
    public static class Color {

        public static final int[] COLOR_1 = {0x00, 0x00, 0xFF};
        public static final int[] COLOR_2 = {0x00, 0x59, 0xFF};
        public static final int[] COLOR_3 = {0x00, 0xA3, 0xFF};
        public static final int[] COLOR_4 = {0x69, 0x00, 0xFF};
        public static final int[] COLOR_5 = {0x42, 0x00, 0x4D};
        public static final int[] COLOR_6 = {0x19, 0x26, 0x45};
        public static final int[] COLOR_7 = {0x00, 0xFF, 0x00};
        public static final int[] COLOR_8 = {0xFF, 0x00, 0xB2};
        public static final int[] COLOR_9 = {0xFF, 0x00, 0x40};
        public static final int[] COLOR_10 = {0x88, 0xFF, 0x00};
        public static final int[] COLOR_11 = {0x00, 0xFF, 0x32};
        public static final int[] COLOR_12 = {255, 0, 0};
        public static final int[] COLOR_13 = {0xD2, 0x58, 0x08};
        public static final int[] COLOR_14 = {255, 134, 0};
        public static final int[] COLOR_15 = {0xFF, 0x36, 0x00};
        public static final int[] COLOR_16 = {0xE2, 0x0F, 0x06};
        public static final int[] COLOR_17 = {0xFF, 0x11, 0x00};
        public static final int[] COLOR_18 = {0xFF, 0x24, 0x00};
    }

    /**
     * Receives the same array that was passed to setCommand, after the decoding branches have run.
     */
    public interface OnBluetoothDeviceColorLampCustomCommandListener {

        public void onBluetoothDeviceColorLampCustomCommand(byte[] arr);
    }

    /**
     * The 7-argument form is called for 9-byte feedback-3 frames and the 5-argument form for
     * 7-byte ones.
     */
    public interface OnBluetoothDeviceColorLampAutoChangedListener {

        public void onBluetoothDeviceColorLampAutoChanged(boolean open, int startHour,
                                                          boolean anotherOpen, int endHour, int endMin, int inteval, int weather);

        public void onBluetoothDeviceColorLampAutoChanged(boolean open, int startHour,
                                                          boolean anotherOpen, int endHour, int endMin);
    }

    /**
     * <p>查询灯色后，收到反馈。</p>  getStatus(int)
     * <p>实现本借口用来监听收到灯的当前情况。</p>
     */
    public interface OnBluetoothDeviceColorLampStatusChangedListener {

        public void onBluetoothDeviceColorLampStatusChanged(int deviceCommandType, boolean open, int effect,
                                                            int red, int green, int blue, int brightness);

        /**
         * This form is called for 12-byte frames (query 3, feedback 2) and the one above for
         * 8-byte frames (query 2, feedback 1). deviceCommandType says which branch the frame came
         * through, and the RGB may be a calibrated replacement.
         */
        public void onBluetoothDeviceColorLampStatusChanged(int deviceCommandType, boolean open, int effect,
                                                            int red, int green, int blue, int brightness, int speed, int oldRed,
                                                            int oldGreen, int oldBlue);
    }

    /**
     * number comes from positionsOf: 1-based member positions in ascending order, and empty when
     * the mask byte is 0.
     */
    public interface OnBluetoothDeviceColorLampGroupControlInfoListener {

        public void onBluetoothDeviceColorLampGroupInfoListener(int function, int[] number);
    }

    public interface OnBluetoothDeviceColorLampGroupChildInfoListener {

        public void onBluetoothDeviceColorLampGroupChildInfoListener(List<BluetoothDeviceGroupSubInfoEntity> infos);
    }

    public interface OnBluetoothDeviceColorLampGroupSub24GInfoListener {

        /**
         * Called for subcommand 18. Name is called for feedback subcommand 19 and ConnectChanged
         * for subcommand 17, each with a MAC formatted by macAddress.
         */
        public void onBluetoothDeviceColorLampGroup24GInfo(int function, int success, int[] number);

        public void onBlueoothDeviceColorLampGroup24GName(String mac, int success, String name);

        public void onBluetoothDeviceColorLampGroup24GOfA2DPInfo(int function, int[] number);

        public void onBluetoothDeviceColorLampGroup24GConnectChanged(int function, String mac,
                                                                     int info, String name);
    }

    public interface OnBluetoothDeviceColorLampRingingAlarmIndexListener {

        public void onBluetoothDeviceColorLampRingingAlarmIndex(int index);
    }

    public interface OnBluetoothDeviceColorLampSensorChangedListener {

        public void onBluetoothDeviceColorLampSensorVibrationChanged(boolean status);

        public void onBluetoothDeviceColorLampSensorLightChanged(boolean status);
    }

    public interface OnBluetoothDeviceColorLampAlarmWithLightChangedListener {

        /**
         * function is 1 when the frame came from a query reply and 2 when it came from feedback.
         */
        public void onBluetoothDeviceColorLampAlarmWithLightChanged(int function, int index, int week,
                                                                    int hour, int min, boolean open, int lightOnBrightness, int redOrWhite, int green);
    }

    public interface OnBluetoothDeviceColorLampStatusLightOnListener {

        /**
         * rgb is empty for the plain types, holds two values for WHITELAMP_CUSTOM and four for
         * COLORLAMP_CUSTOM.
         */
        public void onBluetoothDeviceColorLampStatusLightOnListener(int type, int... rgb);
    }

    public interface OnBluetoothDeviceColorLampSupportFunctionListener {

        /**
         * Receives the shared supportFunctions list itself, which later replies append to and
         * getSupportFunction clears.
         */
        public void onBluetoothDeviceColorLampSupportFunctionStatus(List<Integer> status);

        /**
         * Posted 2000 ms after each getSupportFunction call, whether or not a reply arrived.
         */
        public void onBluetoothDeviceColorLampTimeOut();
    }

    public interface OnBluetoothDeviceColorLampAutoInquiryListener {

        /**
         * The 6-argument form is called for 8-byte subcommand-4 replies and the 7-argument form
         * for 9-byte ones.
         */
        public void onBluetoothDeviceColorLampAutoInquiry(int function, boolean open, int startHour,
                                                          int startMin, int endHour, int endMin);

        public void onBluetoothDeviceColorLampAutoInquiry(int function, boolean open, int startHour,
                                                          int startMin, boolean repeat, int type, int time);
    }

    public interface OnBluetoothDeviceColorLampNightEffectListener {

        /**
         * open is true only when arr[2] is 1, in both query and feedback subcommand 14.
         */
        public void onBluetoothDeviceColorLampNightEffectListener(boolean open);
    }
}
