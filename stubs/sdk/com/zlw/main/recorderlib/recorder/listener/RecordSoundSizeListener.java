// Stand-in for ZlwAudioRecorder's RecordSoundSizeListener (com.zlw.main.recorderlib.recorder.listener).
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {

    /** The level of the last 100 ms of sound in dB of the 16-bit amplitude: 0 (silence) to about 90. */
    void onSoundSize(int soundSize);
}
