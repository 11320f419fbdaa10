/*
 * Pooled floating label that lives 750 ms after finish, then returns to its LaneManager through
 * pool 0. setValue picks the text and vertical direction, kick adds a sideways push that eases
 * toward zero, and update stops a non-negative popup once that sideways motion ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScorePopup extends Entity {

    public int remaining;
    public LaneManager owner;
    public int value;
    public String label = null;

    public ScorePopup(GameScreen context, LaneManager owner) {
        super(context, null);
        this.owner = owner;
    }

    public final void finish() {
        super.posX = super.posY = super.velX = super.accelX = super.accelY = 0;
        super.velY = -FixedMath.toFixed(50);
        super.finished = false;
        remaining = 750;
    }

    public final void update(int delta) {
        remaining -= delta;

        if (remaining <= 0) {
            owner.recycle(0, this);

            return;
        }

        int prevVelX = super.velX;

        super.update(delta);

        // The product is positive only while velX keeps the same nonzero sign; once it reaches or
        // crosses zero all motion stops. With no kick velX is 0, so a non-negative popup halts on
        // its first update; negative values never stop here.
        if (value < 0 || prevVelX * super.velX > 0) {
            return;
        }

        super.velY = super.velX = super.accelX = super.accelY = 0;
    }

    public final void draw(Graphics g, int tileX, int tileY) {
        g.setClip(0, 0, context.getScreenWidth(), context.getScreenHeight());

        int x = FixedMath.toInt(super.posX) - tileX;
        int y = FixedMath.toInt(super.posY) - tileY;

        // Clamp text to prevent off-screen
        if (x < 0) {
            // Clamped to 1 on the left and one pixel inside the right edge, using the label's
            // width.
            x = 1;
        }

        if (x > context.getScreenWidth() - context.fontRenderer.getStringWidth(label)) {
            x = context.getScreenWidth() - context.fontRenderer.getStringWidth(label) - 1;
        }

        context.fontRenderer.drawStringAligned(g, label, x, y, 17);
    }

    public final void setValue(int value) {
        int text = 28; // Default text ID

        this.value = value;

        // Values from 100 up or below 0 are shown as numbers; 0 to 99 map to text ids, with 4 to
        // 99 keeping the default 28.
        if (this.value >= 100 || this.value < 0) 
            this.label = (new StringBuffer("")).append(this.value).toString();
        else {

            // Set score text based on type
            switch (this.value) {
                case 0:
                    // Later matches win: a slot of type 4 gives 30 even when types 2 and 3 are
                    // present.
                    text = context.inputHandler.findSlotOfType(2) > 0 ? 28 : text;
                    text = context.inputHandler.findSlotOfType(3) > 0 ? 29 : text;
                    text = context.inputHandler.findSlotOfType(4) > 0 ? 30 : text;
                    break;
                case 1:
                    text = 32;
                    break;
                case 2:
                    text = 33;
                    break;
                case 3:
                    text = 31;
                    break;
            }

            this.label = context.getText(text);
        }

        if (this.value >= 0) {
            super.velY = -FixedMath.toFixed(50);

            return;
        }

        super.velY = FixedMath.toFixed(50);
    }

    /**
     * The acceleration opposes the push, so velX runs down to zero and update then halts the
     * popup; negative values get no push.
     */
    public final void kick(boolean leftKick) {
        if (value >= 0) {
            if (leftKick) {
                super.velX   = -FixedMath.toFixed(75);
                super.accelX = FixedMath.toFixed(250);
            } else {
                super.velX   = FixedMath.toFixed(75);
                super.accelX = -FixedMath.toFixed(250);
            }
        } else {
            super.velX = 0;
        }
    }
}
