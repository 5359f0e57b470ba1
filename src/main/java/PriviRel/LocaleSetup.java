package PriviRel;

import java.util.Locale;

/**
 * The language the driver formats its messages and values in.
 */
public class LocaleSetup {
	private static Locale locale = Locale.getDefault();

	public static void setLocale(String language) {
		locale = new Locale(language);
	}

	public static Locale getLocale() {
		return locale;
	}
}
