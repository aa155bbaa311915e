// Stand-in for ZlwAudioRecorder's RecordManager (com.zlw.main.recorderlib): records what the host's
// AudioRecord gives (mono, 16 bit) on a background thread and writes it as raw PCM into the file named by
// start(path), whatever the extension (no MP3 encoder). Sound levels go to the listener on the main thread.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordManager {

    private static final String TAG = "RecordManager";
    private static final RecordManager instance = new RecordManager();
    private RecordConfig config = new RecordConfig();
    private volatile RecordSoundSizeListener soundSizeListener;
    private boolean showLog;
    private String path;
    private Thread thread;
    private volatile boolean running;

    public static RecordManager getInstance() {
        return instance;
    }

    public void init(Application application, boolean showLog) {
        this.showLog = showLog;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordDir(String dir) {
        config.setRecordDir(dir);
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        soundSizeListener = listener;
    }

    /** Starts a new take into path (the file is replaced), ending any take before it. */
    public synchronized void start(String path) {
        halt();
        this.path = path;
        record(false);
    }

    public synchronized void pause() {
        halt();
    }

    /** Goes on appending to the paused take. */
    public synchronized void resume() {
        if (path != null && thread == null) {
            record(true);
        }
    }

    /** Ends the take, with the file complete; release also forgets the sound size listener. */
    public synchronized void stop(boolean release) {
        halt();
        path = null;
        if (release) {
            soundSizeListener = null;
        }
    }

    private void record(boolean append) {
        if (showLog) {
            Log.d(TAG, (append ? "resume " : "start ") + path);
        }
        running = true;
        String file = path;
        int sampleRate = config.getSampleRate();
        int encoding = config.getEncodingConfig();
        thread = new Thread(() -> {
            int chunk = sampleRate / 10 * 2;
            AudioRecord audioRecord = null;
            try (OutputStream out = new FileOutputStream(file, append)) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        encoding, Math.max(chunk, AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding)));
                audioRecord.startRecording();
                byte[] buffer = new byte[chunk];
                long begin = System.nanoTime();
                long bytes = 0;
                while (running) {
                    int n = audioRecord.read(buffer, 0, chunk);
                    if (n < 0) {
                        throw new IOException("AudioRecord.read gave " + n);
                    }
                    out.write(buffer, 0, n);
                    level(buffer, n);
                    // A microphone blocks in read; a host that answers at once is paced to real time.
                    bytes += n;
                    long ahead = bytes * 1000 / (sampleRate * 2) - (System.nanoTime() - begin) / 1000000;
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                }
            } catch (IOException | RuntimeException | InterruptedException e) {
                Log.w(TAG, "recording " + file + " failed", e);
            } finally {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }
        }, TAG);
        thread.start();
    }

    private void level(byte[] buffer, int n) {
        double sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += sample * sample;
        }
        double rms = n >= 2 ? Math.sqrt(sum / (n / 2)) : 0;
        int db = rms > 1 ? (int) (20 * Math.log10(rms)) : 0;
        RecordSoundSizeListener listener = soundSizeListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSoundSize(db));
        }
    }

    /** Stops the recording thread and waits until the file is written. */
    private void halt() {
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
