/*
 * Stand-in for the phone maker's device sound, which no registry serves and which is device
 * hardware: it plays nothing, and only keeps the state that callers read (0 while playing).
 * Null data, as from a missing tune resource, is accepted.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    /**
     * Plays nothing, and the state stays playing until stop, unlike a device, where a tune that
     * ends goes back to stopped.
     */
    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
