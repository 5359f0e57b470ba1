package PriviRel;

/**
 * The error helper under the name the result-set wrappers use to read an error's message.
 */
public class ExceptionUtil {
	public static String getMessage(Exception error) {
		return StringUtil.getErrorMessage(error);
	}
}
