package PriviRel;

/**
 * A query the engine runs under a parent query: its bound values, listener, key table and
 * variables.
 */
public interface QueryHandle extends PreparedQuery {
	void setListener(QueryListener listener);

	QueryListener getListener();

	boolean hasListener();

	void setKey(Table key);

	Table getKey();

	void putVariable(String name, Variable value);

	Variable getVariable(String name);

	/**
	 * The values bound to the query's parameters.
	 */
	default BoundValueList getParameters() {
		BoundValueList list = new BoundValueList();
		for (Object item : getColumns()) {
			list.add((BoundValue) item);
		}
		return list;
	}

	/**
	 * A probe only looks at what a query would give, so the source is not asked to evaluate it.
	 */
	default boolean isProbeMode() {
		return false;
	}
}
