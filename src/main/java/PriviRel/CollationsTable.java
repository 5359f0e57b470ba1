/*
 * Gives the COLLATIONS table a single row, the default collation of the character set
 * CharacterSetsTable lists. ColumnsTable names the same collation for every text column.
 */
package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.COLLATIONS: the collation names are compared by, ignoring case.
 */
public class CollationsTable extends InfoTable {
	public static final String NAME = "utf8mb4_general_ci";

	public CollationsTable(ColumnDefinition[] columns) {
		super(columns);
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) {
		rows.add(row("COLLATION_NAME", NAME, "CHARACTER_SET_NAME", CharacterSetsTable.NAME, "ID", 45, "IS_DEFAULT", "Yes", "IS_COMPILED", "Yes",
				"SORTLEN", 1));
	}
}
