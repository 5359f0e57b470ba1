package PriviRel;

import java.util.Hashtable;

/**
 * The rows the engine read from a source for the statement it runs, by the SQL that read them, so
 * a table read twice in one statement is read once.
 */
public class DataCache {
	private final Hashtable<String, ResultBuilder> entries = new Hashtable<String, ResultBuilder>();

	public ResultBuilder get(String sql) {
		return entries.get(sql);
	}

	public void put(String sql, ResultBuilder rows) {
		entries.put(sql, rows);
	}

	/** Forgets what was read, before a new statement runs. */
	public void reset() {
		entries.clear();
	}

	/** Forgets what was read when a query is discarded. */
	public void clear() {
		entries.clear();
	}
}
