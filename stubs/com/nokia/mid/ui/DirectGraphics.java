/*
 * Stand-in for the phone maker's DirectGraphics, which no registry serves: it only holds the
 * Graphics it was made for, since the game calls none of its drawing members.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }
}
