package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random{
    private long y;
    /**
     * Default constructor, seeded from the current time
     */
    public XorShiftRandom()
    {
        setSeed(System.currentTimeMillis());
    }
    /**
     * Constructor with an external seed
     */
    public XorShiftRandom(long seed)
    {
        setSeed(seed);
    }
    
    /**
     * Returns the specified number of bits as an int.
     * 
     * @param numberOfBits
     */
    protected int next(int numberOfBits)
    {
        if(numberOfBits <= 0)
        {
            throw new IllegalArgumentException(
                "FastRandom.nextInt() numberOfBits must be positive");
        }
        //generate random long, mask and return as int
        long r = nextLong();
        // Keeps the low numberOfBits bits. For 32, the cast can give a negative int.
        long mask = (1L << numberOfBits) - 1;
        r &= mask;
        return (int)r;
    }
    /**
     * Returns random int
     */
    public int nextInt()
    {
        
    	return (int)nextLong();
    }
    /**
     * Returns random long
     */
    public long nextLong() 
    {
        y ^= y << 21; 
        y ^= y >>> 35; 
        y ^= y << 4;
        return y;
    }
    /**
     * Sets the seed.
     */
    public void setSeed(long seed)
    {   
        y = seed;
    }
    /**
     * Returns an integer between 0 and n
     * 
     * @param n
     */
    public int nextInt(int n)
    {
        // For positive n the result lies in 0..n-1. An n of 0 throws ArithmeticException.
        int r = nextInt() % n;
        return (r < 0) ? -r : r;
    }
    /**
     * Returns a random double
     */
    public double nextDouble()
    {
        // 26 + 27 = 53 random bits divided by 2^53, giving a value in [0, 1).
        return ((((long)next(26) << 27) + next(27)) 
                / (double)(1L << 53));
    }
    /**
     * Returns a random float
     */
    public float nextFloat()
    {
        // 24 random bits divided by 2^24, giving a value in [0, 1).
        return next(24) / ((float)(1 << 24));
    }
}
