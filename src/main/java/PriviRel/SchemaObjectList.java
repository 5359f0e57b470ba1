package PriviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Named objects of a catalog, such as procedures: each with its catalog, schema and name.
 */
public class SchemaObjectList {
	private final List<String[]> items = new ArrayList<String[]>();

	public void add(String catalog, String schema, String name) {
		items.add(new String[] { catalog, schema, name });
	}

	public int size() {
		return items.size();
	}

	public String getCatalog(int i) {
		return items.get(i)[0];
	}

	public String getSchema(int i) {
		return items.get(i)[1];
	}

	public String getName(int i) {
		return items.get(i)[2];
	}
}
