/*
 * Wraps the system AudioManager to request and release full audio focus and to pass focus changes
 * on to one app-supplied listener. requestAudioFocus picks the request form by Android version.
 * Focus changes arrive through a fixed internal listener, which forwards them to whatever was last
 * set with setonAudioFocusChangListener.
 */
package com.zenlero.bcat.utils;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * 音频焦点管理工具
 */
public class AudioAndFocusManager {
    private AudioManager mAudioManager;
    private onAudioFocusChangListener onAudioFocusChange;
    /**
     * Created once per instance and passed to both the request and abandonAudioFocus, so the
     * system can match the release to the earlier request. Changes that arrive while no app
     * listener is set are dropped.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (onAudioFocusChange != null) {
                        onAudioFocusChange.onAudioFocusChange(focusChange);
                    }
                }
            };

    public AudioAndFocusManager(Context mContext) {
        initAudioManager(mContext);
    }

    private void initAudioManager(Context mContext) {
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    //获取音频焦点
    public void requestAudioFocus() {
        // Android 8.0 (API 26) and later take an AudioFocusRequest; older versions take the
        // listener, STREAM_MUSIC and the gain type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest mAudioFocusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build();
            // 音频焦点
            mAudioManager.requestAudioFocus(mAudioFocusRequest);
        } else {
            mAudioManager.requestAudioFocus(audioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    //放弃音频焦点
    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    public void setonAudioFocusChangListener(onAudioFocusChangListener onAudioFocusChange) {
        this.onAudioFocusChange = onAudioFocusChange;
    }

    public interface onAudioFocusChangListener {
        public void onAudioFocusChange(int focusChange);
    }

}
