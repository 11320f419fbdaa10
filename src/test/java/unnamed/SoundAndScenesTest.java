/*
 * Drives the game on the host through Play and SoundManager and checks internal fields directly,
 * not drawn output. The Sound stub only records a playing or stopped state, so that state is all
 * the sound checks can observe.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;

/** SoundManager's one slot, SceneManager's scene switching and the end of GameLoop. */
@RunWith(InHost.class)
public class SoundAndScenesTest {
    @Test
    public void soundPlaysOnlyWhenEnabledAndANewTuneTakesTheSlot() {
        SoundManager sound = new SoundManager();
        // Sound starts disabled, so this call leaves no tune selected.
        sound.playOnce("/sm.ott");
        assertEquals(-1, sound.currentSoundIndex);
        sound.setEnabled(true);
        sound.playLoop("/lu.ott");
        assertEquals(0, sound.currentSoundIndex);
        assertEquals("/lu.ott", sound.soundNames[0]);
        Sound tune = sound.sounds[0];
        assertEquals(Sound.SOUND_PLAYING, tune.getState());
        assertEquals(1, sound.currentLoopCount);

        // The new tune reuses slot 0, which shows there is a single slot. The looping tune is
        // stopped and replaced, and the loop count drops back to 0.
        sound.playOnce("/sm.ott");
        assertEquals("/sm.ott", sound.soundNames[0]);
        assertNotSame(tune, sound.sounds[0]);
        assertEquals(Sound.SOUND_STOPPED, tune.getState());
        assertEquals(0, sound.currentLoopCount);

        // Disabling stops the tune in the slot and clears the index, but the Sound object stays in
        // place.
        sound.setEnabled(false);
        assertEquals(-1, sound.currentSoundIndex);
        assertEquals(Sound.SOUND_STOPPED, sound.sounds[0].getState());
    }

    @Test
    public void switchingScenesLeavesTheOldResetsTheNewAndRepaintsInFull() {
        Play play = new Play().toMainMenu();
        MenuScreen menu = play.menu();
        // The title is filled only after the menu has run, so it starts out null.
        assertTrue(menu.title == null);
        play.tap(-2).tap(53).run(100);
        assertEquals(play.game.getText(0), menu.title);
        play.game.selectedIndex = 3;
        // Requesting a scene resets it at once and flags a full repaint, which one tick then
        // clears.
        play.scenes.requestScene(1);
        assertEquals("the new scene was reset", 3, menu.state);
        assertTrue(play.scenes.needsRefresh);
        play.tick(20);
        assertFalse(play.scenes.needsRefresh);

        // Switching back clears the menu's text lines and leaves the level in mode -2.
        play.scenes.requestScene(0);
        assertNull("the old scene was left", menu.textLines);
        assertEquals(-2, play.level().mode);

        // With the scene released, a key and a tick close the game menu.
        play.scenes.releaseScene();
        play.tap(-7).tick(20);
        assertFalse(play.game.menuOpen);
    }

    @Test
    public void destroyingTheMidletEndsTheLoop() throws Exception {
        Play play = new Play().toMainMenu();
        play.loop.resume();
        play.midlet.destroyApp(true);
        // Each sleep gives the loop thread time to act. pendingTime still reading 5 afterwards
        // shows nothing changed it.
        Thread.sleep(100);
        play.loop.pendingTime = 5;
        Thread.sleep(100);
        assertEquals(5, play.loop.pendingTime);
    }
}
