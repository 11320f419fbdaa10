/*
 * Checks PlayScreen's scoring in a started game. Fruit, targets and pickups are placed by hand, or
 * event 100 is sent through game.events. The tests then read the score, chain, life and difficulty
 * fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** PlayScreen's scoring: the missed-fruit penalty, chains and the extra-life threshold. */
@RunWith(InHost.class)
public class ScoringTest {
    @Test
    public void aMissedFruitCostsTwoHundredAndNeverWrapsTheScore() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        PhasedAttacker fruit = (PhasedAttacker) game.activeLevel.spawnFruit(2, 0);
        int popups = game.activeLevel.activeCounts[0];
        game.score = 500;
        // Event 100 with argument 2 takes 200 off, 500 to 300, and adds one popup. From
        // Integer.MIN_VALUE + 100, the score ends at 0 instead of wrapping.
        game.events.broadcastEvent(100, 2, fruit);
        assertEquals(300, game.score);
        assertEquals(popups + 1, game.activeLevel.activeCounts[0]);
        game.score = Integer.MIN_VALUE + 100;
        game.events.broadcastEvent(100, 2, fruit);
        assertEquals(0, game.score);
    }

    @Test
    public void catchesInOneMoveChainUpward() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        PlayerSprite player = game.inputHandler;
        play.climb();
        int top = player.getFrameTop();
        ((PhasedAttacker) game.activeLevel.spawnFruit(player.lane, 0)).setPosY(top + 40);
        ((PhasedAttacker) game.activeLevel.spawnFruit(player.lane, 0)).setPosY(top + 80);
        // Two fruit placed 40 and 80 pixels below the player's frame top are caught in one dash.
        // comboLength reaches 2, and score and maxChainScore both reach 300.
        play.tap(53);
        for (int t = 0; t < 1500 && game.comboLength < 2; t += 20) {
            play.tick(20);
        }
        assertEquals(2, game.comboLength);
        assertEquals(300, game.score);
        assertEquals(300, game.maxChainScore);
    }

    @Test
    public void aChainRestartsWhenTheMoveEnds() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        // catchFruit ends each dash with a second select, so chainValue is back to 0. The next
        // catch again scores 100, and maxCombo stays 1.
        play.catchFruit();
        assertEquals(100, game.score);
        assertEquals(0, game.chainValue);
        play.catchFruit();
        assertEquals(200, game.score);
        assertEquals(1, game.maxCombo);
    }

    @Test
    public void aTargetAndTheCollectAllPickupScoreTheirPointsOnce() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        PlayerSprite player = game.inputHandler;
        LaneManager lanes = game.activeLevel;
        ((PhasedAttacker) lanes.spawnFruit(0, 0)).setPosY(100);
        Entity target = lanes.nextRocket(4);
        Entity pickup = lanes.nextShot(2);
        // The target and pickup sit at x 110 and 125, just below the player's frame top, and the
        // sidestep to lane 4 runs into them. The score must come to exactly 2100, so neither is
        // counted twice.
        target.setPosX(110);
        pickup.setPosX(125);
        target.setPosY(player.getFrameTop() + 5);
        pickup.setPosY(player.getFrameTop() + 5);
        play.tap(54).run(300);
        assertEquals(4, player.lane);
        assertEquals("2000 for the target, 100 for the fruit", 2100, game.score);
    }

    @Test
    public void everyTwoHundredThousandTimesTheDifficultyGivesALifeUpToFour() {
        Play play = new Play().startGame();
        GameScreen game = play.game;
        game.lives = 2;
        // From 199950, one catch crosses 200000: lives go from 2 to 3, difficulty becomes 2 and
        // levelUp is set. The next catch gives no life. From 399950 with four lives, no fifth life
        // is given and difficulty stays 2.
        game.score = 199950;
        play.catchFruit();
        assertEquals(3, game.lives);
        assertEquals(2, game.difficulty);
        assertTrue(play.level().levelUp);
        play.catchFruit();
        assertEquals("the next one needs 400000", 3, game.lives);
        game.lives = 4;
        game.score = 399950;
        play.catchFruit();
        assertEquals(4, game.lives);
        assertEquals(2, game.difficulty);
    }
}
