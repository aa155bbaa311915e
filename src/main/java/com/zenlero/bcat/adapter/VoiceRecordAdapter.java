/*
 * Lists the user's voice recordings and plays them through one MediaPlayer shared by all rows. The
 * row index of the clip loaded in the player is kept through PreferenceUtil's music position. Each
 * MyRecordBean's play flag decides whether its row shows the pause icon and a running
 * MediaPlayerView, and every state change sets or clears these flags and then calls
 * notifyDataSetChanged so rows rebind. Audio focus is requested before each load, and losing it
 * pauses the player. Delete, send and rename taps pause playback first and then go to
 * OnItemClickListener, and the owner calls onPause when hidden and relese when done.
 */
package com.zenlero.bcat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.MyRecordBean;
import com.zenlero.bcat.utils.AudioAndFocusManager;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenlero.bcat.view.MediaPlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class VoiceRecordAdapter extends SimpleRecycleViewAdapter<MyRecordBean, VoiceRecordAdapter.VoiceRecordHolder> implements AudioAndFocusManager.onAudioFocusChangListener{
    private MediaPlayer mediaPlayer;
    private AudioAndFocusManager audioAndFocusManager;
    /**
     * Stream behind the player's current data source; it is null when none is open.
     */
    private FileInputStream fis;
    private OnItemClickListener onItemClickListener;
    public VoiceRecordAdapter(Context context, List<MyRecordBean> listData) {
        super(context, listData);
        // The adapter registers itself here so that onAudioFocusChange runs whenever focus
        // changes.
        audioAndFocusManager = new AudioAndFocusManager(context);
        audioAndFocusManager.setonAudioFocusChangListener(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A new player has no clip loaded, so a position stored by an earlier list must not resume.
        PreferenceUtil.getInstance(context).setMusicPosition(11);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Because play uses prepareAsync, playback starts only here, once preparation
                // ends.
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When a clip ends, every row is shown stopped and the stored position is reset,
                // so tapping that row again reloads the clip through play.
                for (int i = 0; i < listData.size(); i++) {
                    listData.get(i).setPlay(false);
                }
                notifyDataSetChanged();
                PreferenceUtil.getInstance(context).setMusicPosition(11);
            }
        });
    }

    @Override
    public VoiceRecordHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new VoiceRecordHolder(inflater.inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindItemViewHolder(VoiceRecordHolder voiceRecordHolder, int position) {

        voiceRecordHolder.initView(listData,position);
    }

    /**
     * Closes the stream, stops and frees the player, and gives up audio focus. Both the player and
     * the focus manager are then nulled, so this must be the last call made on the adapter.
     */
    public void relese(){
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fis = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioAndFocusManager.abandonAudioFocus();
        audioAndFocusManager = null;
    }

    //播放音频
    private boolean play(String path) {
        //请求音频焦点
        this.audioAndFocusManager.requestAudioFocus();
        // reset returns the player to its idle state, which setDataSource requires whether or not
        // a clip was loaded before.
        mediaPlayer.reset();
        try {
            File file=new File(path);
            // The previous clip's stream is closed before a new one is opened.
            if (fis != null) fis.close();
            fis=new FileInputStream(file);
            // The source is given as the stream's file descriptor. The stream is kept in a field
            // and closed when the next clip is loaded or in relese.
            mediaPlayer.setDataSource(                    fis.getFD());
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            // An open or prepare failure is logged and returned as false. onPrepared never fires,
            // so nothing plays.
            e.printStackTrace();
            Log.e("weiyu","播放错误"+e.toString());
            return false;
        }

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent and transient loss are handled; ducking and regained focus change
        // nothing. The stored position is kept, so tapping the same row afterwards resumes with
        // start instead of reloading.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();

            }
            for (int i = 0; i < listData.size(); i++) {
                listData.get(i).setPlay(false);
            }
            notifyDataSetChanged();
        }
    }

    public void onPause(){
        // Acts only while a clip is playing. Unlike focus loss, it resets the stored position, so
        // the next tap on the same row loads the clip again from its start.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            for (int i = 0; i < listData.size(); i++) {
                listData.get(i).setPlay(false);
            }
            notifyDataSetChanged();
            PreferenceUtil.getInstance(context).setMusicPosition(11);

        }
    }

    public class VoiceRecordHolder extends RecyclerView.ViewHolder{
        private TextView tv_name,tv_time,tv_duration,tv_send;
        private ImageView iv_player,iv_delete,iv_change,iv_send;

        private MediaPlayerView mp1;
        public VoiceRecordHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            iv_player = itemView.findViewById(R.id.iv_player);
            mp1 = itemView.findViewById(R.id.mp1);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_send = itemView.findViewById(R.id.iv_send);
            tv_send = itemView.findViewById(R.id.tv_send);
            iv_change = itemView.findViewById(R.id.iv_nickname);
        }

        @SuppressLint("NewApi")
        public void initView(final List<MyRecordBean> beans, final int postion){
            if (beans!= null && beans.size()>0){
                // A null entry leaves the row as it was last bound.
                final MyRecordBean bean = beans.get(postion);
                if(bean == null){
                    return;
                }
                if(TextUtils.isEmpty(bean.getNickname())){
                    // An unnamed recording is labelled by its one-based place, so position 0 reads
                    // 录音1.
                    tv_name.setText("录音"+(postion+1));
                }else{
                    tv_name.setText(bean.getNickname());
                }

                // A send value of 2 shows the tv_send label and the disabled upload icon, and
                // makes the send tap below do nothing.
                if (bean.getSend() == 2){
                    tv_send.setVisibility(View.VISIBLE);
                    iv_send.setImageResource(R.drawable.icon_upload_disabled);
                } else {
                    tv_send.setVisibility(View.GONE);
                    iv_send.setImageResource(R.drawable.icon_upload_default);
                }
                tv_time.setText(bean.getTime());
                tv_duration.setText(bean.getDuration());
                iv_send.setSelected(false);
                // The row's look follows only its play flag; the player itself is not checked
                // here.
                if (bean.isPlay()) {
                    iv_player.setImageDrawable(context.getDrawable(R.drawable.icon_recording_pause));
                    mp1.setVisibility(View.VISIBLE);
                    mp1.start();
                } else {
                    iv_player.setImageDrawable(context.getDrawable(R.drawable.icon_recording_play));
                    mp1.stop();
                    mp1.setVisibility(View.GONE);
                }
                iv_player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pausing keeps the stored position, so the next tap on this row resumes
                        // from where it stopped.
                        if (bean.isPlay()) {
                            mediaPlayer.pause();
                            bean.setPlay(false);
                        } else {

                            // Example: row 2 is paused and row 4 is tapped. The stored 2 differs
                            // from 4, so play loads row 4's path, and if the file opens, 4 is
                            // stored. Tapping row 2 again then reloads row 2 rather than resuming
                            // it.
                            if (PreferenceUtil.getInstance(context).getMusicPosition() == postion) {
                                mediaPlayer.start();
                            } else {
                                // A clip that cannot be opened leaves no row loaded.
                                PreferenceUtil.getInstance(context).setMusicPosition(play(bean.getPath()) ? postion : 11);
                            }
                            // All flags are cleared before this one is set, so only one row shows
                            // as playing, and only while its clip is loaded.
                            for (int i = 0; i < listData.size(); i++) {
                                listData.get(i).setPlay(false);
                            }

                            bean.setPlay(PreferenceUtil.getInstance(context).getMusicPosition() == postion);

                        }
                        // Rebinding every row redraws all the icons, including any row whose flag
                        // was just cleared.
                        notifyDataSetChanged();
                    }
                });
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Playback is paused before the row goes to the listener, as with send and
                        // rename below. Only this row's flag is cleared.
                        if (mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            bean.setPlay(false);
                            notifyDataSetChanged();
                        }
                        if (onItemClickListener!=null){
                            onItemClickListener.ondeleteClick(bean,postion);
                        }
                    }
                });
                iv_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This check comes before the pause, so a tap on such a row leaves
                        // playback running.
                        if (bean.getSend() == 2){
                            return;
                        }
                        if (mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            bean.setPlay(false);
                            notifyDataSetChanged();
                        }
                        if (onItemClickListener!=null){
                            onItemClickListener.onSend(bean,postion);
                        }
                    }
                });


                iv_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            bean.setPlay(false);
                            notifyDataSetChanged();
                        }
                        if (onItemClickListener!=null){
                            onItemClickListener.onChageNickname(bean,postion);
                        }
                    }
                });

            }

        }
    }

    /**
     * Taps reach the listener only once it is set. With none set, delete, send and rename taps
     * only pause playback.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each callback gets the row's bean and its adapter position as bound.
     */
    public interface OnItemClickListener{
        void ondeleteClick(MyRecordBean bean,int postion);

        void onSend(MyRecordBean bean,int postion);

        void onChageNickname(MyRecordBean bean,int postion);

    }

}
