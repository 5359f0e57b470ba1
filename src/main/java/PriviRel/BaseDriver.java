package PriviRel;

import java.util.HashSet;

/**
 * The base of the driver's JDBC entry point.
 */
public class BaseDriver {
	/**
	 * Records a normalized property name among the names known to this connect call.
	 */
	protected static void addKnownName(HashSet<String> names, String name) {
		names.add(name);
	}
}
