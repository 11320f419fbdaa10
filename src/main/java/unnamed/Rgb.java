/*
 * Holds the red, green and blue parts of one colour, set together.
 */
package unnamed;

public final class Rgb {
    public int r;
    public int g;
    public int b;

    public final void set(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
