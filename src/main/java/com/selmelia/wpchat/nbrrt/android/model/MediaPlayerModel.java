/*
 * Plays recorded voice messages from the local voice folder through one lazily created MediaPlayer
 * and animates the speaker image of the playing clip. Starting a clip stops any current one and
 * restores the previous image; completion or an error resets the player so the next playVoice can
 * set a new source.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.common.Constants;

public class MediaPlayerModel {
    private MediaPlayer mediaPlayer;

    /**
     * id names the file VOICE_PATH + id + .amr; isOut chooses the outgoing or incoming animation
     * and resting drawable.
     */
    public void playVoice(String id, final ImageView image, final boolean isOut, ImageView lastPlayVoiceImage) {
        prepareMediaPlayer();

        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
            // reset returns the player to the idle state that setDataSource requires.
            this.mediaPlayer.reset();
            if (null != lastPlayVoiceImage) {
                final AnimationDrawable anim = (AnimationDrawable) lastPlayVoiceImage.getBackground();
                anim.stop();
                lastPlayVoiceImage.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
            }
        }

        try {
            this.mediaPlayer.setDataSource(Constants.VOICE_PATH + id + ".amr");
            // prepare is synchronous and blocks the calling thread until the file is ready.
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();

            image.setBackgroundResource(isOut ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);
            final AnimationDrawable anim = (AnimationDrawable) image.getBackground();
            anim.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting here lets the next playVoice set a new source without stopping
                    // first.
                    mp.reset();
                    anim.stop();
                    image.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                }
            });

        } catch (Exception e) {
            Log.e("wpchat", "", e);
            // Resets so a failed source does not block the next playVoice.
            this.mediaPlayer.reset();
        }
    }

    public MediaPlayer getMediaPlayer() {
        prepareMediaPlayer();
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * 如果播放器处于播放状态，重置
     */
    public void resetIfPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void prepareMediaPlayer() {
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        }
    }
}
