/*
 * Moves along y through three states. In state 0 it is stopped and not drawn. In state 1 it moves
 * until its top minus half of getFrameWidth reaches rowHeight, then turnAround reverses velY and
 * switches to state 2. State 2 stops once its top plus half returns to rowHeight or above.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Walker extends Entity {
    public int state;

    public Walker(GameScreen context, FrameSet sheet) {
        super(context, sheet);
        animator.setFrame(0);
    }

    public final void update(int dt) {
        super.update(dt);
        switch (state) {
        case 1:
            if ((getFrameTop() - (getFrameWidth() >> 1)) >= context.rowHeight) {
                turnAround();
            }
            break;
        case 2://转0
            if (getFrameTop() + (getFrameWidth() >> 1) <= context.rowHeight)
                stop();
        }
    }

    public final void draw(Graphics g, int cameraX, int cameraY) {
        if (state != 0)
            super.draw(g, cameraX, cameraY);
    }

    public final void stop() {
        setState(0, 0);
    }

    public final boolean canChangeTo(int newState) {
        // Rejects repeating the current state and going from 2 straight to 1, so startWalk does
        // nothing while the walker is returning.
        return (this.state != newState)
                && (!(this.state == 2) || (newState != 1));
    }

    public final void startWalk() {
        setState(1, 0);
    }

    private void setState(int newState, int frame) {
        if (canChangeTo(newState)) {
            this.state = newState;
            animator.setFrame(frame);
        }
    }

    private void turnAround() {
        setState(2, 1);
        this.velY = -this.velY;
    }
}
