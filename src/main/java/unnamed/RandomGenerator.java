package unnamed;

public final class RandomGenerator
{
    private int seed = 0;

    public final int nextRandom()
    {
        // Linear congruential step. Math.abs keeps the seed non-negative, except for
        // Integer.MIN_VALUE, which stays negative but gives -32768 % 32768 = 0 below. So the
        // result, bits 16 to 30, always lies in 0 to 32767.
        this.seed *= 1103515245;
        this.seed += 12345;
        this.seed = Math.abs(this.seed);
        return this.seed / 65536 % 32768;
    }


}
