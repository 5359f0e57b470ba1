package PriviRel;

import java.util.List;

/**
 * Steps through the property definitions of one scope. hasNext moves to the next row and tells
 * whether there is one; field reads the current row, and a field the definition does not give is
 * empty.
 */
public class PropertyCursor {
	private final List<String[]> rows;
	private int index = -1;

	PropertyCursor(List<String[]> rows) {
		this.rows = rows;
	}

	public boolean hasNext() {
		return ++index < rows.size();
	}

	public String field(int i) {
		String[] row = rows.get(index);
		return i < row.length ? row[i] : "";
	}

	public boolean isVisible() {
		return !"false".equalsIgnoreCase(field(7));
	}
}
