/*
 * Keeps one shared instance; get points it at the given Graphics and returns it, so every caller
 * gets the same object bound to the latest Graphics.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class DirectGraphicsHolder {
    public Graphics graphics;
    private static DirectGraphicsHolder instance = new DirectGraphicsHolder();

    public static final DirectGraphicsHolder get(Graphics g) {
        instance.setGraphics(g);
        return instance;
    }

    private void setGraphics(Graphics g) {
        this.graphics = g;
        DirectUtils.getDirectGraphics(this.graphics);
    }
}
