package PriviRel;

/**
 * The runtime-key licence check. No key is installed with this build, so resolve finds none and
 * verify refuses every key.
 */
public class LicenseChecker {
	/** The code verify and resolve give when no valid key is found. */
	public static final int NO_LICENSE = 1;

	/**
	 * The installed key of the product for the given class, or null with result[0] set to the
	 * failure code.
	 */
	public static String resolve(int product, Class<?> owner, int[] result) {
		result[0] = NO_LICENSE;
		return null;
	}

	/**
	 * 0 when the key is valid for the product on this node; any other value refuses it.
	 */
	public static int verify(int product, String nodeId, String key) {
		return NO_LICENSE;
	}
}
