package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * A system table with its columns and no rows, for what the source does not have (triggers,
 * referential constraints, table, column and routine grants).
 */
public class EmptyInfoTable extends InfoTable {
	public EmptyInfoTable(ColumnDefinition[] columns) {
		super(columns);
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) {
	}
}
