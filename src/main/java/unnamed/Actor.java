/*
 * Base for the game's screens, which all share one GameScreen context. update caps the frame time,
 * stores it as a fixed-point fraction of a second, runs a small energy/mode state machine and
 * marks the scene dirty on every call. drawArrows paints two bottom-corner indicators cut from
 * context.selectionImage; subclasses supply lifecycle, input and rendering.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
    public int   energy;
    public GameScreen context;
    public int   mode;
    public int leftSlot;
    public int rightSlot;
    public int frameTime;

    public int arrowSize = 0;
    public int arrowY = 0;

    public Actor(GameScreen context) {
        this.context = context;

        // selectionImage is treated as a strip of five square cells, each arrowSize wide, and the
        // arrows sit in the bottom row of the screen.
        this.arrowSize  = this.context.selectionImage.getWidth() / 5;
        this.arrowY     = this.context.getScreenHeight() - this.arrowSize;
    }
    
    /**
     * Saves the caller's clip, paints a filled box with three nested outlines inside the
     * rectangle, then restores that clip.
     */
    public static final void drawFrame(Graphics g, int x, int y, int width, int height) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        
        g.setClip(x, y, width, height);
        g.setColor(0x758C);
        g.fillRect(x, y, width, height);
        g.setColor(0x6F6908);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.setColor(0xFF0000);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void update(int elapsed) {
        // Any gap longer than 100 ms counts as 100 ms, so one step never covers more.
        if (elapsed > 100) {
            elapsed = 100;
        }

        frameTime = FixedMath.toFixed(elapsed) / 1000;

        switch (mode) {
            case -3:
                if (energy < FixedMath.toFixed(100)) {
                    energy = FixedMath.toFixed(100);
                }

                break;
            case -2:
                // Mode -2 takes two updates unless energy is already zero: the first sets energy
                // to 0, the next sees 0 and moves to mode -1.
                if (energy == 0) {
                    mode = -1;

                    break;
                }

                energy = 0;

                break;
        }

        context.screenManager.sceneManager.markDirty();
    }

    public final void drawArrows(Graphics g) {
        if (leftSlot > -1) {
            g.setClip(0, arrowY, arrowSize, arrowSize);
            // Shifting the image left by leftSlot cells puts cell leftSlot under the clip; a slot
            // of -1 hides that arrow.
            g.drawImage(context.selectionImage, (0 - leftSlot) * arrowSize, arrowY, 0);
        }

        if (rightSlot > -1) {
            g.setClip(context.getScreenWidth() - arrowSize, arrowY, arrowSize, arrowSize);
            g.drawImage(context.selectionImage, context.getScreenWidth() - arrowSize - (rightSlot - 0) * arrowSize, arrowY, 0);
        }
    }

    /**
     * Argument order is right slot first, then left.
     */
    public final void setSlots(int rightSlot, int leftSlot) {
        this.leftSlot  = leftSlot;
        this.rightSlot = rightSlot;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void onKeyReleased(int keyCode);

    public abstract void onKeyPressed(int keyCode);

    public abstract void leave();

    public abstract void enter();

    public abstract void render(DirectGraphicsHolder g, boolean overlayOnly);
}
