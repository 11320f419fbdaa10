/*
 * Loads tone resources into a one-slot cache and plays, tracks and stops them through
 * com.nokia.mid.sound.Sound, all gated by the soundEnabled flag. Each slot keeps a name and an age
 * counter, and loading a name not in the cache evicts the oldest slot, stopping its sound.
 * startSound looks up or loads a name, then playSound restarts it unless it is already the current
 * sound in the state it checks. currentSoundIndex and currentLoopCount track what is playing, and
 * stopCurrent resets them to -1 and 1.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class SoundManager
{
    public boolean soundEnabled = false;
    public boolean isReady = true;
    public int currentSoundIndex = -1;
    public int currentLoopCount = 1;
    public int[] soundPriorities = new int[1];
    public String[] soundNames = new String[1];
    public Sound[] sounds = new Sound[1];
    public boolean isPlaybackEnabled = true;

    public SoundManager()
    {
        this.loadAll();
    }

    /**
     * Passes a loop count of 1 to Sound.play, while playOnce passes 0; both do nothing while sound
     * is disabled.
     */
    public final void playLoop(String soundName)
    {
        if (this.soundEnabled) {
            try {
                this.startSound(soundName, 1);
            } catch (Exception e) {
            }

        }
    }

    public final void playOnce(String soundName)
    {
        if (this.soundEnabled) {
            try {
                this.startSound(soundName, 0);
            } catch (Exception e) {
            }

        }
    }

    public final void stopPlayback()
    {
        try {
            this.stopCurrent();
        } catch (Exception e) {
        }

    }

    public final void setEnabled(boolean enabled)
    {
        this.soundEnabled = enabled;
        if (!this.soundEnabled) {
            this.stopPlayback();
        }

    }

    private void loadAll()
    {
        for(int i = 0; i < 1; ++i) {
            this.soundPriorities[i] = 1;
            this.soundNames[i] = "";
            this.sounds[i] = null;
        }

        this.currentSoundIndex = -1;
        this.currentLoopCount = 1;

        try {
            // Each load misses the one-slot cache and evicts the previous sound, so after this
            // sequence only /st.ott stays loaded in slot 0.
            this.loadSound("/bg.ott");
            this.loadSound("/ss.ott");
            this.loadSound("/lu.ott");
            this.loadSound("/sm.ott");
            this.loadSound("/hd.ott");
            this.loadSound("/st.ott");
        } catch (Exception e) {
        }

    }

    /**
     * Returns the slot that holds soundName, loading the sound if needed; names match by endsWith.
     * Every other slot's counter grows on each call, and a miss reuses the slot with the highest
     * counter. At start, slot 0 has counter 1 and no matching name, so the first call misses,
     * raises the counter to 2, picks slot 0 and resets its counter to 0.
     */
    private int loadSound(String soundName)
    {
        boolean found = false;
        int index = -1;

        for(int i = 0; i < 1; ++i) {
            if (this.soundNames[i].endsWith(soundName)) {
                found = true;
                index = i;
                break;
            }
        }

        for(int i = 0; i < 1; ++i) {
            if (i != index) {
                ++this.soundPriorities[i];
            }
        }

        if (!found) {
            try {
                // Reuse the slot that has gone unused the longest
                int maxPriority = 0;
                index = 0;

                for(int i = 0; i < 1; ++i) {
                    if (this.soundPriorities[i] > maxPriority) {
                        maxPriority = this.soundPriorities[i];
                        index = i;
                    }
                }

                this.soundPriorities[index] = 0;
                this.soundNames[index] = soundName;
                if (this.sounds[index] != null) {
                    this.sounds[index].stop();
                    this.sounds[index] = null;
                }

                byte[] data = null;

                try {
                    // Reads the whole resource in 256-byte chunks; a read failure leaves data
                    // null.
                    InputStream in = this.getClass().getResourceAsStream(soundName);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] buf = new byte[256];

                    int n;
                    while((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }

                    in.close();
                    data = os.toByteArray();
                } catch (Exception e) {
                }

                this.sounds[index] = new Sound(data, 1);
            } catch (Exception e) {
            }
        }

        return index;
    }

    private void startSound(String soundName, int loopCount)
    {
        int index = -1;

        for(int i = 0; i < 1; ++i) {
            if (this.soundNames[i].endsWith(soundName)) {
                index = i;
                break;
            }
        }

        // If the name had to be loaded into the slot that was playing, that sound has just been
        // stopped, so tracking is reset to no sound.
        if (index < 0 && (index = this.loadSound(soundName)) == this.currentSoundIndex) {
            this.currentSoundIndex = -1;
            this.currentLoopCount = 1;
        }

        if (index >= 0) {
            byte soundIndex = (byte)index;
            this.playSound(soundIndex, loopCount);
        }

    }

    public final void playSound(byte soundIndex, int loopCount)
    {
        // Indices of 1 or more are ignored, since only slot 0 exists. Playback starts unless this
        // slot is already current, loaded, and either in state 0 or tracked with loop count -1.
        if (soundIndex >= 1) {
        } else if (soundIndex != this.currentSoundIndex || this.sounds[soundIndex] == null || this.sounds[soundIndex].getState() != 0 && this.currentLoopCount != -1) {
            // Calling loadSound with the slot's own name hits the cache, which resets this slot's
            // counter and ages the others.
            byte slot = (byte)this.loadSound(this.soundNames[soundIndex]);
            if (this.isPlaybackEnabled) {
                try {
                    this.stopCurrent();
                    this.currentSoundIndex = slot;
                    this.currentLoopCount = loopCount;
                    this.sounds[slot].play(loopCount);
                } catch (Exception e) {
                }

            }
        }
    }

    public final void stopCurrent()
    {
        if (this.currentSoundIndex >= 0 && this.sounds[this.currentSoundIndex] != null) {
            try {
                // Either branch stops the sound and resets tracking to no sound with loop count 1.
                if (this.sounds[this.currentSoundIndex].getState() == 0 || this.currentLoopCount == -1) {
                    this.sounds[this.currentSoundIndex].stop();
                    this.currentSoundIndex = -1;
                    this.currentLoopCount = 1;
                } else {
                    this.sounds[this.currentSoundIndex].stop();
                    this.currentSoundIndex = -1;
                    this.currentLoopCount = 1;
                }
            } catch (Exception e) {
            }

        }
    }


}
