package PriviRel;

import java.util.Hashtable;

/**
 * The SettingDef values of a connection read at one time. read takes the connection's settings,
 * then options (by lower-case name) that win over them, and a prefix put before each name; either
 * may be null.
 */
public class SettingReader {
	public boolean useStringDates;

	public static SettingReader read(ConnectionSettings settings, Hashtable<String, String> options, String prefix) {
		SettingReader result = new SettingReader();
		result.useStringDates = isSet(settings, options, prefix, SettingDef.UseStringDates);
		return result;
	}

	private static boolean isSet(ConnectionSettings settings, Hashtable<String, String> options, String prefix, SettingDef setting) {
		String name = StringUtil.valueOrDefault(prefix, "") + setting.name();
		String value = options == null ? null : options.get(name.toLowerCase());
		return StringUtil.toBoolean(value != null ? value : settings.getProperty(name), false);
	}
}
