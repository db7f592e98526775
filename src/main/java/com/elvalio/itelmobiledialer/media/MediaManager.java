package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Routes the audio of a VoIP call: in-communication mode while a call is connected, normal mode
 * otherwise.
 */
public class MediaManager {
    private final AudioManager audioManager;

    public MediaManager(DialerService service) {
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The mode applies to the whole device, so it has to be reset to normal when the call ends.
     */
    public void setEnabled(boolean enabled) {
        audioManager.setMode(enabled ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    /**
     * Returns the device to normal audio mode.
     */
    public void stop() {
        setEnabled(false);
    }
}
