// Stand-in for the Actions Bluetooth SDK's OTAUpdater: sends each part file to the speaker in
// acknowledged messages and reports progress, errors and completion on the main thread.
// To the speaker: START [1, bank, size (4), crc32 (4)], DATA [2, offset (4), bytes...], END [3],
// REBOOT [4]. Answers: [message | 0x80, status (0 = ok, else the error)], START adds the largest
// DATA payload (2) and DATA the bytes received so far (4). Numbers are big endian.
package com.actions.ibluz.ota.updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class OTAUpdater {

    public static final int START = 1;
    public static final int DATA = 2;
    public static final int END = 3;
    public static final int REBOOT = 4;
    /** Speaker errors. */
    public static final int ERROR_LOW_BATTERY = 1;
    public static final int ERROR_BANK = 2;
    public static final int ERROR_SEQUENCE = 3;
    public static final int ERROR_CHECKSUM = 4;
    /** Updater errors. */
    public static final int ERROR_READ = 16;
    public static final int ERROR_TIMEOUT = 17;

    private static final long TIMEOUT_MILLIS = 5000;

    private final OnSendOtaDataListener sender;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> fail(ERROR_TIMEOUT);
    private Update update;
    private int fileIndex;
    private byte[] data;
    private int sent;
    private int packetSize;

    public OTAUpdater(Context context, OnSendOtaDataListener sender) {
        this.sender = sender;
    }

    public void startUpdate(Update update) {
        this.update = update;
        fileIndex = 0;
        startFile();
    }

    private void startFile() {
        try {
            data = FilePartGenerator.readFile(update.paths.get(fileIndex));
        } catch (IOException e) {
            fail(ERROR_READ);
            return;
        }
        sent = 0;
        CRC32 crc = new CRC32();
        crc.update(data);
        update.listener.onUpdateProgress(0, 1, 1);
        send(ByteBuffer.allocate(10).put((byte) START).put(update.banks.get(fileIndex).byteValue())
                .putInt(data.length).putInt((int) crc.getValue()).array());
    }

    public void onReceive(byte[] answer) {
        if (update == null || answer.length < 2) {
            return;
        }
        handler.removeCallbacks(timeout);
        if (answer[1] != 0) {
            fail(answer[1]);
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(answer, 2, answer.length - 2);
        switch (answer[0] & 0x7F) {
            case START:
                packetSize = b.getShort() & 0xFFFF;
                if (update.config != null) {
                    packetSize = Math.min(packetSize, update.config.getPacketSize());
                }
                update.listener.onUpdateProgress(0, data.length, 2);
                sendData();
                break;
            case DATA:
                sent = b.getInt();
                update.listener.onUpdateProgress(sent, data.length, 2);
                sendData();
                break;
            case END:
                if (++fileIndex < update.paths.size()) {
                    startFile();
                } else {
                    OnUpdateListener listener = update.listener;
                    update = null;
                    listener.onUpdateComplete();
                }
                break;
        }
    }

    private void sendData() {
        if (sent >= data.length) {
            send(new byte[]{END});
            return;
        }
        int n = Math.min(packetSize, data.length - sent);
        send(ByteBuffer.allocate(5 + n).put((byte) DATA).putInt(sent).put(data, sent, n).array());
    }

    private void send(byte[] message) {
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
        sender.onSend(message);
    }

    private void fail(int error) {
        handler.removeCallbacks(timeout);
        if (update != null) {
            OnUpdateListener listener = update.listener;
            update = null;
            listener.onUpdateError(error);
        }
    }

    /**
     * The speaker installs what it received and restarts, so the link drops and comes back.
     */
    public void confirmUpdateAndReboot() {
        sender.onSend(new byte[]{REBOOT});
    }
}
