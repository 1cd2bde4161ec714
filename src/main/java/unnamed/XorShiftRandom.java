/*
 * Replaces java.util.Random's generator with a shift-and-xor generator whose state is two longs;
 * every output method is derived from nextLong. setSeed runs the seed through mix64 twice to fill
 * both state words, and the no-argument constructor seeds from a fresh java.util.Random.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random {

	private long state0;
	private long state1;

	public XorShiftRandom() {
		long seed = new Random().nextLong();
		setSeed(seed);
	}

	@Override
	public long nextLong() {
		long s1 = state0;
		final long s0 = state1;

		state0 = s0;
		s1 ^= s1 << 23;
		state1 = (s1 ^ s0 ^ (s1 >>> 17) ^ (s0 >>> 26));

		// The output is the new state1 plus the previous state1.
		return state1 + s0;
	}


	/**
	 * Returns the low bits of the next long.
	 *
	 * @param bits number of bits
	 * @return result
	 */
	@Override
	protected final int next(int bits) {
		// Masks off all but the low bits of the next long; bits 8 yields 0 to 255, and bits 32
		// keeps all 32 low bits, so the int cast covers the full int range.
		return (int) (nextLong() & ((1L << bits) - 1));
	}


	@Override
	public int nextInt() {
		return (int) nextLong();
	}


	@Override
	public int nextInt(int n) {
		return (int) nextLongBounded(n);
	}

	/**
	 * Returns a value in the range [0, max).
	 *
	 * @param max max
	 * @return long result
	 */
	public long nextLongBounded(long max) {
		if (max <= 0)
			throw new IllegalArgumentException("n must be positive");

		long bits, val;
		do {
			// Shifting right by one makes the draw non-negative. The loop retries when bits − val
			// + (max − 1) overflows, which happens only for draws in the final incomplete block of
			// size max, so every remainder stays equally likely.
			bits = (nextLong() >>> 1);
			val = bits % max;
		} while (bits - val + (max - 1) < 0L);
		return val;
	}

	@Override
	public double nextDouble() {
		return (nextLong() >>> 11) * 1.1102230246251565e-16;
	}


	@Override
	public float nextFloat() {
		return (float) ((nextLong() >>> 40) * 5.960464477539063e-08);
	}


	@Override
	public boolean nextBoolean() {
		return (nextLong() & 1) != 0L;
	}

	@Override
	public void nextBytes(byte[] b) {
		int i = b.length;
		while (i != 0) {
			int n = i < 8 ? i : 8;
			// Fills the array from its end backwards, eight bytes per long, lowest byte first; a
			// length of 10 uses two longs, the second supplying only two bytes.
			for (long bits = nextLong(); n-- != 0; bits >>= 8) {
				b[--i] = (byte) bits;
			}
		}
	}

	@Override
	public void setSeed(long seed) {
		// mix64 maps 0 to 0, so without this swap a zero seed would leave both state words zero
		// and nextLong would return only zeros.
		seed = (seed == 0) ? Long.MIN_VALUE : seed;
		long s0 = mix64(seed);
		long s1 = mix64(s0);
		setState(s0, s1);
	}

	/**
	 * The two words are stored as given, without passing through mix64.
	 */
	public void setState(long s0, long s1) {
		this.state0 = s0;
		this.state1 = s1;
	}

	/**
	 * Scrambles the bits of a seed value.
	 */
	private static long mix64(long a) {
		a = (a ^ (a >>> 33)) * 0xff51afd7ed558ccdL;
		a = (a ^ (a >>> 33)) * 0xc4ceb9fe1a85ec53L;
		return a ^ (a >>> 33);
	}
}
