package PriviRel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads connection strings and the provider's table metadata.
 *
 * A table schema is a tab-separated text file named after the table (Customers.tsv): lines starting
 * with "#" are comments; "input", a name and a value give one table input (RepeatElement, ObjectName,
 * ...); the line starting with "columns" heads the column lines that follow: a column's name, then a
 * cell under each heading. The headings type (varchar, int, bigint, decimal, double, bool, date,
 * datetime), size, key and readonly set those of the column; any other heading (Required, IsArray,
 * other:xPath, ...) names a column property. Empty cells are left unset. The built-in schemas are the
 * resources PriviRel/schemas/*.tsv listed in PriviRel/schemas/tables.txt; a Location folder holding
 * such files adds to them and takes precedence.
 */
public class MetaDataUtil {
	private static final String SCHEMAS = "/PriviRel/schemas/";

	/**
	 * Splits "Key=Value;Key2=Value2" into its pairs. A value may be quoted with ' or " to hold a
	 * semicolon; a doubled quote inside stands for one. Keys and values are trimmed, and a later
	 * key replaces an earlier one.
	 */
	public static Hashtable<String, String> parse(String text) {
		Hashtable<String, String> pairs = new Hashtable<String, String>();
		int i = 0;
		int n = text == null ? 0 : text.length();
		while (i < n) {
			int eq = text.indexOf('=', i);
			int semi = text.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				// A part without "=" carries no pair.
				i = semi < 0 ? n : semi + 1;
				continue;
			}
			String key = text.substring(i, eq).trim();
			int j = eq + 1;
			while (j < n && Character.isWhitespace(text.charAt(j))) {
				j++;
			}
			StringBuilder value = new StringBuilder();
			if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
				char quote = text.charAt(j++);
				while (j < n) {
					char c = text.charAt(j++);
					if (c == quote) {
						if (j < n && text.charAt(j) == quote) {
							j++;
						} else {
							break;
						}
					}
					value.append(c);
				}
				int end = text.indexOf(';', j);
				i = end < 0 ? n : end + 1;
			} else {
				int end = text.indexOf(';', j);
				value.append(text, j, end < 0 ? n : end);
				i = end < 0 ? n : end + 1;
			}
			if (!key.isEmpty()) {
				pairs.put(key, value.toString().trim());
			}
		}
		return pairs;
	}

	/**
	 * The schema of a table, its name matched ignoring case: from the Location folder when it holds
	 * the table, else built in.
	 */
	public static ColumnMetadata getSchema(String location, String table) throws SqlException {
		File file = findFile(location, table);
		try {
			if (file != null) {
				String name = file.getName();
				try (InputStream in = new FileInputStream(file)) {
					return readSchema(in, name.substring(0, name.length() - 4));
				}
			}
			for (String name : builtInTables()) {
				if (name.equalsIgnoreCase(table)) {
					try (InputStream in = MetaDataUtil.class.getResourceAsStream(SCHEMAS + name + ".tsv")) {
						return readSchema(in, name);
					}
				}
			}
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException("MetaDataUtil", "The schema of the table [" + table + "] could not be read: " + e.getMessage());
		}
		throw new SqlException("MetaDataUtil", "The table [" + table + "] does not exist");
	}

	/**
	 * The names of the tables with a schema: those in the Location folder, then the built-in ones.
	 */
	public static List<String> getTableNames(String location) throws SqlException {
		List<String> names = new ArrayList<String>();
		File[] files = StringUtil.isEmpty(location) ? null : new File(location).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().toLowerCase().endsWith(".tsv")) {
					names.add(file.getName().substring(0, file.getName().length() - 4));
				}
			}
		}
		for (String name : builtInTables()) {
			if (findFile(location, name) == null) {
				names.add(name);
			}
		}
		return names;
	}

	private static File findFile(String location, String table) {
		File[] files = StringUtil.isEmpty(location) ? null : new File(location).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().equalsIgnoreCase(table + ".tsv")) {
					return file;
				}
			}
		}
		return null;
	}

	private static List<String> builtInTables() throws SqlException {
		List<String> names = new ArrayList<String>();
		try (InputStream in = MetaDataUtil.class.getResourceAsStream(SCHEMAS + "tables.txt")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (!line.isBlank()) {
					names.add(line.trim());
				}
			}
		} catch (Exception e) {
			throw new SqlException("MetaDataUtil", "The built-in schemas could not be listed: " + e.getMessage());
		}
		return names;
	}

	private static ColumnMetadata readSchema(InputStream in, String table) throws Exception {
		ColumnMetadata metadata = new ColumnMetadata();
		String[] headings = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (cells[0].equals("input")) {
				metadata.setInput(cells[1], cells.length > 2 ? cells[2] : "");
			} else if (cells[0].equals("columns")) {
				headings = cells;
			} else if (headings == null) {
				throw new SqlException("MetaDataUtil", "The schema of the table [" + table + "] gives a column before its \"columns\" line.");
			} else {
				String type = "varchar";
				String size = "";
				boolean key = false;
				boolean readOnly = false;
				for (int i = 1; i < cells.length && i < headings.length; i++) {
					if (headings[i].equals("type")) {
						type = cells[i];
					} else if (headings[i].equals("size")) {
						size = cells[i];
					} else if (headings[i].equals("key")) {
						key = StringUtil.toBoolean(cells[i], false);
					} else if (headings[i].equals("readonly")) {
						readOnly = StringUtil.toBoolean(cells[i], false);
					}
				}
				int dataType = toSqlType(type, table);
				Column column = new Column(cells[0], dataType, StringUtil.toInt(size, defaultSize(dataType)), table,
						metadata.getCount(), key, readOnly);
				for (int i = 1; i < cells.length && i < headings.length; i++) {
					if (!cells[i].isEmpty() && !List.of("type", "size", "key", "readonly").contains(headings[i])) {
						column.setProperty(headings[i], cells[i]);
					}
				}
				metadata.addColumn(column);
			}
		}
		return metadata;
	}

	private static int toSqlType(String type, String table) throws SqlException {
		switch (type.toLowerCase()) {
		case "varchar": return Types.VARCHAR;
		case "int": return Types.INTEGER;
		case "bigint": return Types.BIGINT;
		case "decimal": return Types.DECIMAL;
		case "double": return Types.DOUBLE;
		case "bool": return Types.BOOLEAN;
		case "date": return Types.DATE;
		case "datetime": return Types.TIMESTAMP;
		default:
			throw new SqlException("MetaDataUtil", "The schema of the table [" + table + "] names an unknown type: " + type);
		}
	}

	private static int defaultSize(int dataType) {
		switch (dataType) {
		case Types.INTEGER: return 10;
		case Types.BIGINT: return 19;
		case Types.DECIMAL: return 18;
		case Types.DOUBLE: return 15;
		case Types.BOOLEAN: return 1;
		case Types.DATE: return 10;
		case Types.TIMESTAMP: return 19;
		default: return 2000;
		}
	}

	/**
	 * The schema of a table for a provider request: from the Location of the request's connection.
	 */
	public static ColumnMetadata getMetadata(ServiceRequest request, String table) throws SqlException {
		return getTableMetadata((ConnectionSettings) request.getAttribute("connection"), table);
	}

	/**
	 * The schema of a table from the connection's Location.
	 */
	public static ColumnMetadata getTableMetadata(ConnectionSettings connection, String table) throws SqlException {
		return getSchema(connection == null ? null : connection.getProperty("location"), table);
	}

	/**
	 * The value bound to a parameter, or null when none is.
	 */
	public static BoundValue findBoundValue(BoundValueList params, String name) {
		return params == null || name == null ? null : params.find(name);
	}

	/**
	 * Whether the source takes a command's text as it is, unparsed: only with QueryPassthrough on.
	 */
	public static boolean supportsCommand(ConnectionHolder connection, QueryRequest request) {
		return connection instanceof ProviderSettings && ((ProviderSettings) connection).isQueryPassthrough();
	}

	/**
	 * The kind of literal a JDBC type's values are written as.
	 */
	public static ValueType toValueType(int dataType) {
		switch (dataType) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.DECIMAL: case Types.NUMERIC:
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return ValueType.NUMBER;
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
			return ValueType.DATETIME;
		default:
			return ValueType.STRING;
		}
	}
}
