package PriviRel;

import java.util.Hashtable;

/**
 * The provider-wide settings: what this data provider supports and how the engine treats it.
 * store holds every value; current reads them typed.
 */
public class Settings {
	public static final Hashtable<SettingKey, Object> store = new Hashtable<SettingKey, Object>();
	public static final Settings current = new Settings();

	static {
		store.put(SettingKey.PreferredCacheOptions, "");
	}

	public boolean getBoolean(SettingKey key, boolean defaultValue) {
		Object value = store.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	public boolean isEnabled(SettingKey key) {
		return getBoolean(key, false);
	}
}
