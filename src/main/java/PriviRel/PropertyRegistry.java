package PriviRel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The driver's property definitions, read once from the data file PropertyRegistry.tsv beside this
 * class. Each row gives a scope and the fields of one property: 0 name, 1 type, 2 category, 3
 * default, 4 comma-separated choices, 5 description, 6 required, 7 visible. prefixes holds the
 * scopes in file order; entry 0 is the driver's own default scope.
 */
public class PropertyRegistry {
	private static final Hashtable<String, List<String[]>> scopes = new Hashtable<String, List<String[]>>();

	public static final String[] prefixes = load();

	private static String[] load() {
		List<String> names = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				PropertyRegistry.class.getResourceAsStream("PropertyRegistry.tsv"), StandardCharsets.UTF_8))) {
			// The first line names the columns.
			reader.readLine();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.isEmpty()) {
					continue;
				}
				String[] cells = line.split("\t", -1);
				String scope = cells[0].toLowerCase();
				if (!scopes.containsKey(scope)) {
					scopes.put(scope, new ArrayList<String[]>());
					names.add(scope);
				}
				String[] fields = new String[cells.length - 1];
				System.arraycopy(cells, 1, fields, 0, fields.length);
				scopes.get(scope).add(fields);
			}
		} catch (Exception e) {
			throw new IllegalStateException("The property definitions could not be read: " + e.getMessage(), e);
		}
		return names.toArray(new String[0]);
	}

	/**
	 * A cursor over the properties of a scope, matched ignoring case; an unknown scope has none.
	 */
	public static PropertyCursor lookup(String scope) {
		List<String[]> rows = scopes.get(scope == null ? "" : scope.toLowerCase());
		return new PropertyCursor(rows == null ? new ArrayList<String[]>() : rows);
	}

	/**
	 * Whether a property of the default scope, named ignoring case and spaces, holds a secret
	 * (its type is password).
	 */
	public static boolean isSecret(String name) {
		for (String[] row : scopes.get(prefixes[0])) {
			if (row[0].equalsIgnoreCase(name.replace(" ", ""))) {
				return row[1].equals("password");
			}
		}
		return false;
	}
}
