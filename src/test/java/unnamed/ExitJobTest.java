package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Quitting ends the MIDlet, so this job runs in a host of its own. */
@RunWith(InHost.class)
public class ExitJobTest {
    @Test
    public void exitPromptOpensFromBothPlacesAndSelectQuits() {
        Play play = new Play().toMainMenu();
        MenuScreen menu = play.menu();
        // The same key opens the exit prompt and, pressed again, closes it.
        play.tap(-7);
        assertTrue(menu.subMenuOpen);
        play.tap(-7);
        assertFalse(menu.subMenuOpen);
        play.tap(-1).tap(53).tick(20);
        assertTrue(menu.subMenuOpen);
        assertTrue(play.loop.running);
        // Select on the open prompt ends the loop, which the running flag shows.
        play.tap(53);
        assertFalse(play.loop.running);
    }
}
