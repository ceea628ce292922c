package ng.com.epump.truck.model;

import java.util.Random;

/**
 * Draws random strings of a fixed length, a new one per nextString call. The one-argument form
 * gives digits only, so the result parses as a number (keep length at most 9 for an int);
 * the form taking a Random gives upper-case letters and digits.
 */
public class RandomGenerator {
    private static final String DIGITS = "0123456789";
    private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + DIGITS;

    private final Random random;
    private final String symbols;
    private final char[] buf;

    public RandomGenerator(int length) {
        this(length, new Random(), DIGITS);
    }

    public RandomGenerator(int length, Random random) {
        this(length, random, ALPHANUM);
    }

    private RandomGenerator(int length, Random random, String symbols) {
        this.random = random;
        this.symbols = symbols;
        this.buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; ++i)
            buf[i] = symbols.charAt(random.nextInt(symbols.length()));
        return new String(buf);
    }
}
