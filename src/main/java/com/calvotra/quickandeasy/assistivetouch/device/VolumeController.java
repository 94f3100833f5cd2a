/*
 * Drives the system audio service: it raises, lowers, maxes or mutes the volume of the stream that
 * fits the current audio mode, and it reads, sets or cycles the ringer mode. The up, down, max and
 * mute methods first ask currentStreamType for the stream and then build their flags. The ring
 * stream always gets FLAG_ALLOW_RINGER_MODES, so a change can move the ringer between normal,
 * vibrate and silent. All methods act on the one AudioManager fetched in the constructor.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class VolumeController {
    private AudioManager audioManager;
    private int maxMusicVolume;
    private int maxRingVolume;

    /**
     * Constructor
     */
    public VolumeController(Context context) {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    /**
     * Increment volume
     */
    private void adjustVolumeUp() {
        int streamAudio = currentStreamType();
        int flags = AudioManager.FLAG_SHOW_UI;
        // Only the ring stream adds ringer-mode changes and a feedback sound, so raising ring
        // volume can bring the ringer out of silent or vibrate mode.
        if (streamAudio == AudioManager.STREAM_RING) {
            flags = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND;
        }
        audioManager.adjustStreamVolume(
                streamAudio,
                AudioManager.ADJUST_RAISE,
                flags);
    }
    
    /**
     * Decrement the volume
     */
    private void adjustVolumeDown() {
        int streamAudio = currentStreamType();
        int flags = 0;
        if (streamAudio == AudioManager.STREAM_RING) {
            flags = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND;
        } else {
            flags = AudioManager.FLAG_SHOW_UI;
        }
        // Unlike raising, lowering also vibrates, for every stream.
        flags |= AudioManager.FLAG_VIBRATE;
        audioManager.adjustStreamVolume(streamAudio, AudioManager.ADJUST_LOWER, flags);
    }

    /**
     * Returns current stream type.
     *
     * @return stream type (like AudioManager.STREAM_VOICE_CALL)
     */
    private int currentStreamType() {
        // Ring is the fallback: normal mode with no music playing, or any mode not checked below,
        // keeps STREAM_RING.
        int streamType = AudioManager.STREAM_RING;
        int mode = audioManager.getMode();
        // During a phone call or a VoIP-style communication session, the voice-call volume is the
        // one to change.
        if (mode == AudioManager.MODE_IN_CALL
                || mode == AudioManager.MODE_IN_COMMUNICATION) {
            streamType = AudioManager.STREAM_VOICE_CALL;
        } else if (mode == AudioManager.MODE_NORMAL && audioManager.isMusicActive()) {
            streamType = AudioManager.STREAM_MUSIC;
        }
        Log.e("XXXXXX", "Mode = " + mode + " streamAudio = " + streamType);
        return streamType;
    }

    /**
     * Get ringer mode
     * @return Real ringer mode
     */
    public int getRingerMode() {
        return audioManager.getRingerMode();
    }


    /**
     * Set selected stream volume
     * @param streamType Real stream type
     * @param volumeValue Real volume value
     */
    public void setStreamVolume(int streamType, int volumeValue) {
        // The volume value is passed through unchanged; no range check is done here.
        int flags = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE;
        if (streamType == AudioManager.STREAM_RING) {
            flags |= AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND;
        }
        audioManager.setStreamVolume(streamType, volumeValue, flags);
    }
    
    /**
     * Toggle ringer mode.
     * Toggles between normal, vibrate and silent.
     */
    public void toggleRingerMode() {
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            // Steps down by one using the platform constants NORMAL 2, VIBRATE 1 and SILENT 0:
            // normal goes to vibrate, vibrate goes to silent, and silent wraps back to normal
            // above.
            audioManager.setRingerMode(audioManager.getRingerMode() - 1);
        }
    }
    
    /**
     * Increment volume
     */
    public void volumeUp() {
        adjustVolumeUp();
    }
    
    /**
     * Decrement volume
     */
    public void volumeDown() {
        adjustVolumeDown();
    }

    /**
     * Set maximum possible volume.
     * The stream depends on the current audio mode.
     */
    public void setVolumeMax() {

        int streamType = currentStreamType();
        int flags = AudioManager.FLAG_SHOW_UI;
        if (streamType == AudioManager.STREAM_RING) {
            flags |= AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND;
        }
        // The maximum is read for the stream chosen now, so during a call this maxes the
        // voice-call volume rather than the ring volume.
        audioManager.setStreamVolume(streamType,
                                     audioManager.getStreamMaxVolume(streamType), flags);
    }
    
    /**
     * Set volume to zero.
     * The stream depends on the current audio mode.
     */
    public void setVolumeMute() {
        int streamType = currentStreamType();
        int flags = AudioManager.FLAG_SHOW_UI;
        if (streamType == AudioManager.STREAM_RING) {
            // Muting the ring stream adds vibration and ringer-mode changes but no sound, so the
            // ringer may switch to vibrate or silent at zero.
            flags |= AudioManager.FLAG_VIBRATE | AudioManager.FLAG_ALLOW_RINGER_MODES;
        }
        audioManager.setStreamVolume(streamType, 0, flags);
    }

    
}
