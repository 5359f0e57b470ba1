/*
 * Lists the properties registered under the first registry prefix, one row per visible property,
 * copying seven descriptive fields from the cursor plus the value connection holds for the
 * property's name.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_connection_props system table: the connection properties: their definitions and the values this connection has.
 */
final class oje extends TableSource {
	oje() {
		super("sys_connection_props", "Name", "Type", "Category", "Default", "Values", "Description", "Required:BOOLEAN", "Value");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		PropertyCursor cursor = PropertyRegistry.lookup(PropertyRegistry.prefixes[0]);
		while (cursor.hasNext()) {
			if (cursor.isVisible()) {
				// A property whose type field is password gets a null Value, and Boolean.valueOf
				// turns any field other than true, in any case, into false.
				String value = cursor.field(1).equals("password") ? null : connection.getProperty(cursor.field(0));
				rows.add(row(cursor.field(0), cursor.field(1), cursor.field(2), cursor.field(3), cursor.field(4), cursor.field(5),
						Boolean.valueOf(cursor.field(6)), value));
			}
		}
	}
}
