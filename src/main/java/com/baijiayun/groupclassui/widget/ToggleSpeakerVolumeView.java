/*
 * The speaker volume slider the left menu pops up: it sets the device's media volume and tells
 * the listener the new volume with the stream's range, so the speaker icon can follow.
 */
package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.widget.SeekBar;

public class ToggleSpeakerVolumeView extends SeekBar {
    private static final int STREAM = AudioManager.STREAM_MUSIC;
    private final AudioManager audioManager;
    /**
     * The stream's lowest volume index; it can only be read from Android P on, so earlier releases
     * use 0.
     */
    private final int minVolume;
    private OnVolumeChangeListener listener;

    public interface OnVolumeChangeListener {
        void onVolumeChange(int currentVolume, int minVolume, int maxVolume);
    }

    public ToggleSpeakerVolumeView(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        minVolume = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? audioManager.getStreamMinVolume(STREAM) : 0;
        // The bar starts at 0, so progress is the volume minus minVolume: with a stream range of 1
        // to 15, max is 14 and volume 7 shows as progress 6.
        setMax(audioManager.getStreamMaxVolume(STREAM) - minVolume);
        setProgress(audioManager.getStreamVolume(STREAM) - minVolume);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags change the device volume; setProgress from code does not
                // echo back.
                if (!fromUser) return;
                // Flags 0 shows no system volume panel and plays no sound.
                audioManager.setStreamVolume(STREAM, progress + minVolume, 0);
                if (listener != null) {
                    // The listener gets absolute stream values rather than the bar's progress.
                    listener.onVolumeChange(progress + minVolume, minVolume, audioManager.getStreamMaxVolume(STREAM));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }
}
