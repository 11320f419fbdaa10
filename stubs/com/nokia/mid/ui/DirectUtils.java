/*
 * Stand-in for the phone maker's DirectUtils, which no registry serves: hands out a DirectGraphics
 * bound to the given Graphics. The game only asks for it and draws through the Graphics itself.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
