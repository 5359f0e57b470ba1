package PriviRel;

import java.sql.Types;

/**
 * Facts about java.sql.Types codes that the metadata reports when a column does not give them.
 */
public class JdbcTypes {
	/**
	 * The scale of a type: 2 for the exact numerics (the point of sale's amounts are in cents), 0
	 * for every other type.
	 */
	public static int getDefaultScale(int type) {
		switch (type) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 2;
		default:
			return 0;
		}
	}
}
