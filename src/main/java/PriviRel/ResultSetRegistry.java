/*
 * Builds statement handles from a query result and keeps them in a table keyed by a numeric id, so
 * later calls can fetch or remove a handle by that id. Each handle gets a field description per
 * result parameter and per result column, plus one empty value slot per parameter.
 */
package PriviRel;

import java.util.Hashtable;

final class ResultSetRegistry {
	private int nextId = 0;
	private Hashtable<Long, StatementHandle> cache = new Hashtable<Long, StatementHandle>();

	public ResultSetRegistry() {
		
	}
	
	public StatementHandle createResultSet(int mode, String query, QueryResult result)
			throws Exception {
		StatementHandle rs = new StatementHandle(this.nextId(), query);
		rs.result = result;
		int i = 0;
		rs.parameters = new FieldDefinition[result.getParameters().length];
		for (i = 0; i < rs.parameters.length; i++) {
			rs.parameters[i] = new FieldDefinition("", "", "", result.getParameters()[i].getName(),
					"", mode, 0, 253, 128, 0);
		}
		rs.parameterValues = new Object[rs.parameters.length];
		rs.columns = new FieldDefinition[result.getColumns().length];
		for (i = 0; i < rs.columns.length; i++) {
			rs.columns[i] = new FieldDefinition("", result.getColumns()[i].getTableName(),
					result.getColumns()[i].getTableName(), result.getColumns()[i].getColumnName(),
					result.getColumns()[i].getColumnName(), mode, 0, 253, 0, 0);
		}
		this.cache.put(rs.id, rs);
		return rs;
	}

	public void remove(long id) {
		if (this.cache.containsKey(id)) {
			this.cache.remove(id);
		}
	}

	public StatementHandle get(long id) {
		return this.cache.get(id);
	}

	/**
	 * Ids run 1 to 999999 and then wrap: the call after 999999 returns 0, then 1 again. A reused
	 * id makes put replace the older handle in the cache.
	 */
	private long nextId() {
		if (this.nextId >= 999999) {
			this.nextId = 0;
		} else {
			this.nextId++;
		}
		return this.nextId;
	}
}
