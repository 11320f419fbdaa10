package unnamed;

/**
 * 16.16 fixed-point arithmetic. Products and quotients go through long so they do not overflow
 * before the shift.
 */
public final class FixedMath {
    private static final int SHIFT = 16;

    /**
     * Whole values must lie in -32768 to 32767; larger ones overflow the shift.
     */
    public static final int toFixed(int value) {
        return value << SHIFT;
    }

    /**
     * The constant whole + thousandths / 1000, so toFixed(1, 37) is 1.037.
     */
    public static final int toFixed(int whole, int thousandths) {
        return (whole << SHIFT) + (int) (((long) thousandths << SHIFT) / 1000);
    }

    /**
     * The arithmetic shift rounds towards negative infinity: -1.5 becomes -2, while 1.5 becomes 1.
     */
    public static final int toInt(int value) {
        return value >> SHIFT;
    }

    public static final int add(int a, int b) {
        return a + b;
    }

    public static final int multiply(int a, int b) {
        return (int) (((long) a * b) >> SHIFT);
    }

    /**
     * A b of zero throws ArithmeticException.
     */
    public static final int divide(int a, int b) {
        return (int) (((long) a << SHIFT) / b);
    }

    /**
     * The square t * t, which Entity.update halves into a·t²/2.
     */
    public static final int twice(int t) {
        return multiply(t, t);
    }
}
