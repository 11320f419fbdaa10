/*
 * Enemy sprite that climbs its lane at a level-dependent speed and runs mode-specific timers.
 * finish resets it and sets the speed and the mode 1 or mode 2 timers, so it must run before
 * update. Each update first applies the retreat, advance and attack transitions, then physics via
 * Entity.update, then the timers: mode 1 hops to the paired lane, mode 2 cycles through pause and
 * stop phases. The constructor also writes context.tickCount, which update uses as the advancing
 * speed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PhasedAttacker extends Entity implements MessageListener {
    public int      stepSize;
    public boolean  flashing;
    public int      endPosition;
    public int      phase2Timer;
    public int      attackTimer;
    public int      maxDistance;
    public int      phaseTimer;
    public int      phase1Timer;
    public int      phase2Duration;
    public int      startPosition;
    public boolean  retreating;
    public boolean  advancing;
    public boolean  stopped;
    public boolean  waiting;
    public boolean  attacked;
    public boolean  paused;
    public int attackInterval;
    /**
     * Lane index into context.laneX; even lanes are drawn mirrored and attack toward negative x,
     * odd lanes the opposite.
     */
    public int      facing;
    public int phase2Interval;
    public int phase1Duration;
    public int      flashTimer;
    public int      jumpSpeed;
    /**
     * 1 enables the periodic lane hop, 2 the pause/stop cycle; other values run neither.
     */
    public int mode;
    public int      bottomEdge;
    public int      savedSpeed;
    public int      topEdge;

    public static final int initialOffset = FixedMath.toFixed(100, 0);

    public PhasedAttacker(GameScreen context, FrameSet frameSet) {
        super(context, frameSet);

        super.animator.listener = this;

        int minSpeed = FixedMath.toFixed(0, 20);

        jumpSpeed = FixedMath.divide(FixedMath.toFixed(6, 0), minSpeed);

        int screenTop = FixedMath.toFixed(context.getScreenHeight());

        // Written to the shared context; update assigns it as the vertical speed when a retreat
        // ends.
        context.tickCount = FixedMath.multiply(initialOffset, GameScreen.SPEED_SCALE);
        startPosition = FixedMath.divide(screenTop, FixedMath.toFixed(0, 1626));
        endPosition = FixedMath.divide(screenTop, FixedMath.toFixed(0, 1258));
        // One twelfth of the span, truncated, so the speed in finish goes from startPosition at
        // level 1 to about endPosition at level 13.
        stepSize = (endPosition - startPosition) / 12;
    }

    public final void finish() {
        super.velX = super.velY = super.accelX = super.accelY = 0;
        super.posX     = super.posY = 0;

        // The speed grows by stepSize for each level after the first, is capped at endPosition and
        // is then scaled by GameScreen.SPEED_SCALE.
        maxDistance = FixedMath.add(startPosition, (context.level - 1) * stepSize);

        if (maxDistance > endPosition) {
            maxDistance = endPosition;
        }

        maxDistance = FixedMath.multiply(maxDistance, GameScreen.SPEED_SCALE);

        // Offset proportional to the speed and to a fraction taken from
        // context.jumper.jumpDuration, added to the bottom start height.
        int alternate = FixedMath.toInt(FixedMath.multiply(maxDistance, FixedMath.toFixed(0, context.jumper.jumpDuration / 10)));


        setPosY(context.getScreenHeight() - (getFrameWidth() >> 1) + alternate);
        super.velY = -maxDistance;
        super.finished = true;
        super.animator.setFrame(0);
        setMirrored(false);
 
        animator.setFlipY(false);

        if (mode == 1) {
            // For example, at level 6 the interval is 4000 ms; it drops 200 ms per level,
            // reaching its 1400 ms floor at level 19.
            attackInterval = 4000 - (context.level - 6) * 200;

            if (attackInterval < 1400) {
                attackInterval = 1400;
            }

            attackTimer = attackInterval;
            flashing = false;
        }

        if (mode == 2) {
            // At level 10 the interval is 3000 ms; it falls 100 ms per level to its 1500 ms floor
            // at level 25.
            phase2Interval = 3000 - (context.level - 10) * 100;

            if (phase2Interval < 1500) {
                phase2Interval = 1500;
            }

            // Random phase offset, so the first pause starts somewhere within the interval.
            phaseTimer = context.randomGenerator.nextRandom() % phase2Interval;

            int duration = 2000 - (context.level - 10) * 65;

            if (duration < 1000) {
                duration = 1000;
            }

            // A third of the duration, rounded down, is the pause and the rest the stop: at level
            // 10, 2000 ms splits into 666 and 1334 ms.
            phase1Duration = duration * 2 / 6;
            phase2Duration = duration - phase1Duration;
            phase1Timer = phase1Duration;
            phase2Timer = phase2Duration;
            paused = false;
            stopped = false;
        }

        retreating = advancing = attacked = waiting = false;
    }

    /**
     * Returns false only while the mode-2 stopped phase runs; otherwise true.
     */
    public final boolean isFinished() {
        if (!stopped) {
            return true;
        }

        return false;
    }

    public final void draw(Graphics g, int cameraX, int cameraY) {
        boolean visible = false;

        // Drawn when its top is on screen or it moves down; a retreating one below the row line is
        // hidden, and an attacked one is always drawn.
        if (getFrameTop() <= context.getScreenHeight() || velY > 0) {
            visible = true;
        }

        int edge = getFrameTop();
        int threshold = context.rowHeight - getFrameWidth();

        if (retreating && edge > threshold) {
            visible = false;
        }

        if (!visible && !attacked) {
            visible = false;
        } else {
            visible = true;
        }

        if (visible) {
            super.draw(g, cameraX, cameraY);
        }
    }

    /**
     * Clears finished and sets waiting, which keeps startPause from interrupting the launch.
     */
    public final void attack() {
        finished = false;
        waiting = true;

        if ((facing & 1) == 1) {
            super.velX = FixedMath.toFixed(100);
        } else {
            super.velX = -FixedMath.toFixed(100);
        }

        super.velY = -FixedMath.toFixed(70);
        accelY = GameScreen.GRAVITY;

        setAnim(5);
    }

    public final void onMessage(Sprite sprite, int message) {
        if (mode == 1 && message == 6) {
            // In mode 1 the mirroring is reapplied from the lane parity when animation message 6
            // arrives.
            setMirrored((facing & 1) == 0);
        }
    }

    public final void recordPosition() {
        topEdge    = getFrameTop();
        bottomEdge = topEdge + getFrameWidth();
    }

    public final void setFacing(int facing) {
        this.facing = facing;
        super.posX = FixedMath.toFixed((context.laneX[this.facing]));
        // The nudge is 2 raw fixed-point units, not pixels: toward smaller x for lanes 0, 2 and 4,
        // toward larger x for any other lane.
        super.posX = (facing == 0 || facing == 2 || facing == 4 ? super.posX - 2 : super.posX + 2);
        this.setMirrored((this.facing & 1) == 0);
    }

    /**
     * Freezes vertical motion and keeps it in savedSpeed so the end of the stopped phase can
     * restore it; ignored while waiting after attack.
     */
    private void startPause() {
        if (waiting) {
            return;
        }

        setAnim(7);
        phaseTimer  = 3000;
        paused      = true;
        phase1Timer = phase1Duration;
        savedSpeed  = super.velY;
        super.velY  = 0;
    }

    private void flipDirection() {
        flashing   = true;
        flashTimer = 200;

        setAnim(6);

        // Moves to the paired lane: facing 2 becomes 3 moving toward positive x, facing 3 becomes
        // 2 moving the other way; the 200 ms flash then ends the hop.
        if (facing % 2 == 0) {
            super.velX = jumpSpeed;
            facing++;
            return;
        }

        super.velX = -jumpSpeed;
        facing--;
    }

    public final void update(int delta) {
        // Reaching the row line while advancing turns it into an attacked sprite: listeners get
        // event 100 with the lane as key, it snaps to the row and slides sideways.
        if (advancing && finished && getFrameTop() > context.rowHeight - getFrameWidth()) {
            advancing  = false;
            attacked   = true;

            context.events.broadcastEvent(100, facing, this);
            setPosY(context.rowHeight - getFrameWidth());

            super.velX   = -maxDistance;
            super.accelY = super.velY = 0;
        }

        // Once half a frame above the top, a retreat becomes an advance at context.tickCount
        // speed.
        if (retreating && getFrameTop() < -(getFrameWidth() >> 1)) {
            super.velY = context.tickCount;
            retreating = false;
            advancing  = true;
        }

        super.update(delta);

        switch (mode) {
            case 1:
                attackTimer -= delta;

                // A hop starts only while moving up with no sideways motion, so it cannot overlap
                // a slide or an earlier hop.
                if (attackTimer < 0 && super.velY < 0 && super.velX == 0) {
                    flipDirection();
                    attackTimer = attackInterval;
                }

                if (flashing) {
                    flashTimer -= delta;

                    if (flashTimer < 0) {
                        flashing    = false;

                        // Re-snaps x to the new lane, ending the sideways drift.
                        setFacing(facing);

                        super.velX = 0;
                    }
                }

                break;
            case 2:
                // The phase timer runs only while idle: no pause, stop, retreat, advance or attack
                // in progress.
                if (!paused && !stopped && !retreating && !advancing && !attacked)
                    phaseTimer -= delta;

                if (phaseTimer < 0 && !retreating && !advancing && !attacked && !paused && !stopped) {
                    startPause();
                }

                if (paused) {
                    phase1Timer -= delta;

                    if (phase1Timer < 0) {
                        setAnim(8);

                        paused  = false;
                        stopped = true;

                        phase2Timer = phase2Duration;
                    }
                }

                if (stopped) {
                    phase2Timer -= delta;

                    // After the stop the saved vertical speed returns, and a full interval must
                    // pass before the next pause.
                    if (phase2Timer < 0) {
                        stopped = false;

                        setAnim(0);

                        phaseTimer = phase2Interval;
                        super.velY = savedSpeed;
                    }
                }

                break;
        }
    }
}
