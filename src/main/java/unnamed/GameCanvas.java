package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
    private GameLoop     app;
    private SceneManager loop;
    private boolean      running;

    public GameCanvas(GameLoop app, SceneManager loop) {
        this.app     = app;
        this.loop    = loop;
        running = true;
    }

    public final void paint(Graphics g) {
        DirectGraphicsHolder dg = DirectGraphicsHolder.get(g);

        loop.paintScene(dg);
    }

    /**
     * While hidden, key input is ignored so that nothing runs while the app is paused.
     */
    public final void keyPressed(int keyCode) {
        if (!running) {
            return;
        }

        loop.onKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (!running) {
            return;
        }

        // Key release is forwarded to the repeat handler.
        loop.onKeyRepeated(keyCode);
    }

    /**
     * The running flag makes pause and resume happen only once each, even when notifications
     * repeat.
     */
    public final void hideNotify() {
        if (running) {
            running = false;

            app.pause();
        }
    }

    public final void showNotify() {
        if (!running) {
            running = true;

            app.resume();
        }
    }
}
