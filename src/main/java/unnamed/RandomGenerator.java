package unnamed;

public final class RandomGenerator
{
    private int seed = 0;

    public final int nextRandom()
    {
        // Linear congruential step. Math.abs keeps the value non-negative, except for
        // Integer.MIN_VALUE, which stays negative. The result is bits 16 to 30 and so ranges over
        // 0 to 32767 when non-negative.
        this.seed *= 1103515245;
        this.seed += 12345;
        this.seed = Math.abs(this.seed);
        return this.seed / 65536 % 32768;
    }


}
