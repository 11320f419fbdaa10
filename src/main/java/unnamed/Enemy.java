/*
 * Moving obstacle with two behaviours chosen by kind. Kind 0 moves only on positive dt and calls
 * release once it is finished and above rowHeight. Kind 1, after finish, stays still and shakes
 * for 500 ms (phase 2), then moves at delay scaled by SPEED_SCALE. Both hand themselves back to
 * owner through recycle(2, this) when their Sprite sends a message number that depends on kind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Entity implements MessageListener {
    public int kind;
    public LaneManager owner;

    public int phase;
    public int phaseTime;
    public int level;
    public int delay;

    public Enemy(GameScreen context, FrameSet sheet, LaneManager owner,
            int kind) {
        super(context, sheet);
        this.kind = kind;
        this.owner = owner;
        // The Sprite reports to onMessage, which triggers recycling.
        animator.listener = this;
        posX = 0;
        posY = 0;
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        // Rate is (bottomBound - topBound) per 3.5 fixed-point seconds.
        this.delay = FixedMath.divide(FixedMath.toFixed(context.bottomBound
                - context.topBound),
                FixedMath.toFixed(3500) / 1000);// 速度
    }

    /**
     * Clears all motion and sets finished; for kind 1 it also starts the 500 ms phase 2 countdown
     * that update runs.
     */
    public final void finish() {
        super.posX = 0;
        super.posY = 0;
        super.velX = 0;
        super.velY = 0;
        super.accelX = 0;
        super.accelY = 0;
        super.finished = true;
        animator.setFrame(0);
        if (kind == 1) {
            phase = 2;
            phaseTime = 500;
        }
    }

    public final void draw(Graphics g, int cameraX, int cameraY) {
        int dx = 0;

        // Kind 1 outside phase 2 falls through to the plain draw.
        switch (kind) {
        case 1:
            if (phase == 2) {
                // The same offset shifts both axes; with the menu open dx stays 0, so the sprite
                // holds still.
                if (!context.menuOpen)
                    dx = (context.randomGenerator.nextRandom() % 6) - 3;
                super.draw(g, cameraX + dx, cameraY + dx);
                break;
            }
        default:
            super.draw(g, cameraX, cameraY);
        }
    }

    public final void update(int dt) {
        switch (kind) {
        case 0:
            if (dt > 0) {
                super.update(dt);
                // Clearing finished here means release runs only once until finish is called
                // again.
                if ((getFrameTop() < context.rowHeight) && finished) {
                    finished = false;
                    this.velY = 0;
                    release();
                }
            }
            break;
        case 1:
            if (dt > 0) {
                super.update(dt);
                if (phase == 2) {
                    phaseTime -= dt;
                    if (phaseTime <= 0) {
                        // Phase 2 ends after 500 ms of positive dt, and the enemy then moves at
                        // delay scaled by SPEED_SCALE.
                        this.velY = FixedMath.multiply(delay, GameScreen.SPEED_SCALE);
                        phase = 3;
                    }
                }
                break;
            }
            // Kind 1 with dt of 0 or less runs the base update with -dt, so dt -16 moves it
            // forward by 16 ms; the phase countdown is skipped.
            super.update(-dt);
            break;

        default:
            break;
        }
    }

    public final void onMessage(Sprite sprite, int msg) {
        switch (kind) {
        case 0:
            if (msg == 4)
                owner.recycle(2, this);
            break;
        case 1:
            if ((msg == 3) && (owner != null))
                owner.recycle(2, this);
            break;
        default:
            break;
        }
    }

    public final void release() {
        finished = false;
        switch (kind) {
        case 0:
            animator.setFrame(3);
            break;
        case 1:
            // The shift doubles kind 1's speed on release; prepare sets the same frames without
            // touching velocity.
            this.velY <<= 1;
            animator.setFrame(1);
            break;
        default:
            break;
        }
    }

    public final void prepare() {
        finished = false;
        switch (kind) {
        case 0:
            animator.setFrame(3);
            break;
        case 1:
            animator.setFrame(1);
            break;
        default:
        }
    }
}
