/*
 * Wraps one MediaRecorder at a time. startRecord releases any previous recorder, chooses a new
 * fileId and starts recording; stopRecord stops, releases and reports the outcome through a
 * listener. The fileId and startTime set at start are read at stop, so each stop belongs to the
 * most recent start. The delayed result for a too-short take runs on the main looper's thread,
 * whatever thread called stop.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.common.Constants;

import java.io.File;

/**
 * 录音: records AMR to Constants.VOICE_PATH + fileId + ".amr", the file MediaPlayerModel plays.
 */
public class MediaRecorderModel {

    /**
     * 录音太短的提示显示多久后结束录音
     */
    private static final long TOO_SHORT_SHOW_TIME = 1000L;

    /**
     * Bound to the main looper, so the delayed onRecordStoped runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRecorder mediaRecorder;

    private String fileId;

    private long startTime;

    public MediaRecorderModel() {
    }

    /**
     * The context is not needed for recording.
     */
    public MediaRecorderModel(Context context) {
        this();
    }

    /**
     * Starts a new recording; the listener is called only when recording really started.
     */
    public void startRecord(OnRecordStartedListener onRecordStartedListener) {
        // Releasing first means a start during a running recording abandons that recorder; only
        // the new fileId is remembered.
        releaseRecorder();
        fileId = UUIDUtils.createId();
        try {
            // The result of mkdirs is ignored; if the folder is missing, the recorder setup below
            // fails into the catch.
            new File(Constants.VOICE_PATH).mkdirs();
            mediaRecorder = new MediaRecorder();
            // Source, format, encoder, output file, then prepare: MediaRecorder requires this
            // order, and the format must be set before the encoder.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(getPath(fileId));
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Taken only after start succeeds, so the measured length leaves out setup time.
            startTime = System.currentTimeMillis();
            onRecordStartedListener.onRecordStarted();
        } catch (Exception e) {
            // On failure the listener is not called and mediaRecorder ends up null, so a later
            // stopRecord reports failure at once.
            Log.e("wpchat", "录音失败", e);
            releaseRecorder();
        }
    }

    /**
     * Stops the recording. Under Constants.RECORD_MIN_TIME the file is dropped, onTooShort is
     * called and, once the hint was shown, onRecordStoped(false, null); otherwise
     * onRecordStoped(success, fileId) follows at once.
     */
    public void stopRecord(final OnRecordStopedListener onRecordStopedListener) {
        // Null when start failed or when stop has already run.
        if (mediaRecorder == null) {
            onRecordStopedListener.onRecordStoped(false, null);
            return;
        }

        boolean success = true;
        // Measured before stop, so stop's own time is not counted. For example, a start at 10000
        // and a stop at 10600 give 600 ms.
        long recordTime = System.currentTimeMillis() - startTime;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 没有录到声音时stop会抛出异常
            success = false;
        }
        // Released even when stop threw, so the microphone is freed in every case.
        releaseRecorder();

        // Too short takes precedence over success: a 600 ms take below the minimum is deleted even
        // if stop succeeded.
        if (recordTime < Constants.RECORD_MIN_TIME) {
            new File(getPath(fileId)).delete();
            onRecordStopedListener.onTooShort();
            // The failure result waits TOO_SHORT_SHOW_TIME, so the hint stays visible first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRecordStopedListener.onRecordStoped(false, null);
                }
            }, TOO_SHORT_SHOW_TIME);
        } else if (success) {
            onRecordStopedListener.onRecordStoped(true, fileId);
        } else {
            // Stop failed, so the partial file is deleted and no id is returned.
            new File(getPath(fileId)).delete();
            onRecordStopedListener.onRecordStoped(false, null);
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            // Cleared so that a second call does nothing.
            mediaRecorder = null;
        }
    }

    private static String getPath(String fileId) {
        return Constants.VOICE_PATH + fileId + ".amr";
    }

    public static interface OnRecordStartedListener {
        void onRecordStarted();
    }

    public static interface OnRecordStopedListener {
        void onTooShort();

        void onRecordStoped(boolean success, String fileId);
    }
}
