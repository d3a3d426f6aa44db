/*
 * Connects a lock-screen control panel to system settings. A shared instance keeps the audio
 * service and the volume bar, so volumeAdj can later move the bar to the current music volume.
 * initControls links the volume and brightness bars and the flash toggle in the given panel, and
 * must run first: until then both fields are null and volumeAdj does nothing.
 */
package com.dorsario.live.lockscreen.livelocker;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dorsario.live.lockscreen.R;

public class ControlPanelControler {

    public static ControlPanelControler control_instance = new ControlPanelControler();

    private AudioManager mAudioManager;

    private SeekBar mVolumeBar;

    private ControlPanelControler() {

    }

    public void initControls(final Context context, View panel) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mVolumeBar = panel.findViewById(R.id.seek_volume);
        // The bar's range equals the music stream's own steps, so a progress value can go to
        // setStreamVolume unchanged.
        mVolumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeAdj();
        mVolumeBar.setOnSeekBarChangeListener(new OnSeekChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // volumeAdj sets progress from code, which also fires this callback with fromUser
                // false; the check keeps those updates from being written back to the stream.
                if (fromUser)
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        SeekBar brightnessBar = panel.findViewById(R.id.seek_brightness);
        // 255 is the top of the system screen-brightness setting, so progress maps one to one onto
        // it.
        brightnessBar.setMax(255);
        // If the setting cannot be read, the bar keeps its default progress.
        try {
            brightnessBar.setProgress(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Exception e) {
        }
        brightnessBar.setOnSeekBarChangeListener(new OnSeekChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                try {
                    // Writing system settings needs the app to be allowed to do so; a refusal
                    // lands in the catch and the bar still moves.
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((CompoundButton) panel.findViewById(R.id.toggle_flash)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    // Uses the first camera id; on a device with no camera this index fails, and
                    // the catch absorbs it.
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void volumeAdj() {
        if (mVolumeBar != null && mAudioManager != null)
            mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Base listener that gives the tracking callbacks empty bodies, so subclasses only supply
     * onProgressChanged.
     */
    private abstract static class OnSeekChange implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
