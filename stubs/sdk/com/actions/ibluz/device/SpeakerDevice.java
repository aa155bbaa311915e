// Stand-in for the speaker itself (the hardware, not a library): keeps the lamp, voice, battery
// and firmware state, answers the app's frames from it, takes OTA data and reboots on request.
// Its music player is SpeakerMusic. place(address) puts a speaker in range; tests read its state.
package com.actions.ibluz.device;

import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.BluzLink;
import com.actions.ibluz.factory.IBluzIO;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.ota.updater.OTAUpdater;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import bluz.CommandSender;

public class SpeakerDevice {

    public static final int VOICE_BANK = 0x10;
    public static final int RECORD_BANK = 0x11;
    private static final int PACKET_SIZE = 1024;
    private static final Map<String, SpeakerDevice> speakers = new HashMap<>();

    public interface Host {
        void onPowerOn(SpeakerDevice speaker);
    }

    private final String address;
    private final SpeakerMusic music = new SpeakerMusic();
    private boolean lampOn = true;
    private int effect;
    private int speed;
    private int brightness = 255;
    private int[] color = {255, 255, 255};
    private int[] oldColor = {255, 255, 255};
    private int voiceIndex;
    private int battery = 10;
    private String firmwareVersion = "1.0.3";
    private byte[] voiceTheme;
    private byte[] record;
    private long rebootMillis = 3000;
    private boolean booting;
    private BluzLink link;
    private Host host;
    private int otaSize;
    private int otaCrc;
    private ByteArrayOutputStream otaData;
    private byte[] pendingPart;

    private SpeakerDevice(String address) {
        this.address = address;
    }

    /**
     * A new speaker with default state; one placed earlier at the address is switched off.
     */
    public static SpeakerDevice place(String address) {
        SpeakerDevice speaker = new SpeakerDevice(address);
        SpeakerDevice old;
        synchronized (speakers) {
            old = speakers.put(address, speaker);
        }
        if (old != null) {
            old.closeLink(true);
        }
        return speaker;
    }

    public static SpeakerDevice find(String address) {
        synchronized (speakers) {
            return speakers.get(address);
        }
    }

    /**
     * Opens a link for the host; null while rebooting.
     */
    public synchronized IBluzIO accept(Host host, Runnable onClosed) {
        if (booting) {
            return null;
        }
        closeLink(false);
        this.host = host;
        BluzLink[] made = new BluzLink[1];
        made[0] = new BluzLink(() -> {
            synchronized (this) {
                if (link == made[0]) {
                    link = null;
                    otaData = null;
                }
            }
            if (onClosed != null) {
                onClosed.run();
            }
        });
        link = made[0];
        CommandSender sender = new CommandSender(link.device);
        sender.setCallback((what, argv, argc, data) -> onCommand(sender, what, argv, argc, data));
        sender.start();
        return link.app;
    }

    private void closeLink(boolean forgetHost) {
        BluzLink l;
        synchronized (this) {
            l = link;
            link = null;
            otaData = null;
            if (forgetHost) {
                host = null;
            }
        }
        if (l != null) {
            l.close();
        }
    }

    /**
     * Drops the link and powers on again after the reboot time (on the main looper's clock).
     */
    public void reboot() {
        Host h;
        synchronized (this) {
            booting = true;
            h = host;
        }
        closeLink(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (this) {
                booting = false;
            }
            if (h != null) {
                h.onPowerOn(this);
            }
        }, rebootMillis);
    }

    private synchronized void onCommand(CommandSender out, int what, int argv, int argc, byte[] data) {
        switch (what) {
            case BluzManager.CMD_FRAME:
                try {
                    onFrame(out, data);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // a frame too short for its command is ignored
                }
                break;
            case BluzManager.CMD_CUSTOM:
                onOta(out, data);
                break;
            default:
                music.onCommand(out, what, argv, argc, data);
        }
    }

    private void onFrame(CommandSender out, byte[] f) {
        if (f.length < 6 || f[0] != 0x0D || f[f.length - 1] != 0x0E || (f[1] & 0xFF) != f.length) {
            return;
        }
        int[] d = new int[f.length - 6];
        for (int i = 0; i < d.length; i++) {
            d[i] = f[i + 5] & 0xFF;
        }
        if (f[3] == 2) {
            query(out, f[4] & 0xFF);
        } else if (f[3] == 3) {
            set(f[4] & 0xFF, d);
        }
    }

    private void set(int sub, int[] d) {
        switch (sub) {
            case 1:
                lampOn = d[0] == 1;
                break;
            case 3:
                setColor(d, 0);
                break;
            case 12:
                brightness = d[0];
                // a colour with brightness stops a changing effect; candlelight keeps burning
                effect = effect == 7 ? 7 : 0;
                setColor(d, 1);
                break;
            case 4:
                effect = d[0];
                break;
            case 5:
                effect = d[0];
                speed = d[1];
                break;
            case 10:
                effect = d[0];
                if (d.length == 5) {
                    speed = d[1];
                }
                setColor(d, d.length - 3);
                break;
            case 7:
                lampOn = false;
                break;
            case 26:
                voiceIndex = d[0];
                break;
        }
    }

    private void setColor(int[] d, int offset) {
        int[] next = {d[offset], d[offset + 1], d[offset + 2]};
        oldColor = color;
        color = next;
    }

    /**
     * Status replies carry on (1) or off (2), brightness, red, green, blue and effect, as the
     * light screen reads them.
     */
    private void query(CommandSender out, int sub) {
        int on = lampOn ? 1 : 2;
        switch (sub) {
            case 2:
                reply(out, sub, on, brightness, color[0], color[1], color[2], effect);
                break;
            case 3:
                reply(out, sub, on, brightness, color[0], color[1], color[2], effect, speed, oldColor[0], oldColor[1], oldColor[2]);
                break;
            case 13:
                reply(out, sub, 1);
                break;
            case 20:
                reply(out, sub, 0, 1, 0, 0, 0, 0);
                break;
            case 26:
                reply(out, sub, voiceIndex);
                break;
            case 27:
                reply(out, sub, battery);
                break;
            case 28:
                reply(out, sub, firmwareVersion.getBytes(StandardCharsets.UTF_8));
                break;
        }
    }

    private void reply(CommandSender out, int sub, int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        reply(out, sub, data);
    }

    private void reply(CommandSender out, int sub, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = 0x0D;
        frame[1] = (byte) frame.length;
        frame[2] = 2;
        frame[3] = (byte) sub;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = 0x0E;
        out.send(BluzManager.ANS_FRAME, Integer.MIN_VALUE, Integer.MIN_VALUE, frame);
    }

    private void onOta(CommandSender out, byte[] m) {
        ByteBuffer b = ByteBuffer.wrap(m, 1, m.length - 1);
        switch (m[0]) {
            case OTAUpdater.START:
                int bank = b.get() & 0xFF;
                if (battery < 3) {
                    answer(out, OTAUpdater.START, OTAUpdater.ERROR_LOW_BATTERY);
                } else if (bank != VOICE_BANK && bank != RECORD_BANK) {
                    answer(out, OTAUpdater.START, OTAUpdater.ERROR_BANK);
                } else {
                    otaSize = b.getInt();
                    otaCrc = b.getInt();
                    otaData = new ByteArrayOutputStream();
                    answer(out, OTAUpdater.START, 0, (byte) (PACKET_SIZE >> 8), (byte) PACKET_SIZE);
                }
                break;
            case OTAUpdater.DATA:
                if (otaData == null || b.getInt() != otaData.size()) {
                    otaData = null;
                    answer(out, OTAUpdater.DATA, OTAUpdater.ERROR_SEQUENCE);
                    break;
                }
                otaData.write(m, 5, m.length - 5);
                answer(out, OTAUpdater.DATA, 0, ByteBuffer.allocate(4).putInt(otaData.size()).array());
                break;
            case OTAUpdater.END:
                CRC32 crc = new CRC32();
                if (otaData != null) {
                    crc.update(otaData.toByteArray());
                }
                if (otaData == null || otaData.size() != otaSize || (int) crc.getValue() != otaCrc) {
                    answer(out, OTAUpdater.END, OTAUpdater.ERROR_CHECKSUM);
                } else {
                    pendingPart = otaData.toByteArray();
                    answer(out, OTAUpdater.END, 0);
                }
                otaData = null;
                break;
            case OTAUpdater.REBOOT:
                install();
                reboot();
                break;
        }
    }

    private void answer(CommandSender out, int message, int status, byte... extra) {
        byte[] data = new byte[extra.length + 2];
        data[0] = (byte) (message | 0x80);
        data[1] = (byte) status;
        System.arraycopy(extra, 0, data, 2, extra.length);
        out.send(BluzManager.ANS_CUSTOM, Integer.MIN_VALUE, Integer.MIN_VALUE, data);
    }

    /**
     * Unpacks the part file (see FilePartGenerator) and keeps its first file for the bank.
     */
    private void install() {
        byte[] part = pendingPart;
        pendingPart = null;
        if (part == null || part.length < 10 || !"PART".equals(new String(part, 0, 4, StandardCharsets.US_ASCII)) || part[5] == 0) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(part, 6, part.length - 6);
        byte[] file = new byte[b.getInt()];
        b.get(file);
        if ((part[4] & 0xFF) == VOICE_BANK) {
            voiceTheme = file;
        } else {
            record = file;
        }
    }

    public String getAddress() {
        return address;
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    public synchronized boolean isLampOn() {
        return lampOn;
    }

    public synchronized int getEffect() {
        return effect;
    }

    /**
     * Red, green and blue.
     */
    public synchronized int[] getColor() {
        return color.clone();
    }

    public synchronized int getBrightness() {
        return brightness;
    }

    public synchronized int getVoiceIndex() {
        return voiceIndex;
    }

    public synchronized int getBattery() {
        return battery;
    }

    /**
     * 0 to 10.
     */
    public synchronized void setBattery(int level) {
        battery = level;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    public synchronized void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    /**
     * The voice package installed by the last voice OTA, or null.
     */
    public synchronized byte[] getVoiceTheme() {
        return voiceTheme;
    }

    /**
     * The recording installed by the last record OTA, or null.
     */
    public synchronized byte[] getRecord() {
        return record;
    }

    public synchronized void setRebootMillis(long millis) {
        rebootMillis = millis;
    }

    public SpeakerMusic getMusic() {
        return music;
    }
}
