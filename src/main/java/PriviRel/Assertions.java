package PriviRel;

/**
 * Checks of how the engine is put together; a failed one is a fault in the code that called it.
 */
public class Assertions {
	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}
}
