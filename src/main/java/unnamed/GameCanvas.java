/*
 * Full-screen canvas that passes painting and key input to the SceneManager and pauses or resumes
 * the GameLoop when the canvas is hidden or shown.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
    private GameLoop     gameLoop;
    private SceneManager sceneManager;
    /**
     * False while hidden: key events are dropped then, and the flag makes pause and resume run
     * once per hide/show change.
     */
    private boolean      running;

    public GameCanvas(GameLoop gameLoop, SceneManager sceneManager) {
        this.gameLoop     = gameLoop;
        this.sceneManager = sceneManager;
        running = true;
    }

    public final void paint(Graphics g) {
        DirectGraphicsHolder dg = DirectGraphicsHolder.get(g);

        sceneManager.paintScene(dg);
    }

    public final void keyPressed(int keyCode) {
        if (!running) {
            return;
        }

        sceneManager.onKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (!running) {
            return;
        }

        sceneManager.onKeyReleased(keyCode);
    }

    public final void hideNotify() {
        if (running) {
            running = false;

            gameLoop.pause();
        }
    }

    public final void showNotify() {
        if (!running) {
            running = true;

            gameLoop.resume();
        }
    }
}
