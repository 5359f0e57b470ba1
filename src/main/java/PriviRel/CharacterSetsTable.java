package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.CHARACTER_SETS: the one character set the driver's text has, Unicode in
 * UTF-8.
 */
public class CharacterSetsTable extends InfoTable {
	public static final String NAME = "utf8mb4";

	public CharacterSetsTable(ColumnDefinition[] columns) {
		super(columns);
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) {
		rows.add(row("CHARACTER_SET_NAME", NAME, "DEFAULT_COLLATE_NAME", CollationsTable.NAME, "DESCRIPTION", "UTF-8 Unicode", "MAXLEN", 4));
	}
}
