/*
 * Works LaneManager's per-type sprite pools and PlayerSprite, starting from the main menu or a
 * started game. Each pool type has a free array with a free count and an active count. acquire,
 * recycle, clearLane, the rocket and shot feeds and the hit searches are checked by the counts and
 * slots they move. The player tests press keys, tick the scene and read lane, state, velY and the
 * slot arrays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** LaneManager's sprite pools, and PlayerSprite's states and slot items. */
@RunWith(InHost.class)
public class PoolsAndPlayerTest {
    @Test
    public void acquireTakesTheFrontRecycleReturnsToTheEndAndClearEmpties() {
        LaneManager lanes = new Play().toMainMenu().game.activeLevel;
        Entity first = lanes.freeLanes[0][0];
        Entity second = lanes.freeLanes[0][1];
        // acquire hands out free slot 0 and moves the next one to the front. Pool 0 starts with 20
        // free, so afterwards 19 are free and one is active.
        assertSame(first, lanes.acquire(0));
        assertSame(second, lanes.freeLanes[0][0]);
        assertEquals(1, lanes.activeCounts[0]);
        assertEquals(19, lanes.freeCounts[0]);
        // Recycling the same entity twice counts it once. It sits at the last free index, 19, with
        // 20 free and none active.
        lanes.recycle(0, first);
        lanes.recycle(0, first);
        assertSame(first, lanes.freeLanes[0][19]);
        assertEquals(0, lanes.activeCounts[0]);
        assertEquals(20, lanes.freeCounts[0]);
        // Twenty acquires empty the pool, and the next one returns null. clearLane then puts all
        // 20 back as free.
        for (int i = 0; i < 20; i++) {
            lanes.acquire(0);
        }
        assertNull(lanes.acquire(0));
        lanes.clearLane(0);
        assertEquals(0, lanes.activeCounts[0]);
        assertEquals(20, lanes.freeCounts[0]);
    }

    @Test
    public void rocketsAndShotsFollowTheLevelsPatternAndAMissingKindLeavesThePoolWhole() {
        Play play = new Play().toMainMenu();
        LaneManager lanes = play.game.activeLevel;
        play.game.level = 6;
        lanes.reset();
        int start = lanes.patternIndex;
        // Level 6's rocket kinds come from pattern, read from patternIndex and wrapping modulo 12.
        // Asking for kind 4 gives kind 4, and kind 7, absent from the pattern, gives null.
        for (int i = 0; i < 5; i++) {
            assertEquals(lanes.pattern[(start + i) % 12], lanes.nextRocket(-1).kind);
        }
        assertEquals(6, lanes.pattern[3]);
        assertEquals(4, lanes.nextRocket(4).kind);
        assertNull(lanes.nextRocket(7));
        // Five pattern rockets and one kind 4 rocket are active. The null for kind 7 took none,
        // and pool 1 still holds 24 in all.
        assertEquals(6, lanes.activeCounts[1]);
        assertEquals(24, lanes.activeCounts[1] + lanes.freeCounts[1]);

        play.game.level = 9;
        lanes.resetShots();
        start = lanes.shotPatternIndex;
        for (int i = 0; i < 5; i++) {
            assertEquals(lanes.shotPattern[(start + i) % 12], lanes.nextShot(-1).kind);
        }
        assertEquals(1, lanes.shotPattern[3]);
        assertEquals(2, lanes.nextShot(2).kind);
        // A kind 7 shot, likewise, returns null and leaves the number of active shots as it was.
        int shots = lanes.activeCounts[4];
        assertNull(lanes.nextShot(7));
        assertEquals(shots, lanes.activeCounts[4]);

        // At level 4, kind 4 starts the pattern and kind 5 is at index 2.
        play.game.level = 4;
        lanes.reset();
        assertEquals("kind 4 fills the rest", 4, lanes.pattern[0]);
        assertEquals(5, lanes.pattern[2]);
    }

    /**
     * The 10 s limit makes an endless search for a free fruit fail instead of hanging.
     */
    @Test(timeout = 10000)
    public void aPatternSpawnWithNoFreeFruitOfItsModeTakesAnother() {
        LaneManager lanes = new Play().toMainMenu().game.activeLevel;
        // Thirty spawns of mode 2 use up that mode's free fruit. The next pattern slot is then
        // forced to 2, and a spawn with mode -1 must still return a fruit.
        for (int i = 0; i < 30; i++) {
            assertEquals(2, ((PhasedAttacker) lanes.spawnFruit(0, 2)).mode);
        }
        lanes.spawnSlots[lanes.spawnCounter] = 2;
        assertNotNull(lanes.spawnFruit(0, -1));
    }

    @Test
    public void hitsNeedAnOverlapAndAFruitHitsOnlyWithItsFacingHalf() {
        Play play = new Play().toMainMenu();
        LaneManager lanes = play.game.activeLevel;
        Entity enemy = lanes.acquire(2);
        enemy.setPosX(50);
        enemy.setPosY(100);
        // findHit on pool 2 needs the box to overlap the enemy at (50, 100). A 40 by 40 box at the
        // origin misses, and a 10 by 10 box at (45, 95) hits.
        assertNull(lanes.findHit(2, 0, 0, 40, 40));
        assertSame(enemy, lanes.findHit(2, 45, 95, 10, 10));

        PhasedAttacker fruit = (PhasedAttacker) lanes.spawnFruit(1, 0);
        fruit.setPosY(60);
        // A box half the frame height wide, put at the fruit's left edge, misses. Moved right by
        // that half, it hits.
        int left = fruit.getFrameLeft();
        int half = fruit.getFrameHeight() >> 1;
        assertNull(lanes.findFruitHit(left, 60, half, 4));
        assertSame(fruit, lanes.findFruitHit(left + half, 60, half, 4));
    }

    @Test
    public void aSidestepRunsToTheLaneBeforeOtherMovesAndStopsAtTheEdge() {
        Play play = new Play().startGame();
        PlayerSprite player = play.game.inputHandler;
        // The player starts in lane 3. Holding 54 and then 50 runs the sidestep to lane 4 first,
        // in state 6, while the second key waits.
        assertEquals(3, player.lane);
        play.press(54).tick(20).press(50).tick(20);
        assertEquals("odd to even lane is the fast hop", 6, player.state);
        assertEquals(4, player.lane);
        play.release(50).release(54).run(300);
        assertEquals(0, player.state);
        // After the hop, state is 0 and the player stands at laneX[4]. From that even lane the
        // next sidestep uses state 8. One more tap once it has reached lane 5 leaves it there with
        // state 0 and no keys pending.
        assertEquals(play.game.laneX[4], player.getPixelX());
        play.tap(54).tick(20);
        assertEquals("even to odd lane is the slow step", 8, player.state);
        play.run(300).tap(54).tick(20);
        assertEquals(5, player.lane);
        assertEquals(0, player.state);
        assertEquals(0, player.pendingKeys.size());
        play.press(56).tick(20);
        assertEquals(2, player.state);
    }

    @Test
    public void dashingIntoTheJumperTurnsBackAndAnimatesTheDrop() {
        Play play = new Play().startGame();
        PlayerSprite player = play.game.inputHandler;
        Jumper jumper = play.game.jumper;
        // The jumper is started toward the player's lane and placed a quarter of its frame width
        // below the screen. The player then climbs and dashes; reaching state 4 must set dropping,
        // and animation index 21 must appear within the next 200 ms.
        play.level().lifeTimer = 100000;
        jumper.targetIndex = player.lane;
        jumper.startJump();
        jumper.setPosY(play.game.getScreenHeight() + (jumper.getFrameWidth() >> 2));
        play.climb().tap(53);
        for (int t = 0; t < 2000 && player.state != 4; t += 20) {
            play.tick(20);
        }
        assertTrue(player.dropping);
        boolean animated = false;
        for (int t = 0; t < 200; t += 20) {
            animated |= play.tick(20).game.inputHandler.getAnimIndex() == 21;
        }
        assertTrue(animated);
    }

    @Test
    public void slotItemsUpgradeFillFourSlotsClearAndRunOut() {
        Play play = new Play().startGame();
        PlayerSprite player = play.game.inputHandler;
        // Three type 2 items raise slot 0 to state 3 and then 4, and the last one sets its timer
        // to 4000 ms.
        player.addSlotItem(2);
        player.addSlotItem(2);
        assertEquals(3, player.slotStates[0]);
        player.addSlotItem(2);
        assertEquals(4, player.slotStates[0]);
        assertEquals(4000, player.slotTimers[0]);
        player.addSlotItem(2);
        player.addSlotItem(5);
        player.addSlotItem(6);
        // After type 2, 5, 6 and 1 items, slot 1 is in state 2 and findSlotOfType(1) gives 0. A
        // type 0 item then gives findSlotOfType(0) as 0.
        player.addSlotItem(1);
        assertEquals(2, player.slotStates[1]);
        assertEquals(0, player.findSlotOfType(1));
        player.addSlotItem(0);
        assertEquals(0, player.findSlotOfType(0));

        // findSlotOfType(1) reads 1 at 1900 ms and 0 at 2100 ms, so the item just added runs out
        // between the two.
        player.addSlotItem(1);
        play.run(1900);
        assertEquals(1, player.findSlotOfType(1));
        play.run(200);
        assertEquals(0, player.findSlotOfType(1));
    }

    @Test
    public void theSpeedItemMakesTheKeyMovesFaster() {
        Play play = new Play().startGame();
        PlayerSprite player = play.game.inputHandler;
        // velY under the key is negative. With a type 5 item, the same key gives a lower velY
        // still.
        play.press(50).tick(20);
        int plain = player.velY;
        play.release(50).tick(20);
        player.addSlotItem(5);
        play.press(50).tick(20);
        assertTrue(player.velY < plain && plain < 0);
    }
}
