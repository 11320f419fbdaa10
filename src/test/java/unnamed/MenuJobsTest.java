/*
 * Checks the loading screen and the main menu through Play, which steps the scene in 20 ms ticks
 * and feeds key taps. Each test builds a fresh Play, which deletes both record stores and joins a
 * new ScreenManager, so no test sees another's menu state or saved data. The assertions read
 * MenuScreen's state, selectedIndex and text fields, and GameScreen's fields, right after the taps
 * and ticks that should change them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The front-end jobs: loading, the main menu and the screens it opens. */
@RunWith(InHost.class)
public class MenuJobsTest {
    @Test
    public void startLoadsThirteenStepsThenAKeyOpensTheMainMenu() {
        Play play = new Play();
        assertEquals(7, play.menu().state);
        // A tap made before loadStep reaches 13 must leave state at 7. toMainMenu then ticks until
        // loading ends and takes the key that opens the menu.
        play.tick(20).tap(53).tick(20);
        assertEquals("a key before loading ends is ignored", 7, play.menu().state);
        play.toMainMenu();
        assertEquals(4, play.menu().state);
        assertTrue(play.game.inputHandler != null && play.game.activeLevel.freeCounts[2] == 60);
    }

    @Test
    public void mainMenuSelectionWrapsAndSelectOpensTheEntry() {
        Play play = new Play().toMainMenu();
        MenuScreen menu = play.menu();
        // Selection wraps both ways. One -1 tap from entry 0 lands on 5, and one -2 tap from 5
        // comes back to 0.
        play.tap(-1);
        assertEquals(5, menu.selectedIndex);
        play.tap(-2);
        assertEquals(0, menu.selectedIndex);
        play.tap(56).tap(56);
        assertEquals(2, menu.selectedIndex);
        play.tap(-5).tick(20);
        assertEquals(3, menu.state);
    }

    @Test
    public void soundSettingTogglesAndIsReadAtTheNextStart() {
        Play play = new Play().toMainMenu();
        assertFalse(play.game.soundManager.soundEnabled);
        // Two taps down and a select reach state 5. There, the next select flips soundEnabled and
        // puts text 14 on the first line.
        play.tap(-2).tap(53).run(100);
        assertEquals(5, play.menu().state);
        play.tap(53).tick(20);
        assertTrue(play.game.soundManager.soundEnabled);
        assertEquals(play.game.getText(14), play.menu().textLines.elementAt(0));

        // A fresh ScreenManager on the same SceneManager stands for the next start. Its screen 1
        // context must come up with sound already on.
        ScreenManager restart = new ScreenManager();
        restart.sceneManager = play.scenes;
        restart.init();
        assertTrue(restart.getScreen(1).context.soundManager.soundEnabled);

        play.tap(-7).tick(20);
        assertEquals(4, play.menu().state);
    }

    @Test
    public void highScoresShowTheSavedRecordsBestFirst() {
        Play play = new Play().toMainMenu();
        play.game.addRecord(500, "ANN");
        play.game.addRecord(900, "BOB");
        play.game.addRecord(700, "CY");
        play.game.sortRecords();
        // Index 0 is overwritten in memory after sorting. BOB is back at index 0 once the scores
        // open, so opening them must reload the saved list best first.
        play.game.recordNames[0] = "LOST";
        play.tap(-2).tap(-2).tap(53).tick(20);
        assertEquals(3, play.menu().state);
        assertEquals(3, play.game.recordCount);
        assertEquals("BOB", play.game.recordNames[0]);
        assertEquals("CY", play.game.recordNames[1]);
        assertEquals("700", play.game.recordScores[1]);
        assertEquals("ANN", play.game.recordNames[2]);
        play.tap(-7).tick(20);
        assertEquals(4, play.menu().state);
    }

    @Test
    public void controlsScrollAndTheRightSoftKeyGoesBack() {
        Play play = new Play().toMainMenu();
        // Three -1 taps from entry 0 wrap to entry 3. Its text is over 30 lines, so hasMoreLines
        // is set and each scroll tap moves scrollOffset by one.
        play.tap(-1).tap(-1).tap(-1).tap(53).run(100);
        MenuScreen menu = play.menu();
        assertEquals(2, menu.state);
        assertTrue(menu.hasMoreLines);
        assertTrue(menu.textLines.size() > 30);
        play.tap(-2).tick(20);
        assertEquals(1, menu.scrollOffset);
        play.tap(-1).tick(20);
        assertEquals(0, menu.scrollOffset);
        play.tap(-7).tick(20);
        assertEquals(4, menu.state);
    }

    @Test
    public void helpEndsWithTheMidletVersion() {
        Play play = new Play().toMainMenu();
        // The last help line must end with a space and the jar's MIDlet-Version, which the test
        // jar sets to 1.0.0.
        play.tap(-1).tap(-1).tap(53).run(100);
        MenuScreen menu = play.menu();
        assertEquals(1, menu.state);
        String last = (String) menu.textLines.lastElement();
        assertTrue(last, last.endsWith(" " + play.midlet.getAppProperty("MIDlet-Version")));
        assertEquals("1.0.0", play.midlet.getAppProperty("MIDlet-Version"));
        play.tap(-7).tick(20);
        assertEquals(4, menu.state);
    }
}
