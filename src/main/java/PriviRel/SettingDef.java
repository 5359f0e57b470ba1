package PriviRel;

/**
 * Connection settings the cache code reads that the property list does not describe; each is
 * given like any property, under its own name, and is off unless set to true.
 */
public enum SettingDef {
	/**
	 * CHECKCACHE matches the cache on the identity column's own name and the source on the field
	 * part of its qualified name.
	 */
	CheckCacheUseParentId,
	/**
	 * Date-time values bound for the cache database are sent as text.
	 */
	UseStringDates
}
