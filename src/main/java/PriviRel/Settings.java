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
		// The connection properties that tell one point-of-sale source from another.
		store.put(SettingKey.KeyProperties, "URL,CompanyFile");
	}

	public boolean getBoolean(SettingKey key, boolean defaultValue) {
		Object value = store.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	public boolean isEnabled(SettingKey key) {
		return getBoolean(key, false);
	}

	/**
	 * A comma-separated value as its parts, trimmed; null when it is not set.
	 */
	public String[] getStringArray(SettingKey key) {
		Object value = store.get(key);
		return value == null ? null : StringUtil.split(value.toString(), true, ",");
	}
}
