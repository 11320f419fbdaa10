/*
 * Pooled projectile whose life depends on kind; LaneManager supplies it and takes it back through
 * recycle with a pool id. fire releases it at once, except kind 2, which shows frame 2 and waits
 * for animator message 4; kinds 4 to 6 also expire on their own after a short delay and a
 * stage-dependent timer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends Entity implements MessageListener {
    public int fadeTimer;
    public LaneManager owner;
    public int delay;
    public int kind;

    public Projectile(GameScreen context, FrameSet frameSet, LaneManager owner, int kind) {
        super(context, frameSet);
   
        this.kind     = kind;
        this.owner    = owner;

        animator.listener = this;
    }

    public final void finish() {
        super.posX = super.posY = super.velX = super.velY = super.accelX = super.accelY = 0;
        super.finished = true;

        animator.setFrame(0);

        // A 2 ms delay, so the timer starts on the first update; fadeTimer -1 means not yet
        // started.
        delay = 2;
        fadeTimer = -1;
    }

    public final void draw(Graphics g, int cameraX, int cameraY) {
        // Kinds 0 to 3 are always drawn; higher kinds only while their timer is running.
        if (fadeTimer > 0 || this.kind < 4) {
            super.draw(g, cameraX, cameraY);
        }
    }

    public final void fire() {
        switch (kind) {
            case 0:
            case 1:
            case 3:
                owner.recycle(4, this);
                break;
            case 2:
                animator.setFrame(2);
                break;
            case 4:
            case 5:
            case 6:
                owner.recycle(1, this);
                break;
        }
    }

    public final void onMessage(Sprite sprite, int message) {
        switch (kind) {
            case 2:
                if (message == 4) {
                    owner.recycle(4, this);
                }

                break;
        }
    }

    public final void update(int delta) {
        super.update(delta);

        if (delay > 0) {
            delay -= delta;

            if (delay < 1 && fadeTimer < 0) {
                // When stageType is 2 the timer is 1750 ms instead of 5000.
                fadeTimer = (context.stageType == 2 ? 1750 : 5000);
            }
        }

        if (delay < 1) {
            // For kinds 4 to 6 a negative timer means it ran out, so the projectile goes back to
            // pool 1; kinds 0 to 3 never expire here.
            if (this.fadeTimer < 0 || delay > 1) {
                if (this.kind > 3) {
                    owner.recycle(1, this);
                }

                return;
            }

            if (this.kind > 3) {
                fadeTimer -= delta;
            }
        }
    }
}
