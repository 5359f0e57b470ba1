package PriviRel;

/**
 * The values bound to a statement's parameters, in order.
 */
public class BoundValueList extends ColumnList<BoundValue> {
	/**
	 * The value bound to a parameter name, "@" and case ignored; null when none is.
	 */
	public BoundValue find(String name) {
		String key = name.startsWith("@") ? name.substring(1) : name;
		for (BoundValue v : this) {
			String n = v.getName().startsWith("@") ? v.getName().substring(1) : v.getName();
			if (n.equalsIgnoreCase(key)) {
				return v;
			}
		}
		return null;
	}
}
