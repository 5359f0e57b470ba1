package PriviRel;

/**
 * A config setting, "Name=Value" to set a property or "Name" to ask for its value.
 */
class ConfigSetting {
	private final String name;
	private final String value;

	public ConfigSetting(String setting) {
		int eq = setting.indexOf('=');
		name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		value = eq < 0 ? null : setting.substring(eq + 1).trim();
	}

	public String getName() {
		return name;
	}

	/**
	 * Property names are matched without regard to case.
	 */
	public boolean hasName(String propertyName) {
		return name.equalsIgnoreCase(propertyName);
	}

	/**
	 * The value to set, or null when the setting asks for the value.
	 */
	public String getValue() {
		return value;
	}
}
