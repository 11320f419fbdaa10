/*
 * Runs one play session of a lane game: per-frame movement, spawning, collision scoring and
 * drawing, for normal levels and for bonus stages. update picks one handler each frame from the
 * mode value and several flags. The title fade (-2) leads to updateTitle, then the intro, then
 * updatePlaying or updateBonusStage. Once stageOver is set, endStage switches to mode -3 and
 * updateOver waits before nextStage rebuilds the texts and returns to mode -2. Game state lives in
 * fields shared with the GameScreen context: score, lives, level, stageType, stageOver and
 * timeLeft. The event handlers and key callbacks change that same state between frames. enter must
 * run before any update or render, because it builds the layout and sets up the sprite pools.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game-play screen: owns the per-frame update, collision checks, scoring and drawing for normal
 * levels (stageType 1) and bonus stages (stageType 2), and reacts to numbered events through
 * onEvent. Layout fields are computed once in reset when context.isGameOver is set.
 */
public final class PlayScreen extends Actor implements EventListener {

    public int hudWidth;
    public int panelX;
    public int panelY;
    /**
     * Frames since the gauge last gained power; addProgress resets it to 0, and drawGameView draws
     * a sweep line sweepCounter/2 pixels above the gauge bottom until it reaches the red fill.
     */
    public int sweepCounter;
    public int laneBottom;
    public int gap;
    public int topLane;
    /**
     * Bonus goals met in the current bonus stage, 0 to 2: one for hitting enough targets and one
     * for lasting the full time; 2 shows bonusText and adds 50000.
     */
    public int bossHits;
    public boolean bonusStarted;
    public int scrollStep;
    public int textY;
    public int lineHeight;
    public int halfCoinWidth;
    /**
     * Set by a kind-1 pickup; while true, fruit updates run with a negated delta and no spawns
     * happen until stunTimer runs out.
     */
    public boolean stunned;
    public int lowerTextY;
    public int row4Y;
    public int coinTextX;
    public int topRowY;
    public int bottomRowY;
    public int lineY;
    public int halfFontHeight;
    public int lineOffset;
    public int helpY;
    public int iconX;
    public int sparkHalfWidth;
    public int iconY;
    public int lastY;
    public int scoreHalfWidth;
    public int timeIconX;
    public int statusY2;
    public int statusY;
    public int rowSpacing;
    public int centerX;
    public int midY;
    public int selectY;
    public int selectTop;
    public int buttonY;
    /**
     * Millisecond countdown for random rockets from updateTargets; 20000 on normal levels,
     * spawnInterval on bonus stages.
     */
    public int spawnTimer;
    /**
     * Millisecond countdown to the next fruit spawn; updateLife lets it go negative to time the
     * jumper's landing.
     */
    public int lifeTimer;
    /**
     * Millisecond countdown for random items from spawnItem, reloaded from moveDelay.
     */
    public int itemTimer;
    /**
     * Millisecond countdown for dropItem, reloaded to 8000 after each attempt and by event 101.
     */
    public int dropTimer;
    public Vector helpLines;
    /**
     * Power gauge from 0 to 30. Reaching 30 powers the player in checkCollisions, and the collect
     * methods clamp it back to 30 when scaled gains overshoot.
     */
    public int powerLevel;
    /**
     * A third of the screen width. The two side lanes are centred at (width - sideOffset) / 2 and
     * (width + sideOffset) / 2. For a 240 px screen that gives 80 and 160.
     */
    public int sideOffset;
    public LaneManager sprites;
    /**
     * Bonus-stage quota and hits so far. A stage whose hits reach the quota earns one bossHits
     * point.
     */
    public int targetCount;
    public int targetsHit;
    public int remainingTime;
    /**
     * Fixed-point horizontal camera offset. updateScroll eases it toward scrollTarget, and render
     * converts it to pixels for every layer.
     */
    public int scrollX;
    /**
     * Milliseconds before another forced item may spawn in a given lane. It is set to 4000 by a
     * forced spawn and counts down only while it is not negative.
     */
    public int cooldown;
    public Vector infoLines;
    /**
     * Gap between bonus-stage rockets, levelTime / (targetCount + 1). With 30000 ms and 12 targets
     * this is 2307 ms.
     */
    public int spawnInterval;
    public int levelTime;
    /**
     * Fruit spawn period in ms: 2250 at level 1, less 83 per level, never below 1250.
     */
    public int fallDelay;
    /**
     * Period of random item spawns. It uses the level formula in startGame on normal levels and a
     * separate one in startBonusStage.
     */
    public int moveDelay;
    /**
     * Score shown in the HUD. animateScore steps it toward context.score each frame, so large
     * awards roll up instead of jumping.
     */
    public int displayScore;
    public int endDelay;
    public int pauseDelay;
    /**
     * Stun time left in ms, starting at 5000. render flashes the screen white while it is above
     * 4850, which covers the first 150 ms.
     */
    public int stunTimer;
    /**
     * Continues left after the last life is lost: 3 on a new game, one used by each resetRound.
     */
    public int extraLives;
    /**
     * Milliseconds left of the extra-life blink started by addScore; update clears levelUp when it
     * runs out.
     */
    public int bonusFlashTime;
    public boolean helpShown;
    public boolean confirmShown;
    public boolean introShown;
    public boolean levelUp;
    public boolean hitFlag;
    public boolean gameOverFlag;
    public boolean speedFlag;
    public boolean frozen;
    /**
     * Slot 0..5 used by the previous random item, so the next random item lands in a different
     * slot.
     */
    public int lastSlot;
    public int musicIndex;
    public int fallSpeed;
    /**
     * Remaining ms of the pickup icon flying to the slot display. While positive, updatePlaying
     * shrinks the distance between flashX/flashY and the slot icon.
     */
    public int flashTime;
    public int flashX;
    public int flashY;
    public int flashType;
    public Sprite soundPlayer;
    public int speedTimer;
    public SoundManager musicPlayer;
    /**
     * Fixed-point camera target chosen from the player's lane: left pair, middle pair or right
     * pair.
     */
    public int scrollTarget;
    /**
     * Milliseconds of freeze after events 103 and 104. While positive, the player sprite is drawn
     * with the glow even when not powered.
     */
    public int boostTime;
    public int centerY = 0;
    public int wrapWidth = 0;
    public int baseFall;
    public int bulletSize;
    public int sparkSpeed;
    public int listY;
    public int glowStep;
    public int panelHeight;
    public int panelInnerWidth;
    public int panelLeft;
    public int panelTop;
    /**
     * RGB colour of the power glow. Only its green byte changes, so it moves between 0xff0000 and
     * 0xffff00.
     */
    public int glowColor;
    /**
     * When true, updateGlow lowers the green byte by glowStep each frame; when false, it raises
     * it.
     */
    public boolean glowUp;
    /**
     * Music per stage type, indexed by musicIndex (0 normal, 1 bonus); both entries name the same
     * resource.
     */
    public String[] levelMusic = new String[2];
    public int maxFallSpeed;
    public String levelText;
    public String targetText;
    public String scoreText;
    public String timeText;
    public String livesText;
    public int fontHeight;
    public StringBuffer textBuffer;
    public String bonusText;
    public String roundText;
    public String titleText;
    public String finalText;
    public int sparkWidth;
    public int timeDrawY;
    public int timeDrawX;
    public int sparkY;
    /**
     * Fixed-point fall-speed increase per level from level 8 onward, added in startGame before
     * scaling.
     */
    public static final int scoreStep = FixedMath.toFixed(50);
    /**
     * Pause-menu cursor 0..2. Selecting it raises event 0 (resume), 1 (sound toggle) or 2 (help).
     */
    public int selectedOption;

    /**
     * Only the sound manager and line height are cached here; sprites, soundPlayer and all layout
     * fields are assigned in enter.
     */
    public PlayScreen(GameScreen context) {
        super(context);
        musicPlayer = context.soundManager;
        lineHeight = context.fontLineHeight;
    }

    private void updateTargets(int delta, int lane, boolean left, boolean top)
    {
        Entity shot;
        // A lane of -1 means the timer-driven random spawn; any other lane forces one rocket into
        // that lane without advancing the timer.
        if (lane == -1)
        {
            spawnTimer -= delta;
        }
        // This check also runs for forced spawns, so a forced call made after the timer expired
        // adds a random rocket as well.
        if (spawnTimer <= 0)
        {
            if ((shot = sprites.nextRocket(-1)) != null)
            {
                // The low random bit picks the side lane. The y position is drawn from topLane up
                // to, but not including, laneBottom.
                if ((context.randomGenerator.nextRandom() & 1) == 0) {
                    shot.setPosX(context.getScreenWidth() - sideOffset >> 1);
                } else {
                    shot.setPosX(context.getScreenWidth() + sideOffset >> 1);
                }
                shot.setPosY(context.randomGenerator.nextRandom() % (laneBottom - topLane) + topLane);
            }
            spawnTimer = context.stageType == 1 ? 20000 : spawnInterval;
        }
        // A forced rocket goes to the chosen side lane, either at topLane or at laneBottom,
        // depending on top.
        if ((lane >= 0) && (shot = sprites.nextRocket(lane)) != null) {
            shot.setPosX(left ? (context.getScreenWidth() - sideOffset) >> 1 : (context.getScreenWidth() + sideOffset) >> 1);
            if (top) {
                shot.setPosY(topLane);
                return;
            }
            shot.setPosY(laneBottom);
        }
    }

    private void spawnItem(int delta, int lane)
    {
        Enemy enemy;
        int value;
        // itemTimer drops even on forced calls. A forced spawn needs only the lane cooldown to
        // have expired, not the timer.
        itemTimer -= delta;
        if (itemTimer <= 0 || lane >= 0 && cooldown <= 0)
        {
            // Pool 2 holds both item kinds. Entries that are not kind 1 are put back one at a time
            // until a kind-1 item turns up or the pool is empty.
            enemy = (Enemy) sprites.acquire(2);
            while (enemy.kind != 1) {
                sprites.recycle(2, enemy);
                if ((enemy = (Enemy) sprites.acquire(2)) == null) {
                    break;
                }
            }
            if (enemy != null)
            {
                // Kind-1 items are shown with the buttonDown frame set.
                enemy.setFrameSet(context.buttonDown);
                value = 0;
                if (lane >= 0)
                {
                    value = lane;
                    // A forced spawn sets only the cooldown; itemTimer is left alone, so the
                    // random schedule keeps its timing.
                    cooldown = 4000;
                } else
                {
                    // pick a slot different from the previous one
                    for (value = lastSlot; value == lastSlot; value = context.randomGenerator.nextRandom() % 6) {}
                    lastSlot = value;
                    itemTimer = moveDelay;
                }
                // Even slots sit left of laneX[slot] and odd slots to its right, offset by half
                // the frame height plus 2 or 5 px. enemy.level keeps the slot so handleItemHits
                // can match it against the player's lastLane.
                enemy.setPosX((value & 1) == 0 ? (context.laneX[value] - (enemy.getFrameHeight() >> 1)) + 2 : (context.laneX[value] + (enemy.getFrameHeight() >> 1)) + 5);
                enemy.level = value;
                enemy.setPosY(context.rowHeight + (enemy.getFrameWidth() >> 1));
            }
        }
    }

    private void tryCatch()
    {
        Enemy enemy;
        if (context.level >= 8)
        {
            // For lane centres k and j, the jumper's x must lie strictly within 2 px of one of
            // them. With k = 80 that means x is 79, 80 or 81.
            int i = context.jumper.getDrawX(), k = (context.getScreenWidth() - sideOffset) >> 1, j = (context.getScreenWidth() + sideOffset) >> 1;
            // Fires only when the jumper is within 2 px of either lane centre, is active, and
            // the player is not stunned.
            if ((i > k - 2 && i < k + 2 || i < j + 2 && i > j - 2) && context.jumper.stumbled && !stunned)
            {
                // Scans the shared item pool for a kind-0 item, returning other kinds, as
                // spawnItem does for kind 1.
                enemy = (Enemy) sprites.acquire(2);
                while (enemy.kind != 0) {
                    sprites.recycle(2, enemy);
                    if ((enemy = (Enemy) sprites.acquire(2)) == null) {
                        break;
                    }
                }
                if (enemy != null)
                {
                    context.jumper.resetPose();
                    // The item drops into whichever lane centre is on the jumper's side of the
                    // screen middle, and starts moving upward at fallSpeed.
                    enemy.setPosX(i >= centerX ? j : k);
                    enemy.setPosY(context.scrollY);
                    enemy.velY = -fallSpeed;
                }
            }
        }
    }

    private void dropItem(int delta, int lane, boolean flag)
    {
        Projectile bullet;
        int spawnX;

        // dropTimer advances only for random drops. A forced lane or a zero delta fires at once;
        // event 100 passes delta 0 through spawnItem, not here.
        if (lane == -1)
        {
            dropTimer -= delta;
        }
        if (dropTimer <= 0 || lane >= 0 || delta == 0)
        {
            // A shot spawns only when the walker can switch to state 1 and the shot pool has a
            // free entry. The timer is reloaded either way.
            if (context.walker.canChangeTo(1) && (bullet = sprites.nextShot(lane)) != null)
            {
                if (lane >= 0)
                {
                    spawnX = flag ? (context.getScreenWidth() - sideOffset) >> 1 : (context.getScreenWidth() + sideOffset) >> 1;
                } else
                if ((context.randomGenerator.nextRandom() & 1) == 0)
                {
                    spawnX = (context.getScreenWidth() - sideOffset) >> 1;
                } else
                {
                    spawnX = (context.getScreenWidth() + sideOffset) >> 1;
                }
                // Shots are moved 4 px left of the lane centre, and kind 2 moves back 5 px, ending
                // 1 px right of it.
                spawnX -= 4;
                if (bullet.kind == 2) {
                    spawnX += 5;
                }
                bullet.setPosX(spawnX);
                bullet.setPosY(context.rowHeight + (context.walker.getFrameWidth() >> 1));
                bullet.velY = FixedMath.multiply(sparkSpeed, GameScreen.SPEED_SCALE);
                // The walker is given the same x, y and velocity as the shot, so the two fall
                // together.
                context.walker.setPosX(spawnX);
                context.walker.startWalk();
                context.walker.setPosY(context.rowHeight + (context.walker.getFrameWidth() >> 1));
                context.walker.velY = FixedMath.multiply(sparkSpeed, GameScreen.SPEED_SCALE);
            }
            dropTimer = 8000;
        }
    }

    private void updateLife(int i)
    {
        lifeTimer -= i;
        if (lifeTimer <= 0)
        {
            if (context.jumper.jumping == 1) {
                // A fruit appears in the jumper's current lane. The jumper then heads for
                // sprites.nextType, or jumps in place if it is already there.
                context.activeLevel.spawnFruit(context.jumper.currentLane, -1);
                // Keeps at least 1669 ms between spawns unless fallDelay is already that long or
                // the jumper's lane matches nextType >> 1.
                lifeTimer = fallDelay >= 1669 || sprites.nextType >> 1 == context.jumper.currentLane ? fallDelay : 1669;
                if (context.jumper.currentLane != sprites.nextType) {
                    context.jumper.jumpTo(sprites.nextType);
                    return;
                }
                context.jumper.startJump();
                return;
            }
            // A jumper still in flight (as after a jump to the lane it stands on) is landed on its
            // target once the timer has run a full fallDelay past zero.
            if (lifeTimer < -fallDelay)
            {
                context.jumper.startJump();
            }
        }
    }

    private void addScore(int i)
    {
        if (i != -200)
            context.score += i;
        else
        {
            // a penalty never wraps the score around
            int j = context.score;
            context.score += i;
            if (context.score > j)
            {
                context.score = 0;
            }
        }
        // Extra-life threshold rises with difficulty. At difficulty 1 a life comes at 200000; the
        // next comes at 400000, once difficulty is 2.
        if (context.score >= 200000 * context.difficulty)
        {
            context.lives++;
            // lives is capped at 4; once capped, difficulty no longer rises and no level-up
            // flash starts.
            if (context.lives > 4)
            {
                context.lives = 4;
                return;
            }
            context.difficulty++;
            levelUp = true;
            bonusFlashTime = 1000;
        }
    }

    private void clearPieces()
    {
        PhasedAttacker b;
        // Attacks every fruit in the full width and five quarters of the screen height. The loop
        // ends only when findFruitHit stops returning fruits that were already attacked.
        while ((b = ((PhasedAttacker) (sprites.findFruitHit(0, 0, context.getScreenWidth(), (5 *
                context.getScreenHeight()) >> 2)))) != null)
        {
            b.attack();
        }
    }

    private void resetRound()
    {
        // Starts a continue: uses one extra life and restores lives, difficulty, score and camera.
        // buildLevelText then puts the screen back into the title fade of a normal level.
        context.stageType = 1;
        context.stageOver = false;
        powerLevel = 0;
        extraLives--;
        scrollX = FixedMath.toFixed(0);
        scrollTarget = FixedMath.toFixed(0);
        context.lives = 4;
        context.difficulty = 1;
        pauseDelay = 3000;
        context.inputHandler.reset();
        context.inputHandler.setPosY(context.bottomBound);
        context.score = 0;
        // Clearing isLoaded means a later enter plays the intro rather than calling resetRound
        // again.
        context.isLoaded = false;
        buildLevelText();
    }

    private void drawGates(Graphics gg, int i)
    {
        Image image = context.logoImage;
        // The gate image is drawn centred (anchor 3) over the three lanes, sideOffset apart, and
        // shifted left by the camera offset i.
        int gateX = centerX - i - 2;
        int gateY = context.rowHeight;
        gg.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        gg.drawImage(image, gateX - sideOffset, gateY, 3);
        gg.drawImage(image, gateX, gateY, 3);
        gg.drawImage(image, gateX + sideOffset, gateY, 3);
    }

    private void drawMenu(Graphics g) {
        g.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        // Continue prompt shown while confirmShown is set: a full-width frame six lines tall at
        // textY, the wrapped info text, then text 41 and the remaining continues from livesText.
        Vector vector = infoLines;
        int linesCount = vector.size();
        int startY = textY;
        int centerX = this.centerX;
        int panelWidth = context.getScreenWidth();
        Actor.drawFrame(g, centerX - (panelWidth >> 1), startY, panelWidth, lineHeight * 6);
        for (int i = 0; i < linesCount; i++) {
            startY += lineHeight;
            context.fontRenderer.drawStringAligned(g, (String) vector.elementAt(i), centerX, startY, 3);
        }
        startY += lineHeight << 1;
        context.fontRenderer.drawStringAligned(g, context.getText(41), centerX, startY, 3);
        startY += lineHeight;
        context.fontRenderer.drawStringAligned(g, livesText, centerX, startY, 3);
    }

    private void drawGameView(Graphics gg) {
        int x = 0;

        gg.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        gg.setColor(0xffffff);
        // Left part of the HUD: a white backing square, the background image offset by half the
        // spark width, and the spark image anchored at its left centre (anchor 6).
        gg.fillRect(sparkHalfWidth + 4, 4, panelInnerWidth, panelInnerWidth);
        gg.drawImage(context.backgroundImage, sparkHalfWidth, 0, 0);
        gg.drawImage(context.sparkImage, 0, sparkY, 6);
        // Normal levels show timeLeft, which countdown lowers once per fruit eaten, and draw the
        // slot icons only when the player holds more than one type-0 slot item. Bonus stages show
        // the remaining whole seconds instead.
        if (context.stageType != 2) {
            gg.drawImage(context.iconImage, iconX, iconY, 3);
            timeDrawX = (sparkWidth - context.getNumberWidth(context.timeLeft)) >> 1;
            context.drawText(gg, context.timeLeft, timeDrawX, timeDrawY);
            if (context.inputHandler.findSlotOfType(0) > 1) {
                context.inputHandler.drawSlots(gg);
            }
        } else {
            gg.drawImage(context.cursorImage, iconX, iconY, 3);
            timeDrawX = (sparkWidth - context.getNumberWidth(remainingTime / 1000)) >> 1;
            context.drawText(gg, remainingTime / 1000, timeDrawX, timeDrawY);
        }
        // The gauge is drawn inside its panel with a 3 px margin, so the arcs are clipped to that
        // rectangle.
        gg.setClip(panelLeft - 3, panelTop - 3, panelInnerWidth + 6, panelHeight + 6);
        // power gauge: white empty part, red filled part, yellow sweep lines
        if (boostTime <= 0) {
            // Fill height is in proportion to powerLevel out of 30. With panelHeight 40 and
            // powerLevel 15, y is 20: the upper half stays white and the lower half turns red.
            int y = panelHeight - ((powerLevel * panelHeight) / 30);
            gg.setColor(0xffffff);
            gg.fillArc(panelLeft - 2 - 2, panelTop - 3, panelInnerWidth + 4 + 4, y + 6, 0, 360);
            gg.setColor(0xff0000);
            gg.fillArc(panelLeft - 2 - 2, panelTop + y, panelInnerWidth + 4 + 4, panelHeight - y, 0, 360);
            if (y < panelHeight + 6) {
                gg.setColor(0xffff00);
                gg.drawLine(panelLeft - 2 - 2, panelTop + y - 1, (panelLeft + panelInnerWidth - 1) + 4 + 4, (panelTop + y) - 1);
                sweepCounter++;
                if (sweepCounter < (panelHeight - y) << 1) {
                    gg.drawLine(panelLeft - 2 - 2, (panelTop + panelHeight) - (sweepCounter >> 1) - 1, (panelLeft + panelInnerWidth - 1) + 4 + 4, (panelTop + panelHeight) - (sweepCounter >> 1) - 1);
                }
            }
        }
        // When powered or boosting, one solid arc in the glow colour replaces the gauge.
        if (context.inputHandler.powered || boostTime > 0) {
            gg.setColor(glowColor);
            gg.fillArc(panelLeft - 2 - 2, panelTop - 3, panelInnerWidth + 4 + 4, panelHeight + 6, 0, 360);
        }
        gg.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());

        gg.drawImage(context.backgroundImage, panelX, panelY, 0);

        // blink while hit or after a level up
        boolean flag = false;
        if (hitFlag || levelUp) {
            // While blinking, the effects layer is drawn on about 85 of every 100 frames. It is
            // drawn every frame while the pause menu is open.
            if (context.randomGenerator.nextRandom() % 100 < 85 || context.menuOpen) {
                flag = true;
            }
        } else {
            flag = true;
        }

        if (flag) {
            soundPlayer.paint(gg, panelX, panelY);
        }
        gg.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        gg.drawImage(context.sparkImage, context.getScreenWidth(), sparkY, 10);
        if (hitFlag || levelUp) {
            if (context.lives > 1) {
                // During a hit or level-up the shown count is one lower than normal (lives -
                // 2 instead of - 1).
                timeDrawX = (context.getNumberWidth(context.lives - 2)) >> 1;
                x = (context.getScreenWidth() - (sparkWidth >> 1)) - timeDrawX;
                context.drawText(gg, context.lives - 2, x, timeDrawY - ((context.storedFontHeight - context.storedFontHeight) >> 1));
            }
        } else {
            // Normal display: lives - 1 is centred under the right spark image.
            timeDrawX = (sparkWidth - context.getNumberWidth(context.lives - 1)) >> 1;
            x = (context.getScreenWidth() - sparkWidth) + timeDrawX;
            context.drawText(gg, context.lives - 1, x, timeDrawY);
        }
        gg.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        int y = context.margin;
        // The animated score is centred along the top margin.
        x = (context.getScreenWidth() - context.getNumberWidth(displayScore)) >> 1;
        context.drawText(gg, displayScore, x, y);
        if (flashTime > 0) {
            x = 0;
            int width = bulletSize;

            // bulletImage is a strip of square frames bulletSize wide. The clip shows one frame:
            // kind 0 uses the third, kind 3 the second, and kind 1 the first.
            switch (flashType) {
                case 0:
                    x = width << 1;
                    break;

                case 3:
                    x = width;
                    break;

                default:
                    break;
            }

            gg.setClip(flashX, flashY, width, width);
            gg.drawImage(context.bulletImage, flashX - x, flashY, 0);
        }
    }

    private void drawTitle(Graphics gg) {
        gg.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        BitmapFont font = context.fontRenderer;
        // End-of-stage summary, drawn in mode -3. Normal levels after the first add labels 35 and
        // 36 with levelText (maxCombo) and scoreText (maxChainScore). Bonus stages show the time
        // and target results and the 50000 bonus once both goals are met.
        if (!gameOverFlag) {
            if (context.level > 1) {
                font.drawStringAligned(gg, titleText, centerX, selectTop, 17);
                font.drawStringAligned(gg, context.getText(34), centerX, selectY, 17);
            } else {
                font.drawStringAligned(gg, titleText, centerX, midY, 17);
                font.drawStringAligned(gg, context.getText(34), centerX, lineY, 17);
            }
            if (context.stageType != 2) {
                if (context.level > 1) {
                    font.drawStringAligned(gg, context.getText(35), centerX, midY, 17);
                    context.fontRenderer.drawStringAligned(gg, levelText, centerX, lineY, 17);
                    font.drawStringAligned(gg, context.getText(36), centerX, topRowY, 17);
                    context.fontRenderer.drawStringAligned(gg, scoreText, centerX, bottomRowY, 17);
                }
            } else {
                // The bonus result strings are centred on half the current clip width, which the
                // preceding setClip makes the full screen width.
                timeText = timeText.trim();
                context.fontRenderer.drawStringAligned(gg, timeText, gg.getClipWidth() >> 1, midY + 2, 17);
                context.fontRenderer.drawStringAligned(gg, targetText, gg.getClipWidth() >> 1, lowerTextY, 3);
                if (bossHits == 2) {
                    context.fontRenderer.drawStringAligned(gg, bonusText, (gg.getClipWidth() >> 1) - 1, lastY - 5, 3);
                }
            }
        } else {
            // Game over replaces the summary with texts 38 and 37 and the final score from
            // finalText.
            font.drawStringAligned(gg, context.getText(38), centerX, selectY, 17);
            font.drawStringAligned(gg, context.getText(37), centerX, helpY, 17);
            context.fontRenderer.drawStringAligned(gg, finalText, centerX, buttonY, 17);
        }
    }

    private void drawResult(Graphics gg) {
        gg.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        // Drawn during the intro: the round name, and for bonus stages also the time goal beside
        // the coin icon and the target goal.
        context.fontRenderer.drawStringAligned(gg, roundText, centerX, midY, 3);
        if (context.stageType == 2) {
            context.fontRenderer.drawStringAligned(gg, timeText, coinTextX, statusY, 3);
            gg.drawImage(context.cursorImage, timeIconX, statusY, 6);
            context.fontRenderer.drawStringAligned(gg, targetText, gg.getClipWidth() >> 1, statusY2, 3);
        }
    }

    private void drawOptions(Graphics gg) {
        gg.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        // The help panel is as wide as its first wrapped line plus two spaces, and one line taller
        // than the text.
        if (helpShown) {
            Vector vector = helpLines;
            int linesCount = vector.size();
            int startY = listY;
            int panelWidth = context.fontRenderer.getStringWidth((String) vector.elementAt(0)) + context.fontRenderer.getStringWidth("  ");
            Actor.drawFrame(gg, (context.getScreenWidth() - panelWidth) >> 1, startY, panelWidth, (linesCount + 1) * context.fontRenderer.lineHeight);
            int centerX = this.centerX;
            for (int i = 0; i < linesCount; i++) {
                startY += context.fontRenderer.lineHeight;
                context.fontRenderer.drawStringAligned(gg, (String) vector.elementAt(i), centerX, startY, 3);
            }

            return;
        }
        // Pause menu: a full-width frame seven lines tall, centred vertically, holding heading
        // text 7 and three options. Option 1 shows text 14 or 16 depending on savedSoundFlag.
        int height = context.getScreenHeight() - lineHeight * 7;
        int startY = height >> 1;
        int panelWidth = context.getScreenWidth();
        int panelHeight = lineHeight * 7;
        Actor.drawFrame(gg, (context.getScreenWidth() - panelWidth) >> 1, startY, panelWidth, panelHeight);
        int centerX = context.getScreenWidth() >> 1;
        startY += lineHeight;
        String options[] = new String[3];
        options[0] = context.getText(9);
        options[1] = context.savedSoundFlag ? context.getText(14) : context.getText(16);
        options[2] = context.getText(5);
        context.fontRenderer.drawStringAligned(gg, context.getText(7), centerX, startY, 3);
        startY += lineHeight << 1;
        for (int i = 0; i < 3; i++) {
            context.fontRenderer.drawStringAligned(gg, options[i], centerX, startY, 17);
            // The selected option gets frame 0 of buttonDown on each side. The left copy sits two
            // frame widths before the text; the right copy sits one frame width after it.
            if (selectedOption == i) {
                int optionWidth = context.fontRenderer.getStringWidth(options[i]);
                int selectionX = centerX - (optionWidth / 2) - context.buttonDown.frameWidths[0] * 2;
                context.buttonDown.drawFrame(gg, 0, selectionX, startY, false);
                selectionX = centerX + (optionWidth / 2) + context.buttonDown.frameWidths[0];
                context.buttonDown.drawFrame(gg, 0, selectionX, startY, false);
            }
            startY += lineHeight;
        }

    }

    private void drawFrame(Graphics g, int i) {
        // Three 5 px rails run from rowHeight to the screen bottom, one per lane, shifted by the
        // camera offset.
        int panelX = ((context.getScreenWidth() - 6) >> 1) - i;
        int panelY = context.rowHeight;
        int panelHeight = context.getScreenHeight() - panelY;
        GameScreen.drawPanel(g, panelX - sideOffset, panelY, 5, panelHeight);
        GameScreen.drawPanel(g, panelX, panelY, 5, panelHeight);
        GameScreen.drawPanel(g, panelX + sideOffset, panelY, 5, panelHeight);
    }

    private void endStage() {
        // Mode -3 holds the summary screen. Music stops and the jumper heads for lane 3.
        mode = -3;
        scrollTarget = 0;
        musicPlayer.stopPlayback();
        context.inputHandler.addSlotItem(0);
        context.jumper.jumpTo(3);
        speedTimer = 0;
        speedFlag = false;
        // levelText and scoreText hold the best combo length and best chain score for the summary,
        // replacing their level-intro contents.
        levelText = new String("");
        levelText += context.maxCombo;
        scoreText = new String("");
        scoreText += context.maxChainScore;
        if (context.stageType == 2) {
            String s;
            s = new String(" ");
            s += targetsHit;
            s += "/";
            s += targetCount;
            // Example: 12 of 10 targets hit and the clock ran out gives bossHits 2, which awards
            // 20000 plus 50000. A bonus stage ended early by a powered catch has time left, so it
            // earns at most the target goal.
            if (targetsHit >= targetCount) {
                s += context.getText(22);
                s += 10000;
                bossHits++;
            }
            targetText = s.toUpperCase();
            s = new String(" ");
            s += (levelTime - remainingTime) / 1000;
            s += "/";
            s += levelTime / 1000;
            if (remainingTime <= 0) {
                s += context.getText(22);
                s += 10000;
                bossHits++;
            }
            timeText = s.toUpperCase();
            addScore(bossHits * 10000);
            if (bossHits == 2) {
                addScore(50000);
            }
        } else if (!gameOverFlag) {
            // Only normal levels advance the level here; bonus stages keep the level number.
            context.level++;
        }
        // After a normal finish, leftover fruits are cleared and scored, and energy drops to 0 so
        // the summary can fade. On game over, energy stays at the fixed-point 100 and the final
        // score is stored.
        if (!gameOverFlag) {
            clearPieces();
            musicPlayer.playLoop("/lu.ott");
        } else {
            finalText = new String("");
            finalText += context.score;
        }
        if (!gameOverFlag) {
            energy = 0;
            return;
        }
        energy = FixedMath.toFixed(100);
    }

    private void buildLevelText() {
        // Mode -2 with full energy starts the title fade; updateTitle waits for energy to reach 0
        // before showing the intro.
        mode = -2;
        energy = FixedMath.toFixed(100);
        if (context.stageType == 2) {
            // The time limit is 30000 ms at every level. The quota grows by 2 every five levels
            // and is capped at 20. Level 11 gives 12, level 16 gives 14, and from level 31 on it
            // is 20.
            levelTime = 30000 + (context.level / 5 - 1) * 0;
            targetCount = (context.level / 5 - 1) * 2 + 10;
            if (targetCount > 20) {
                targetCount = 20;
            }
            targetsHit = 0;
            String s = new String("");
            s += targetCount;
            s += context.getText(27);
            targetText = s.toUpperCase();
            spawnInterval = levelTime / (targetCount + 1);
            s = new String("");
            s += levelTime / 1000;
            s += context.getText(25);
            timeText = s.toUpperCase();
            // The coin icon goes just left of the centred time text: half the text width plus half
            // the icon width left of centre.
            scoreHalfWidth = context.fontRenderer.getStringWidth(timeText) >> 1;
            timeIconX = centerX - halfCoinWidth - scoreHalfWidth;
        }
        roundText = new String("");
        if (context.stageType == 2) {
            roundText += context.getText(23);
            return;
        }
        roundText += context.getText(21);
        roundText += context.level;
    }

    private int scaleByBonus(int i) {
        // Only the first slot type found counts, checked in the order 2, 3, 4, for doubling,
        // quadrupling or six times. For example, 1000 with a type-3 item and no type-2 item gives
        // 4000.
        if (context.inputHandler.findSlotOfType(2) > 0) {
            return i * 2;
        }
        if (context.inputHandler.findSlotOfType(3) > 0) {
            return i * 4;
        }
        if (context.inputHandler.findSlotOfType(4) > 0) {
            return i * 6;
        }
        return i;
    }

    private void startGame(short stage)
    {
        int i;
        resetState();
        // A new game also restarts the difficulty and the three spawn timers. A continue or a next
        // stage keeps their current values.
        if (context.isGameOver)
        {
            context.difficulty = 1;
            dropTimer = 8000;
            spawnTimer = 20000;
            itemTimer = 12000;
        }
        // Chain and combo records restart each stage. displayScore jumps straight to the current
        // score so it does not count up from 0.
        setSlots(2, -1);
        sweepCounter = 0;
        context.maxCombo = 0;
        context.maxChainScore = 0;
        context.chainValue = 0;
        context.comboLength = 0;
        displayScore = context.score;
        fallSpeed = FixedMath.multiply(baseFall, GameScreen.SPEED_SCALE);
        i = FixedMath.multiply(maxFallSpeed, GameScreen.SPEED_SCALE);
        // From level 8 the fall speed rises by scoreStep per level, then is scaled by SPEED_SCALE and
        // limited to maxFallSpeed.
        if (context.level >= 8)
        {
            fallSpeed = baseFall;
            // Example: at level 10 the unscaled speed is baseFall + 2 * scoreStep before scaling
            // and capping.
            fallSpeed += (context.level - 8) * scoreStep;
            fallSpeed = FixedMath.multiply(fallSpeed, GameScreen.SPEED_SCALE);
            if (fallSpeed > i) {
                fallSpeed = i;
            }
        }
        fallDelay = 2250 - (context.level - 1) * 83;
        if (fallDelay < 1250) {
            fallDelay = 1250;
        }
        lifeTimer = 0;
        context.stageType = stage;
        if (stage == 1) {
            // Starting a normal level clears isGameOver, so a later enter keeps the layout it
            // computed once.
            context.isGameOver = false;
            context.jumper.jumpTo(sprites.nextType);
        }
        if (stage == 2) {
            titleText += context.getText(23);
        }
        if (stage == 1) {
            titleText += context.getText(20);
            titleText += context.level;
            // Example: level 10 gives 12000 - 3 * 500 = 10500 ms. Levels 2 and 3 give 12500
            // because (level - 4) >> 1 is -1. From level 20 the result drops below 4000 and is
            // clamped.
            moveDelay = 12000 - (context.level - 4 >> 1) * 500;
            if (moveDelay < 4000) {
                moveDelay = 4000;
            }
            itemTimer = moveDelay;
        }
        resumeMusic();
    }

    private void nextStage() {
        // every fifth level after the fifth is a bonus stage
        if (context.level % 5 == 1 && context.stageType == 1 && context.level > 5) {
            context.stageType = 2;
            musicIndex = 1;
        } else {
            context.stageType = 1;
            musicIndex = 0;
        }
        pauseDelay = 3000;
        context.stageOver = false;
        buildLevelText();
    }

    private void hitRockets(int i, int j, int k, int l)
    {
        Projectile projectile;
        // findHit keeps returning rockets until each has been fired. Kinds 4 to 6 score a scaled
        // 2000, 3000 or 4000. Other kinds pass 0 to awardScore, which adds nothing and shows a 0
        // popup.
        while ((projectile = (Projectile) (sprites.findHit(1, i, j, k, l))) != null) {
            projectile.fire();
            projectile.finished = false;
            int points = 0;
            switch (projectile.kind) {
                case 4:
                    points = scaleByBonus(2000);
                    break;
                case 5:
                    points = scaleByBonus(3000);
                    break;
                case 6:
                    points = scaleByBonus(4000);
                    break;
                default:
                    break;
            }
            awardScore(projectile, points, false);
            // On bonus stages every rocket hit counts toward targetCount, whatever its kind.
            if (context.stageType == 2) {
                targetsHit++;
            }
        }
    }

    private boolean handleItemHits(int a, int i, int j, int k)
    {
        Enemy enemy;
        boolean flag = false;
        while ((enemy = (Enemy) (sprites.findHit(2, a, i, j, k))) != null) {
            boolean flag5 = false;
            // The player catches an item by moving onto it from above or below. The leading edge
            // must be beyond the item's vertical middle in the direction of travel, and the
            // player's lastLane must equal the item's stored slot.
            boolean flag1 = context.inputHandler.velY > 0 && context.inputHandler.bottomY <= enemy.getFrameTop() + (enemy.getFrameWidth() >> 1);
            boolean flag2 = context.inputHandler.velY < 0 && context.inputHandler.topY >= enemy.getFrameTop() + (enemy.getFrameWidth() >> 1);
            boolean flag3 = context.inputHandler.isMoving() && (flag2 || flag1);

            if (enemy.kind == 1 && flag3 && context.inputHandler.lastLane == enemy.level) {
                enemy.prepare();
                awardScore(enemy, scaleByBonus(1000), true);
            } else if (context.inputHandler.canMove()) {
                flag5 = true;
            }
            if (flag5) {
                // An unpowered player is hit. A kind-1 item is knocked away from the player's
                // side, upward, with gravity. A kind-0 item stops. The method then reports a hit.
                if (!context.inputHandler.powered) {
                    flag = true;
                    if (enemy.kind == 1)
                    {
                        enemy.velX = (context.inputHandler.lane & 1) != 1 ? -FixedMath.toFixed(100) : FixedMath.toFixed(100);
                        context.inputHandler.onAction(1, 4);
                        enemy.velY = -FixedMath.toFixed(100);
                        enemy.accelY = GameScreen.GRAVITY;
                    }
                    if (enemy.kind == 0) {
                        context.inputHandler.onAction(2, 6);
                        enemy.velY = 0;
                        enemy.prepare();
                    }
                } else {
                    // A powered player scores kind-1 items, and on a bonus stage that ends the
                    // stage at once. Either kind is then released.
                    if (enemy.kind == 1) {
                        awardScore(enemy, scaleByBonus(1000), true);
                        if (context.stageType == 2) {
                            context.stageOver = true;
                            endStage();
                        }
                        context.inputHandler.onAction(1, 4);
                    }
                    if (enemy.kind == 0) {
                        context.inputHandler.onAction(2, 6);
                    }
                    enemy.release();
                }
            } else if (context.inputHandler.findSlotOfType(1) > 0) {
                enemy.release();
            }
            enemy.finished = false;
        }
        return flag;
    }

    private void updateSpawns(int delta)
    {
        if (context.stageType == 1)
        {
            // On normal levels catches are checked every frame. Drops start at level 3, and fruit
            // timing runs only in play mode. Once timeLeft is 0, the item and rocket spawns below
            // are skipped.
            tryCatch();
            if (context.level >= 3 && mode == -1)
            {
                dropItem(delta, -1, false);
            }
            if (context.timeLeft == 0)
            {
                return;
            }
            if (mode == -1)
            {
                updateLife(delta);
            }
        }

        if (cooldown >= 0)
        {
            cooldown -= delta;
        }

        // Items spawn from level 5 and rockets from level 5. Bonus stages come only from level 11,
        // so both always run there.
        if (context.level > 4)
        {
            spawnItem(delta, -1);
        }
        if (context.level >= 5)
        {
            updateTargets(delta, -1, false, false);
        }
    }

    private boolean collectFruit(int l, int i, int j, int k)
    {
        PhasedAttacker fruit;
        boolean flag = false;

        fruit = (PhasedAttacker) (sprites.findFruitHit(l, i, j, k));
        while (fruit != null) {
            // f1 and f2 test whether the player came in vertically from above or below the fruit
            // while moving. f3 marks a fruit already attacked.
            boolean f1 = context.inputHandler.velY >= 0 && context.inputHandler.bottomY <= fruit.topEdge;
            boolean f2 = context.inputHandler.velY <= 0 && context.inputHandler.topY >= fruit.bottomEdge;
            boolean f3 = fruit.attacked && context.inputHandler.isMoving();
            boolean flag5 = context.inputHandler.isMoving() && (f2 || f1);

            // The fruit hurts the player unless one of these holds: the player is powered; holds a
            // type-1 item; hits an attacked fruit while moving; landed on it vertically while it
            // is finished or the player is stunned; or is in state 9 and the fruit is finished.
            if ((!fruit.isFinished() && !stunned || !flag5) && !f3 && !context.inputHandler.powered
                    && context.inputHandler.findSlotOfType(1) <= 0
                    && (context.inputHandler.state != 9 || !fruit.isFinished())) {
                // Being hurt also cancels an active boost. The player is knocked with action 4 or
                // 6, depending on whether it is below or above the fruit.
                if (context.inputHandler.canMove()) {
                    fruit.attack();
                    if (boostTime > 0) {
                        context.inputHandler.setFrameSet(context.buttonExit);
                        boostTime = 0;
                        context.inputHandler.swapSavedState(false);
                    }
                    flag = true;
                    if (context.inputHandler.getFrameTop() > fruit.getFrameTop()) {
                        context.inputHandler.onAction(0, 4);
                    } else {
                        context.inputHandler.onAction(0, 6);
                    }
                }
                break;
            }

            fruit.attack();
            // Eaten fruit scores 100, 300 or 500 by its mode, before the bonus multiplier, and
            // lowers timeLeft. In state 9 the fruit is attacked without scoring.
            if (context.inputHandler.state != 9) {
                int points = 0;
                switch (fruit.mode) {
                    case 0:
                        points = scaleByBonus(100);
                        break;

                    case 1:
                        points = scaleByBonus(300);
                        break;

                    case 2:
                        points = scaleByBonus(500);
                        break;

                    default:
                        break;
                }
                awardScore(fruit, points, true);
                countdown();
            }
            boolean singleShield = context.inputHandler.findSlotOfType(1) == 1;
            // Scanning goes on only for finished fruits, or while exactly one type-1 item is held.
            // A powered player must also have landed on the fruit vertically. In every other case
            // the player bounces off and the scan stops.
            if ((!context.inputHandler.powered || flag5) && (fruit.isFinished() || singleShield)) {
                fruit = (PhasedAttacker) (sprites.findFruitHit(l, i, j, k));
                continue;
            }
            if (context.inputHandler.getFrameTop() > fruit.getFrameTop()) {
                context.inputHandler.onAction(0, 4);
            } else {
                context.inputHandler.onAction(0, 6);
            }
            break;
        }

        if (powerLevel >= 30) {
            powerLevel = 30;
        }

        return flag;
    }

    private void countdown() {
        context.timeLeft--;
        // Reaching 0 clears all items and sets stageOver; updatePlaying turns that into endStage
        // on its next frame.
        if (context.timeLeft == 0) {
            sprites.clearLane(2);
            context.stageOver = true;
        }
    }

    private void checkCollisions() {
        int e = context.inputHandler.getFrameHeight();
        int b = context.inputHandler.getFrameWidth();
        int c1 = context.inputHandler.getFrameLeft();
        int d1 = context.inputHandler.getFrameTop();
        // In states 5 and 6, pickups and rockets are tested against a box a quarter-height in from
        // the left and half the height wide.
        if (context.inputHandler.state != 9 && (context.inputHandler.state == 5 || context.inputHandler.state == 6)) {
            collectPickups(c1 + (e >> 2), d1, e >> 1, b);
            hitRockets(c1 + (e >> 2), d1, e >> 1, b);
        }
        int width;
        // The fruit and item box: in an odd lane it starts a quarter-height in. For a 32 by 16
        // frame that is 24 by 16. In states 5 and 6 it shrinks to 16 by 8, offset by 8 and 4 px.
        if (context.inputHandler.state != 5 && context.inputHandler.state != 6) {
            if ((context.inputHandler.lane & 1) == 1) {
                c1 += e >> 2;
            }
            width = e - (e >> 2);
        } else {
            c1 += e >> 2;
            d1 += b >> 2;
            width = e >> 1;
            b >>= 1;
        }
        // Non-short-circuit | so both item hits and fruit hits are processed every frame.
        if (handleItemHits(c1, d1, width, b) | collectFruit(c1, d1, width, b)) {
            hitFlag = true;
        }
        // The gauge alone decides the powered state, so any change to powerLevel takes effect on
        // the next collision check.
        if (powerLevel >= 30 && !context.inputHandler.powered) {
            context.inputHandler.setPowered(true);
        }
        if (powerLevel < 30 && context.inputHandler.powered) {
            context.inputHandler.setPowered(false);
        }
    }

    private void handleResume(boolean flag) {
        // A true flag means the player chose to continue. A score that qualifies for the records
        // table always goes to screen 1 with selectedIndex 10, even on a continue, while isLoaded
        // keeps the choice. Otherwise a continue restarts the round and a refusal returns to
        // screen 1 with selectedIndex 3.
        context.isLoaded = flag;
        if (context.score > 0) {
            context.loadRecords();
            if (context.findLowestRecordIndex(context.score) >= 0) {
                context.selectedIndex = 10;
            } else {
                if (flag) {
                    resetRound();
                    return;
                }
                context.selectedIndex = 3;
            }
            context.screenManager.setScreen(1);
            return;
        }
        if (flag) {
            resetRound();
            return;
        }
        context.selectedIndex = 3;
        context.screenManager.setScreen(1);
    }

    private void collectPickups(int a, int i, int j, int k) {
        Projectile bonus;
        while ((bonus = (Projectile) (sprites.findHit(4, a, i, j, k))) != null) {
            // Kinds 0, 1 and 3 start the icon flight from the pickup's position. Kind 0 grants
            // slot item 2 (double score). Kind 3 grants slot item 5, which also makes resumeMusic
            // loop the extra track. Kind 1 stuns for 5000 ms and grants item 6.
            if (bonus.kind == 0 || bonus.kind == 3 || bonus.kind == 1) {
                flashTime = 500;
                flashX = bonus.getFrameLeft();
                flashY = bonus.getFrameTop();
                flashType = bonus.kind;
            }
            switch (bonus.kind) {
                case 0:
                    context.inputHandler.addSlotItem(2);
                    break;
                case 1:
                    stunned = true;
                    context.inputHandler.addSlotItem(6);
                    stunTimer = 5000;
                    break;
                case 2:
                    // Kind 2 shakes the screen for a second and scores every fruit and kind-1 item
                    // on screen through collectAll.
                    speedFlag = true;
                    speedTimer = 1000;
                    collectAll();
                    break;
                case 3:
                    context.inputHandler.addSlotItem(5);
                    break;
                case 4:
                    // Kinds 4 to 6 award flat, unscaled points here, while hitRockets applies the
                    // slot multiplier to the same kinds.
                    awardScore(bonus, 2000, false);
                    break;
                case 5:
                    awardScore(bonus, 3000, false);
                    break;
                case 6:
                    awardScore(bonus, 4000, false);
                    break;
                default:
                    break;
            }
            ScorePopup popup;
            // Kinds below 4 show a popup whose value is the pickup kind, taken from pool 0 of
            // activeLevel.
            if (bonus.kind < 4 && (popup = (ScorePopup) context.activeLevel.acquire(0)) != null) {
                popup.setValue(bonus.kind);
                popup.setPosX(bonus.getPixelX());
                popup.setPosY(bonus.getFrameTop());
                popup.kick((context.inputHandler.lane & 1) == 0);
            }
            bonus.fire();
            bonus.finished = false;
        }
        if (powerLevel >= 30) {
            powerLevel = 30;
        }
    }

    private void checkBoostCollisions() {
        int e = context.inputHandler.getFrameHeight();
        int b = context.inputHandler.getFrameWidth();
        int c1 = context.inputHandler.getFrameLeft();
        int d1 = context.inputHandler.getFrameTop();
        boolean blocked = false;
        if ((context.inputHandler.lane & 1) == 1) {
            c1 += e >> 2;
        }
        int width = e - (e >> 2);
        PhasedAttacker fruit;
        // During a boost, finished fruits are eaten and the scan continues. The first unfinished
        // fruit bumps the player, if it can move, and ends the scan.
        while ((fruit = (PhasedAttacker) sprites.findFruitHit(c1, d1, width, b)) != null) {
            if (fruit.isFinished()) {
                fruit.attack();
                int points = 0;
                switch (fruit.mode) {
                    case 0:
                        points = scaleByBonus(100);
                        break;
                    case 1:
                        points = scaleByBonus(300);
                        break;
                    case 2:
                        points = scaleByBonus(500);
                        break;
                    default:
                        break;
                }
                awardScore(fruit, points, true);
                countdown();
                continue;
            }
            if (context.inputHandler.canMove()) {
                if (boostTime > 0) {
                    context.inputHandler.setFrameSet(context.buttonExit);
                    boostTime = 0;
                    context.inputHandler.swapSavedState(false);
                }
                blocked = true;
                if (context.inputHandler.getFrameTop() > fruit.getFrameTop()) {
                    context.inputHandler.onAction(0, 4);
                } else {
                    context.inputHandler.onAction(0, 6);
                }
            }
            break;
        }
        Enemy enemy;
        // Kind-1 items touched during a boost are prepared without scoring; kind-0 items are only
        // marked not finished.
        while ((enemy = (Enemy) sprites.findHit(2, c1, d1, width, b)) != null) {
            if (enemy.kind == 1) {
                enemy.prepare();
            }
            enemy.finished = false;
        }
        if (blocked) {
            hitFlag = true;
        }
    }

    private void keyPressedAction(int keyCode)
    {
        context.inputHandler.keyPressed(keyCode);
    }

    private void addProgress() {
        // Each gain is 1 scaled by the slot multiplier. For example, with 28 power and a type-3
        // item it reaches 32, which the collect methods clamp to 30.
        powerLevel += scaleByBonus(1);
        sweepCounter = 0;
        if (powerLevel >= 30) {
            glowColor = 0xffff00;
            glowUp = true;
        }
    }

    private void resetState() {
        // Only a new game resets the score, lives, continues, camera and the player's powered
        // state. Every call clears the pools, the jumper and walker, and the per-stage flags.
        if (context.isGameOver) {
            powerLevel = 0;
            extraLives = 3;
            scrollX = FixedMath.toFixed(0);
            scrollTarget = FixedMath.toFixed(0);
            context.lives = 4;
            pauseDelay = 3000;
            context.score = 0;
            context.inputHandler.powered = false;
            context.inputHandler.setFrameSet(context.buttonExit);
            context.inputHandler.setPosY(context.bottomBound);
            soundPlayer.setFrame(0);
        }
        context.walker.stop();
        context.inputHandler.clearInputs();
        sprites.clearLane(3);
        sprites.startLevel();
        sprites.reset();
        sprites.resetShots();
        sprites.clearLane(2);
        context.activeLevel.clearLane(0);
        context.inputHandler.reset();
        context.jumper.reset();
        context.stageOver = false;
        speedFlag = false;
        context.menuOpen = false;
        helpShown = false;
        gameOverFlag = false;
        hitFlag = false;
        levelUp = false;
        stunned = false;
        frozen = false;
        titleText = new String("");
        // The menu's sound option reads savedSoundFlag, so it is re-synced from the sound manager
        // on each reset.
        context.savedSoundFlag = musicPlayer.soundEnabled;
    }

    private void collectAll() {
        PhasedAttacker fruit;
        // Every fruit on screen is scored, attacked and counted down. While unpowered, each
        // advances the gauge twice: once in awardScore and once here.
        while ((fruit = (PhasedAttacker) sprites.findFruitHit(0, 0, context.getScreenWidth(), context.getScreenHeight())) != null) {
            int points = 0;
            switch (fruit.mode) {
                case 0:
                    points = scaleByBonus(100);
                    break;
                case 1:
                    points = scaleByBonus(300);
                    break;
                case 2:
                    points = scaleByBonus(500);
                    break;
                default:
                    break;
            }
            awardScore(fruit, points, true);
            fruit.attack();
            countdown();
            if (!context.inputHandler.powered) {
                addProgress();
            }
        }
        Enemy enemy;
        // Only kind-1 items score; every item found is marked not finished so the scan moves on.
        while ((enemy = (Enemy) sprites.findHit(2, 0, 0, context.getScreenWidth(), context.getScreenHeight())) != null) {
            if (enemy.kind == 1) {
                if (!context.inputHandler.powered) {
                    addProgress();
                }
                awardScore(enemy, scaleByBonus(1000), true);
                enemy.prepare();
            }
            enemy.finished = false;
        }
    }

    // steers the player back to the middle lane and home row
    private void steerHome() {
        context.inputHandler.clearInputs();
        // One key press per frame: first move horizontally to lane 3, then vertically to bottomBound.
        if (context.inputHandler.lane < 3) {
            context.inputHandler.keyPressed(-4);
            return;
        }
        if (context.inputHandler.lane > 3) {
            context.inputHandler.keyPressed(-3);
            return;
        }
        if (context.inputHandler.getPixelY() > context.bottomBound) {
            context.inputHandler.keyPressed(-1);
        }
        if (context.inputHandler.getPixelY() < context.bottomBound) {
            context.inputHandler.keyPressed(-2);
        }
    }

    @Override
    public final void enter() {
        // Layout and speeds are computed only while isGameOver is set. startGame clears that flag
        // when a normal level begins, so later enters reuse these values.
        if (context.isGameOver) {
            soundPlayer = context.effectsLayer;
            sprites = context.activeLevel;
            sideOffset = context.getScreenWidth() / 3;
            levelMusic[0] = "/bg.ott";
            levelMusic[1] = "/bg.ott";
            centerX = context.getScreenWidth() >> 1;
            rowSpacing = context.fontRenderer.lineHeight;
            fontHeight = context.fontRenderer.lineHeight;
            midY = context.getScreenHeight() >> 1;
            selectTop = midY - (rowSpacing << 1);
            selectY = midY - rowSpacing;
            lineY = midY + fontHeight;
            topRowY = midY + (rowSpacing << 1);
            bottomRowY = topRowY + fontHeight;
            halfCoinWidth = context.cursorImage.getWidth() >> 1;
            coinTextX = centerX + halfCoinWidth;
            halfFontHeight = context.fontRenderer.lineHeight >> 1;
            lineOffset = halfFontHeight + 5;
            lowerTextY = lineY + lineOffset;
            row4Y = lowerTextY + lineOffset;
            lastY = row4Y + lineOffset;
            helpY = midY + rowSpacing;
            buttonY = lineY + rowSpacing;
            statusY = midY + context.fontRenderer.lineHeight;
            gap = 10;
            statusY2 = statusY + gap;
            sparkY = context.backgroundImage.getHeight();
            timeDrawY = sparkY - (context.storedFontHeight >> 1);
            sparkWidth = context.sparkImage.getWidth();
            hudWidth = context.backgroundImage.getWidth();
            panelHeight = context.backgroundImage.getHeight() - 8;
            panelX = context.getScreenWidth() - hudWidth - (sparkWidth >> 1);
            panelY = 0;
            panelInnerWidth = hudWidth - 8;
            panelLeft = panelX + 4;
            panelTop = panelY + 4;
            sparkHalfWidth = sparkWidth >> 1;
            iconY = context.backgroundImage.getHeight() >> 1;
            iconX = sparkHalfWidth + (context.backgroundImage.getWidth() >> 1);
            bulletSize = context.bulletImage.getHeight();
            // Rockets spawn between just below the gate images and one player-frame width above
            // the bottom.
            topLane = context.rowHeight + (context.logoImage.getHeight() >> 1) + context.inputHandler.getFrameWidth();
            laneBottom = context.getScreenHeight() - context.inputHandler.getFrameWidth();
            glowStep = 7;
            glowColor = 0xffff00;
            // Horizontal speeds scale with the screen width and baseFall with the playfield height
            // below rowHeight, so motion keeps the same pace on different screen sizes.
            int scaleValue = FixedMath.toFixed(context.getScreenWidth());
            scrollStep = FixedMath.multiply(scaleValue, FixedMath.toFixed(17597) / 1000);
            sparkSpeed = FixedMath.multiply(scaleValue, FixedMath.toFixed(11730) / 1000);
            maxFallSpeed = FixedMath.multiply(scaleValue, FixedMath.toFixed(1171) / 1000);
            baseFall = FixedMath.multiply(FixedMath.toFixed(context.getScreenHeight() - context.rowHeight), FixedMath.toFixed(3910) / 1000);
            context.stageType = 1;
        }
        context.jumper.flipped = false;
        context.jumper.jumpTo(0);
        gameOverFlag = false;
        speedFlag = false;
        stunned = false;
        hitFlag = false;
        helpShown = false;
        frozen = false;
        levelUp = false;
        mode = -1;
        introShown = false;
        confirmShown = false;
        bonusStarted = false;
        glowUp = false;
        displayScore = 0;
        // This listener registration is undone in leave; without it events would keep reaching a
        // screen that is no longer shown.
        context.events.addListener(this);
        textBuffer = new StringBuffer("");
        textBuffer.append(context.getText(21));
        textBuffer.append(context.level);
        roundText = textBuffer.toString();
        textBuffer = new StringBuffer("");
        textBuffer.append(context.getText(24));
        textBuffer.append(50000);
        bonusText = textBuffer.toString();
        if (musicPlayer.soundEnabled) {
            musicPlayer.stopPlayback();
        }
        // mode is set straight to the title fade, and the -1 set just above does not last. Because
        // update checks mode -2 before introShown, the intro waits until the fade ends.
        mode = -2;
        energy = FixedMath.toFixed(100);
        setSlots(2, -1);
        // A fresh entry plays the intro. With isLoaded set, the session restarts as a continue
        // through resetRound.
        if (!context.isLoaded) {
            showIntro();
        } else {
            resetRound();
        }
        // centerY must be set before listY uses it. For example, a 320 px screen with 16 px lines
        // and 5 help lines gives listY = 160 - 96 + 80 = 144.
        centerY = context.getScreenHeight() >> 1;
        wrapWidth = (context.getScreenWidth() * 3) >> 2;
        helpLines = context.fontRenderer.wrap(context.getText(10), wrapWidth);
        infoLines = context.fontRenderer.wrap(context.getText(40), wrapWidth);
        listY = (context.getScreenHeight() >> 1) - lineHeight * (helpLines.size() + 1) + (centerY >> 1);
        textY = listY;
    }

    @Override
    public final void leave() {
        context.events.removeListener(this);
        musicPlayer.stopPlayback();
    }

    public final void onEvent(int i, int j, Object obj) {
        if (i == 0)
        {
            // Event 0 closes the pause menu and restarts the music.
            helpShown = false;
            context.menuOpen = false;
            context.inputHandler.clearInputs();
            setSlots(2, -1);
            resumeMusic();
            return;
        }
        if (i == 1)
        {
            // Event 1 flips sound on or off and saves the setting.
            context.savedSoundFlag = !context.savedSoundFlag;
            context.soundManager.setEnabled(context.savedSoundFlag);
            context.saveSettings();
            return;
        }
        if (i == 2)
        {
            setSlots(1, 3);
            helpShown = true;
            return;
        }
        if (i == 110)
        {
            // Event 110 quits the session to screen 1 with selectedIndex 4.
            helpShown = false;
            context.selectedIndex = 4;
            musicPlayer.stopPlayback();
            context.screenManager.setScreen(1);
            return;
        }
        if (i == 105)
        {
            // Event 105 is a lost life. At 0 lives the game is over, and the continue prompt
            // appears only while continues remain. Otherwise the player is reset and given slot
            // item 1, the protection that collectFruit and handleItemHits check.
            context.lives--;
            if (context.lives == 0)
            {
                gameOverFlag = true;
                if (extraLives > 0)
                {
                    showGameOver();
                    return;
                }
                handleResume(false);
                return;
            }
            if (!context.inputHandler.powered)
            {
                soundPlayer.setFrame(0);
            }
            hitFlag = false;
            context.inputHandler.reset();
            context.inputHandler.clearInputs();
            context.inputHandler.addSlotItem(1);
            return;
        }
        if (i == 100)
        {
            if (!gameOverFlag)
            {
                // Event 100 forces an item into lane j. A fruit passed as obj costs 200 points,
                // which goes through the penalty path in addScore.
                spawnItem(0, j);
                if (obj != null)
                {
                    awardScore((PhasedAttacker) obj, -200, false);
                    return;
                }
            }
        } else
        {
            if (i == 101)
            {
                dropTimer = 8000;
                return;
            }
            if (i == 103)
            {
                // Event 103 freezes play for 900 ms with effects frame 1. Event 104 freezes for
                // 500 ms, empties the gauge and shows frame 0.
                frozen = true;
                boostTime = 900;
                soundPlayer.setFrame(1);
                return;
            }
            if (i == 107)
            {
                checkBoostCollisions();
                return;
            }
            if (i == 104) {
                frozen = true;
                powerLevel = 0;
                hitFlag = false;
                boostTime = 500;
                soundPlayer.setFrame(0);
                return;
            }
            if (i == 108) {
                musicPlayer.playOnce(levelMusic[musicIndex]);
                return;
            }
            if (i == 109) {
                sprites.tickFruits();
            }
        }
    }

    @Override
    public final void onKeyPressed(int i) {
        if (context.menuOpen) {
            if (!helpShown) {
                // Menu navigation wraps: going up from option 0 selects 2, and going down from 2
                // selects 0.
                if (i == -1 || i == 50) {
                    if (selectedOption > 0) {
                        selectedOption--;
                        return;
                    }
                    selectedOption = 2;
                    return;
                }
                if (i == -2 || i == 56) {
                    if (selectedOption < 2) {
                        selectedOption++;
                        return;
                    }
                    selectedOption = 0;
                    return;
                }
                if (i == -5 || i == -6 || i == 53) {
                    onEvent(selectedOption == 0 ? 0 : selectedOption == 1 ? 1 : 2, 0, null);
                    return;
                }
                if (i == -7) {
                    // Leaving the menu with -7 broadcasts event 0 instead of calling onEvent
                    // directly, so every registered listener sees the resume.
                    context.events.broadcast(0);
                    return;
                }
            } else {
                if (i == -7) {
                    helpShown = false;
                    return;
                }
                if (i == -6 || i == -5 || i == 53) {
                    onEvent(110, 0, null);
                }
            }
            return;
        }
        boolean flag = true;
        int j = i;
        // In play, keys reach the player only outside the intro and outside state 9. While frozen,
        // held inputs are cleared first, and the new key is still passed on.
        if (mode == -1 && (context.stageType == 1 || context.stageType == 2) && context.inputHandler.state != 9) {
            if (frozen) {
                context.inputHandler.clearInputs();
            }
            if (!introShown) {
                keyPressedAction(i);
            }
        }
        if (confirmShown) {
            // In the continue prompt, -7 falls through to the accept case with flag set to false,
            // which declines. Keys -6 and 53 accept.
            switch (j) {
                case -7:
                    flag = false;
                case -6:
                case 53:
                    handleResume(flag);
                    confirmShown = false;
                    break;
                default:
                    break;
            }
            return;
        }
        switch (j) {
            case -7:
                context.menuOpen = true;
                helpShown = false;
                musicPlayer.stopPlayback();
                selectedOption = 0;
                setSlots(1, 3);
                return;

            case -6:
            case -5:
                // On the summary screen, -5 and -6 skip the wait once energy is back to the
                // fixed-point 100. They go to the next stage, the continue prompt, or the exit.
                if (mode == -3 && energy == FixedMath.toFixed(100)) {
                    mode = -1;
                    if (!gameOverFlag) {
                        nextStage();
                        return;
                    }
                    if (extraLives > 0) {
                        showGameOver();
                        return;
                    }
                    handleResume(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onKeyReleased(int keyCode) {
        if (context.menuOpen) {
            return;
        }
        if ((context.stageType == 1 || context.stageType == 2) && context.inputHandler.state != 9) {
            context.inputHandler.keyReleased(keyCode);
        }
    }

    @Override
    public final void start() {
        context.inputHandler.clearInputs();
    }

    @Override
    public final void stop() {
        musicPlayer.stopCurrent();
        // An external stop opens the pause menu as if -7 were pressed, unless the menu or the
        // continue prompt is already showing.
        if (!context.menuOpen && !confirmShown) {
            onKeyPressed(-7);
        }
    }

    @Override
    public final void update(int i) {
        super.update(i);
        // The delta is capped at 100 ms so a long stall cannot move sprites or timers past their
        // checks in one step.
        if (i > 100) {
            i = 100;
        }
        if (context.menuOpen)
        {
            return;
        }
        if (levelUp)
        {
            bonusFlashTime -= i;
            if (bonusFlashTime <= 0)
            {
                levelUp = false;
            }
        }
        animateScore();
        updateScroll();
        // Only one handler runs per frame, in this order: freeze, title fade, summary, intro, then
        // the stage handler.
        if (frozen)
        {
            updateFreeze(i);
        } else
        if (mode == -2)
        {
            updateTitle(i);
        } else
        if (mode == -3)
        {
            updateOver(i);
        } else
        if (introShown)
        {
            updateIntro(i);
        } else
        {
            switch (context.stageType)
            {
            case 1:
                updatePlaying(i);
                break;

            case 2:
                updateBonusStage(i);
                break;

            default:
                break;
            }
        }
        updateGlow();
        // Sound is restarted from the manager's current index whenever its loop count is 0.
        if (musicPlayer.soundEnabled && (musicPlayer.currentLoopCount == 0)) {
            musicPlayer.playSound((byte) musicPlayer.currentSoundIndex, (byte) musicPlayer.currentLoopCount);
        }
    }

    private void resumeMusic() {
        // Music is skipped on the summary screen. With a type-5 item the extra loop starts first,
        // then the stage track plays once.
        if ((context.stageType == 1 || context.stageType == 2) && mode != -3) {
            if (context.inputHandler.findSlotOfType(5) > 0) {
                musicPlayer.playLoop("/hd.ott");
            }
            musicPlayer.playOnce(levelMusic[musicIndex]);
        }
    }

    @Override
    public final void render(DirectGraphicsHolder target, boolean flag) {
        Graphics g2 = target.graphics;
        g2.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        // The camera offset shifts every layer. The shake adds to x and y for the walker and
        // sprites, while the jumper gets no vertical shake.
        int x = FixedMath.toInt(scrollX);
        int y = 0;
        // screen shake
        if (speedFlag && !context.menuOpen) {
            // Shake offsets lie in roughly -shakeRange/2 to +shakeRange/2 (a 24th of the screen
            // width); a shakeRange of 0 would divide by zero.
            x += (context.randomGenerator.nextRandom() % context.shakeRange) - (context.shakeRange >> 1);
            y = 0 + ((context.randomGenerator.nextRandom() % context.shakeRange) - (context.shakeRange >> 1));
        }
        // Bonus stages draw on plain black instead of the HUD background.
        if (context.stageType == 2) {
            g2.setColor(0);
            g2.fillRect(0, 0, context.getScreenWidth(), context.getScreenHeight());
        } else {
            context.drawHud(g2);
        }
        context.jumper.draw(g2, x, 0);
        context.walker.draw(g2, x, y);
        g2.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        drawFrame(g2, x);
        // Draw order: pickups, gates, fruits, the player with its glow, then items and rockets.
        // The HUD and popups are drawn over the playfield, and menus last.
        if (mode == -1 && !introShown)
        {
            sprites.paint(4, g2, x, y);
        }

        drawGates(g2, x);
        if (mode == -1)
        {
            sprites.paintFruits(g2, x, y);
        }

        if (!gameOverFlag) {
            if (context.inputHandler.powered || boostTime > 0) {
                g2.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
                g2.setColor(glowColor);
                g2.fillRoundRect(context.inputHandler.getFrameLeft() - x, context.inputHandler.getFrameTop() - y, context.inputHandler.getFrameHeight(), context.inputHandler.getFrameWidth(), context.inputHandler.getFrameHeight(), context.inputHandler.getFrameWidth());
            }
            context.inputHandler.draw(g2, x, y);
        }
        if (mode == -1 && !gameOverFlag && !introShown) {
            sprites.paint(2, g2, x, y);
            sprites.paint(1, g2, x, y);
        }
        if (stunned && stunTimer > 4850)
        {
            g2.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
            g2.setColor(0xffffff);
            g2.fillRect(0, 0, context.getScreenWidth(), context.getScreenHeight());
        }

        if (!gameOverFlag) {
            drawGameView(g2);
        }

        if (mode == -1 && !introShown)
        {
            context.activeLevel.paint(0, g2, x, y);
        }

        if (mode == -3)
        {
            drawTitle(g2);
        }

        if (confirmShown)
        {
            drawMenu(g2);
        }
        if (!context.menuOpen && introShown) {
            drawResult(g2);
        }
        g2.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());
        if (context.menuOpen)
        {
            drawOptions(g2);
        }

        drawArrows(g2);
    }

    private void awardScore(Entity sprite, int j, boolean playSound) {
        int i;
        ScorePopup popup;

        i = j;
        // Positive awards feed the gauge when playSound is set and the player is unpowered. Zero
        // or negative awards only change the score and show a popup.
        if (j > 0)
        {
            if (!context.inputHandler.powered && playSound) {
                addProgress();
            }
            // A chain starts from zero score when chainValue is zero; PlayerSprite
            // zeroes it whenever a move ends, and startGame does too.
            if (context.chainValue == 0) {
                context.chainScore = 0;
            }
            // chained hits while moving score progressively more
            if (context.inputHandler.isMoving()) {
                context.chainValue += i;
                context.chainScore += context.chainValue;
                context.comboLength++;
                addScore(context.chainValue);
                if (context.chainScore > context.maxChainScore) {
                    context.maxChainScore = context.chainScore;
                }
                if (context.comboLength > context.maxCombo) {
                    context.maxCombo = context.comboLength;
                }
            }
            else {
                addScore(i);
            }
            if ((popup = (ScorePopup) (sprites.acquire(0))) != null) {
                // The popup shows the chain step just added while moving, and otherwise the plain
                // award.
                int k = context.inputHandler.isMoving() ? context.chainValue : i;
                popup.setValue(k);
                popup.setPosX(sprite.getPixelX());
                popup.setPosY(sprite.getFrameTop());
                popup.kick((context.inputHandler.lane & 1) == 0);
            }
            return;
        }
        addScore(i);
        if ((popup = (ScorePopup) (sprites.acquire(0))) != null) {
            popup.setValue(i);
            popup.setPosX(sprite.getPixelX());
            popup.setPosY(sprite.getFrameTop());
            popup.kick((context.inputHandler.lane & 1) == 0);
        }
    }

    private void startBonusStage() {
        bonusStarted = false;
        bossHits = 0;
        // A bonus stage starts with a full gauge and the player powered, so touching a kind-1 item
        // scores it at once.
        powerLevel = 30;
        context.inputHandler.setPowered(true);
        context.inputHandler.reset();
        remainingTime = levelTime;
        spawnTimer = spawnInterval;
        // Example: at level 11 the item period is 1500 - 5 = 1495 ms; it would reach its 500 ms
        // floor only at level 1005.
        moveDelay = 1500 - (context.level / 5 - 1) * 5;
        if (moveDelay < 500) {
            moveDelay = 500;
        }
        itemTimer = moveDelay;
        startGame((short) 2);
    }

    private void showGameOver() {
        confirmShown = true;
        livesText = new String("");
        livesText += extraLives;
        setSlots(1, 3);
    }

    private void showIntro() {
        resetState();
        introShown = true;
        endDelay = 2000;
        // Leaves the powered state when the gauge is below 30, so a boost-only glow does not carry
        // into the next stage.
        if (powerLevel < 30 && context.inputHandler.powered) {
            context.inputHandler.setPowered(false);
        }
    }

    private void updateScroll() {
        switch (context.inputHandler.lane) {
            case 0:
            case 1:
                // Example: on a 240 px screen, the left lanes aim the camera at -20 px and the
                // right lanes at +20 px.
                scrollTarget = -FixedMath.toFixed(this.context.getScreenWidth() / 12);
                break;

            case 2:
            case 3:
                scrollTarget = 0;
                break;

            case 4:
            case 5:
                scrollTarget = FixedMath.toFixed(this.context.getScreenWidth() / 12);
                break;

            default:
                break;
        }
        // The camera holds still during a freeze.
        if (scrollX != scrollTarget && !frozen) {
            scrollX = GameScreen.approach(scrollX, scrollTarget, scrollStep, frameTime);
        }
    }

    private void animateScore() {
        // The step grows with the gap: 10 under 1000, 100 under 10000, 1000 under 100000, else
        // 10000. Example: with a gap of 5, adding 10 overshoots by 5, and the next frames count
        // back down by 1.
        if (displayScore < context.score) {
            if (context.score - displayScore < 1000) {
                displayScore += 10;
                return;
            }
            if (context.score - displayScore < 10000) {
                displayScore += 100;
                return;
            }
            if (context.score - displayScore < 100000) {
                displayScore += 1000;
                return;
            }
            displayScore += 10000;
            return;
        }
        if (displayScore > context.score) {
            if (displayScore - context.score <= 200) {
                displayScore--;
                return;
            }
            if (displayScore - context.score < 1000) {
                displayScore -= 100;
                return;
            }
            if (displayScore - context.score < 10000) {
                displayScore -= 1000;
                return;
            }
            if (displayScore - context.score < 100000) {
                displayScore -= 10000;
                return;
            }
            displayScore -= 100000;
        }
    }

    private void updateBonusStage(int delta) {
        if (!bonusStarted)
        {
            // Before play begins, only the jumper and pickups move; the jumper's arrival at lane 3
            // triggers a one-second shake.
            context.jumper.update(delta);
            if (context.jumper.currentLane == 3 && context.jumper.targetIndex != -1)
            {
                context.jumper.jumpTo(-1);
                speedFlag = true;
                speedTimer = 1000;
            }
            sprites.updateLane(4, delta);
            // The bonus-stage intro ends once the jumper has moved fully off the left edge.
            if (context.jumper.getFrameLeft() + context.jumper.getFrameHeight() < 0)
            {
                bonusStarted = true;
                return;
            }
        } else
        {
            remainingTime -= delta;
            // The stage ends when its time runs out or a powered catch set stageOver.
            if (remainingTime < 0 || context.stageOver)
            {
                endStage();
                return;
            }
            if (speedFlag)
            {
                speedTimer -= delta;
                if (speedTimer <= 0)
                {
                    speedFlag = false;
                }
            }
            // Every object moves before collisions are checked, and popups update last so those
            // spawned by this frame's hits are included.
            sprites.updateLane(2, delta);
            sprites.updateLane(4, delta);
            sprites.updateLane(1, delta);
            context.inputHandler.update(delta);
            context.walker.update(delta);
            if (context.jumper.currentLane != -1)
            {
                context.jumper.update(delta);
            }
            updateSpawns(delta);
            soundPlayer.update(delta);
            checkCollisions();
            sprites.updateLane(0, delta);
        }
    }

    private void updateIntro(int delta) {
        // During the intro everything animates, but nothing spawns or collides; the player is
        // steered to lane 3 and the home row.
        context.walker.update(delta);
        context.jumper.update(delta);
        sprites.updateFruits(delta);
        sprites.updateLane(2, delta);
        sprites.updateLane(4, delta);
        sprites.updateLane(0, delta);
        sprites.updateLane(1, delta);
        soundPlayer.update(delta);
        if (!gameOverFlag) {
            steerHome();
        }

        context.inputHandler.update(delta);
        endDelay -= delta;
        // After the intro delay, bonus stages go through startBonusStage, which starts stage type
        // 2; otherwise a normal level starts.
        if (endDelay < 0) {
            introShown = false;
            if (context.stageType == 2) {
                startBonusStage();
                return;
            }
            startGame((short) 1);
        }
    }

    /**
     * The summary keeps animating sprites and finishes any boost. Once energy is full again,
     * pauseDelay runs out and the next stage starts without a key.
     */
    private void updateOver(int delta) {
        super.update(delta);
        if (boostTime > 0)
        {
            boostTime -= delta;
            if (boostTime <= 0)
            {
                if (!context.inputHandler.powered)
                {
                    context.inputHandler.setFrameSet(context.buttonExit);
                    soundPlayer.setFrame(0);
                }
                context.inputHandler.swapSavedState(false);
            }
        }
        sprites.updateFruits(delta);
        context.walker.update(delta);
        context.jumper.update(delta);
        soundPlayer.update(delta);
        if (!gameOverFlag)
        {
            steerHome();
        }
        context.inputHandler.update(delta);
        if (energy == FixedMath.toFixed(100))
        {
            pauseDelay -= delta;
            if (pauseDelay <= 0)
            {
                mode = -1;
                nextStage();
            }
        }
    }

    private void updateTitle(int delta) {
        // super.update is assumed to change energy. When it reaches 0, the intro starts.
        super.update(delta);
        if (energy == 0)
        {
            mode = -1;
            showIntro();
            return;
        }
        context.jumper.update(delta);
    }

    private void updatePlaying(int delta)
    {
        // Only the normal-level handler counts down the shake timer in this branch;
        // updateBonusStage has its own.
        if (speedFlag)
        {
            speedTimer -= delta;
            if (speedTimer <= 0)
            {
                speedFlag = false;
            }
        }
        if (context.stageOver)
        {
            endStage();
            return;
        }
        if (!stunned)
        {
            sprites.updateFruits(delta);
            if (!gameOverFlag)
            {
                updateSpawns(delta);
            }
        } else
        {
            // while stunned the fruit runs backwards
            sprites.updateFruits(-delta);
            stunTimer -= delta;
            if (stunTimer <= 0)
            {
                stunned = false;
            }
        }
        context.jumper.update(delta);
        sprites.updateLane(2, delta);
        sprites.updateLane(4, delta);
        sprites.updateLane(1, delta);
        if (boostTime > 0)
        {
            boostTime -= delta;
            if (boostTime <= 0)
            {
                if (!context.inputHandler.powered)
                {
                    context.inputHandler.setFrameSet(context.buttonExit);
                    soundPlayer.setFrame(0);
                }
                context.inputHandler.swapSavedState(false);
            }
        }
        context.inputHandler.update(delta);
        soundPlayer.update(delta);
        context.walker.update(delta);
        checkCollisions();
        // The icon's offset from the slot icon shrinks in proportion to the time left. With
        // flashTime 500 and delta 50, it keeps 450/500 of the distance, and reaches the icon when
        // flashTime reaches 0.
        if (flashTime > 0)
        {
            // move the pickup flash towards its target
            flashTime -= delta;
            flashX = (flashX - context.slotIconX) * flashTime / (flashTime + delta) + context.slotIconX;
            flashY = (flashY - context.slotIconY) * flashTime / (flashTime + delta) + context.slotIconY;
        }
        sprites.updateLane(0, delta);
    }

    private void updateFreeze(int delta)
    {
        // While frozen, only the player, popups and effects layer move. When the boost runs out,
        // inputs held during the freeze are cleared after one last player update.
        boostTime -= delta;
        if (boostTime <= 0)
        {
            if (!context.inputHandler.powered)
            {
                context.inputHandler.setFrameSet(context.buttonExit);
                soundPlayer.setFrame(0);
            }
            context.inputHandler.swapSavedState(false);
            context.inputHandler.update(delta);
            context.inputHandler.clearInputs();
            frozen = false;
        } else
        {
            context.inputHandler.update(delta);
        }
        context.activeLevel.updateLane(0, delta);
        soundPlayer.update(delta);
    }

    // pulses the glow colour between red and yellow
    private void updateGlow() {
        // glowStep 7 moves green between 255 and 0 in 37 frames each way; clamping at 0 or 255 is
        // what stops the step.
        if (context.inputHandler.powered) {
            if (glowUp) {
                int j = ((glowColor & 0xff00) >> 8) - glowStep;
                if (j > 255) {
                    j = 255;
                }
                if (j < 0) {
                    j = 0;
                }
                glowColor &= 0xff00ff;
                glowColor |= j << 8;
                if (glowColor <= 0xff0000) {
                    glowUp = false;
                }
                return;
            }
            int k = ((glowColor & 0xff00) >> 8) + glowStep;
            if (k > 255) {
                k = 255;
            }
            if (k < 0) {
                k = 0;
            }
            glowColor &= 0xff00ff;
            glowColor |= k << 8;
            if (glowColor >= 0xffff00) {
                glowUp = true;
            }
        }
    }
}
