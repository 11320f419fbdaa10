/*
 * Plays levels through Play.startGame, catchFruit and loseLife, then checks GameScreen and
 * PlayScreen fields. The checks cover level changes, the bonus stage, the pause menu, continues,
 * name entry and MIDlet pause. Mode -1 is the in-play mode that untilPlaying waits for, and -3 is
 * the mode a level or bonus stage reaches when it ends. Several tests force fields such as level,
 * timeLeft, lives or remainingTime, so an end case comes in one step instead of minutes of play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The jobs in play: levels, the bonus stage, the pause menu, lives, name entry, app pause. */
@RunWith(InHost.class)
public class PlayJobsTest {
    @Test
    public void fruitIsCaughtForPointsAndTheLevelEndsAfterItsCatches() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        assertEquals(1, game.level);
        assertEquals(5, game.timeLeft);
        play.catchFruit();
        assertEquals(4, game.timeLeft);
        assertTrue(game.score >= 100);
        assertTrue("a popup shows the points", game.activeLevel.activeCounts[0] > 0);
        // Level 1 starts with timeLeft 5, and each catch takes one off. The loop catches until it
        // reaches zero, capped at ten tries so that a missed catch cannot loop forever.
        for (int i = 0; i < 10 && game.timeLeft > 0; i++) {
            play.catchFruit();
        }
        play.tick(20);
        // One tick after the last catch, the level is in mode -3 and the level number is already
        // 2. Level 2 then starts with timeLeft 10.
        assertEquals(-3, play.level().mode);
        assertEquals(2, game.level);
        play.run(3000).untilPlaying();
        assertEquals(-1, play.level().mode);
        assertEquals(10, game.timeLeft);
    }

    @Test
    public void aJumperSentToTheLaneItStandsOnLandsAndThrowsAgain() {
        Play play = new Play().startGame();
        Jumper jumper = play.game.jumper;
        PlayScreen level = play.level();
        // Waits up to 5 s for jumping to reach 1, then sends the jumper to the lane it already
        // stands on. A rise in lifeTimer between two ticks counts as a throw, looked for over four
        // fallDelay spans.
        for (int t = 0; t < 5000 && jumper.jumping != 1; t += 20) {
            play.tick(20);
        }
        jumper.jumpTo(jumper.currentLane);
        boolean thrown = false;
        for (int t = 0, last = level.lifeTimer; t < 4 * level.fallDelay && !thrown; t += 20) {
            play.tick(20);
            thrown = level.lifeTimer > last;
            last = level.lifeTimer;
        }
        assertTrue(thrown);
    }

    @Test
    public void levelSixIsABonusStageWithItsTimeAndTargets() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        // With level 5 and one catch left, the next catch ends the level, so level 6 comes without
        // playing the five before it.
        game.level = 5;
        game.timeLeft = 1;
        play.catchFruit().tick(20);
        assertEquals(6, game.level);
        play.run(3000).tick(20);
        assertEquals(2, game.stageType);
        PlayScreen level = play.level();
        // Stage type 2 has a 30000 ms limit and ten targets. Its time text is 30 followed by text
        // 25 in upper case.
        assertEquals(30000, level.levelTime);
        assertEquals(10, level.targetCount);
        assertEquals("30" + game.getText(25).toUpperCase(), level.timeText);
        for (int t = 0; t < 10000 && !level.bonusStarted; t += 20) {
            play.tick(20);
        }
        // remainingTime counts down only once bonusStarted is set. Then 1000 ms of ticks take
        // exactly 1000 off.
        int left = level.remainingTime;
        assertTrue(left > 29000);
        play.run(1000);
        assertEquals(left - 1000, level.remainingTime);
        int score = game.score;
        // With 40 ms left, 100 ms of ticks run the clock out. The stage ends in mode -3 and adds
        // exactly 10000 to the score.
        level.remainingTime = 40;
        play.run(100);
        assertEquals(-3, level.mode);
        assertEquals("the time goal adds 10000", score + 10000, game.score);
        play.run(3000).untilPlaying();
        assertEquals("a normal level follows at the same number", 1, game.stageType);
        assertEquals(6, game.level);
    }

    @Test
    public void pauseMenuResumesTogglesSoundAndQuitsToTheMainMenu() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        PlayScreen level = play.level();
        play.tap(-7);
        assertTrue(game.menuOpen);
        // While the menu is open, 200 ms of ticks must leave the jumper's posX unchanged.
        int x = game.jumper.posX;
        play.run(200);
        assertEquals("play stands still", x, game.jumper.posX);
        // One -1 tap lands on option 2, and two -2 taps then land on option 1. There, select turns
        // sound on and sets savedSoundFlag without closing the menu. One more -1 tap and select
        // closes the menu.
        play.tap(-1);
        assertEquals(2, level.selectedOption);
        play.tap(-2).tap(-2);
        assertEquals(1, level.selectedOption);
        play.tap(53);
        assertTrue(game.savedSoundFlag);
        assertTrue(game.soundManager.soundEnabled);
        play.tap(-1).tap(53);
        assertFalse(game.menuOpen);

        // Reopening the menu and selecting after one -1 tap shows help, and -7 hides it. Two
        // selects then leave play for the main menu in state 4.
        play.tap(-7).tap(-1).tap(53);
        assertTrue(level.helpShown);
        play.tap(-7);
        assertFalse(level.helpShown);
        play.tap(53).tap(53).tick(20);
        assertEquals(4, play.menu().state);
    }

    @Test
    public void losingTheLastLifeOffersAContinue() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        PlayScreen level = play.level();
        // One lost life leaves 3. With lives forced to 1, the next loss sets gameOverFlag and
        // shows the continue prompt.
        play.loseLife();
        assertEquals(3, game.lives);
        game.lives = 1;
        play.loseLife();
        assertTrue(level.gameOverFlag);
        assertTrue(level.confirmShown);
        // Selecting on the prompt hides it, leaves extraLives at 2 and lives at 4, and play
        // resumes in mode -1.
        play.tap(53).untilPlaying();
        assertFalse(level.confirmShown);
        assertEquals(2, level.extraLives);
        assertEquals(4, game.lives);
        assertEquals(-1, level.mode);

        // With extraLives at 0, losing the last life needs no key: one tick later the menu screen
        // shows the scores, state 3.
        level.extraLives = 0;
        game.lives = 1;
        play.loseLife().tick(20);
        assertEquals("no continues left: the scores", 3, play.menu().state);
    }

    @Test
    public void nameEntryRefusesABlankNameAndSavesTheRecord() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        play.catchFruit();
        int score = game.score;
        game.lives = 1;
        play.loseLife().tap(53).tick(20);
        MenuScreen menu = play.menu();
        // After the last life is lost and one select, the menu screen is in state 10. A select
        // with nothing typed must keep it there.
        assertEquals(10, menu.state);
        play.run(100).tap(53).tick(20);
        assertEquals("a blank name is refused", 10, menu.state);
        // These taps enter the name BB, and the two selects confirm it. Reloading the store then
        // gives one record, BB with the score from the catch.
        play.tap(56).tap(54).tap(56).tap(56).tap(52).tap(56).tap(53).tap(53).tick(20);
        assertEquals(3, menu.state);
        game.loadRecords();
        assertEquals(1, game.recordCount);
        assertEquals("BB", game.recordNames[0]);
        assertEquals(String.valueOf(score), game.recordScores[0]);
        // Leaving the scores with -7 goes back to play, and the level now has extraLives 2.
        play.run(100).tap(-7).tick(20).untilPlaying();
        assertEquals("continued", 2, play.level().extraLives);
    }

    @Test
    public void pausingTheMidletOpensThePauseMenuAndHiddenKeysAreIgnored() throws Exception {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        // pauseApp during play opens the pause menu, and one select after startApp closes it.
        play.midlet.startApp();
        play.midlet.pauseApp();
        assertTrue(game.menuOpen);
        play.midlet.startApp();
        play.tap(53);
        assertFalse(game.menuOpen);

        // hideNotify opens the menu too. A key sent to the canvas while hidden leaves it open, and
        // the same key after showNotify closes it.
        play.loop.canvas.hideNotify();
        assertTrue(game.menuOpen);
        play.loop.canvas.keyPressed(53);
        assertTrue("keys wait while hidden", game.menuOpen);
        play.loop.canvas.showNotify();
        play.loop.canvas.keyPressed(53);
        assertFalse(game.menuOpen);
        play.loop.pause();
    }
}
