package PriviRel;

/**
 * Process-wide settings of the block ciphers. A cipher reads them when it is constructed.
 */
public class CipherSettings {
	/** Whether ciphers accept keys shorter than their secure minimum. */
	public static boolean allowWeakKeys = false;
}
