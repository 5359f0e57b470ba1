package PriviRel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns of the INFORMATION_SCHEMA tables and the privilege tables, as information_schema.tsv
 * defines them.
 */
public class MetadataProvider {
	public static final String SCHEMA = "INFORMATION_SCHEMA";

	/** The privilege tables, which MySQL keeps in its schema "mysql". */
	private static final List<String> PRIVILEGE_TABLES = Arrays.asList("user", "db", "tables_priv", "columns_priv", "procs_priv", "proc");

	private static Map<String, ColumnInfo[]> tables;

	/**
	 * Whether a table of a query is a system table: any table of INFORMATION_SCHEMA, and a privilege
	 * table named alone or in the schema mysql.
	 */
	public static boolean isSystemTable(Table table) {
		String schema = table.getSchema();
		if (SCHEMA.equalsIgnoreCase(schema)) {
			return true;
		}
		return (schema == null || schema.equalsIgnoreCase("mysql")) && PRIVILEGE_TABLES.contains(table.getName().toLowerCase());
	}

	/**
	 * The columns of the system tables whose names are given (any when null), ignoring case; no
	 * columns for a schema other than INFORMATION_SCHEMA.
	 */
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		List<ColumnInfo> result = new ArrayList<ColumnInfo>();
		if (schema != null && !SCHEMA.equalsIgnoreCase(schema)) {
			return new ColumnInfo[0];
		}
		for (Map.Entry<String, ColumnInfo[]> t : load().entrySet()) {
			if (table == null || table.equalsIgnoreCase(t.getKey())) {
				for (ColumnInfo c : t.getValue()) {
					if (column == null || column.equalsIgnoreCase(c.getColumnName())) {
						result.add(c);
					}
				}
			}
		}
		return result.toArray(new ColumnInfo[0]);
	}

	private static synchronized Map<String, ColumnInfo[]> load() throws Exception {
		if (tables == null) {
			Map<String, ColumnInfo[]> read = new LinkedHashMap<String, ColumnInfo[]>();
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(MetadataProvider.class.getResourceAsStream("information_schema.tsv"), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] cells = line.split("\t");
					read.put(cells[0], RowSetAdapter.columns(cells[0], Arrays.copyOfRange(cells, 1, cells.length)));
				}
			}
			tables = read;
		}
		return tables;
	}
}
