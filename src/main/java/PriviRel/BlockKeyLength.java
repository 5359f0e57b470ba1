package PriviRel;

/**
 * A range of legal key or block lengths in bits: from min to max in steps of skip. A skip of 0
 * allows min alone.
 */
public class BlockKeyLength {
	private final int min;
	private final int max;
	private final int skip;

	public BlockKeyLength(int min, int max, int skip) {
		this.min = min;
		this.max = max;
		this.skip = skip;
	}

	/**
	 * Whether a length of the given number of bits lies in this range.
	 */
	public boolean allows(int bits) {
		if (skip == 0) {
			return bits == min;
		}
		return bits >= min && bits <= max && (bits - min) % skip == 0;
	}
}
