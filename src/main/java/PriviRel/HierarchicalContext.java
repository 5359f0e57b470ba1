package PriviRel;

import java.util.Hashtable;

/**
 * A query context inside a parent context, sharing the row limits set on its tables.
 */
public interface HierarchicalContext extends QueryHandle {
	PreparedQuery getParent();

	Hashtable<Object, Hashtable<String, Object>> getLimits();

	void setLimit(Table table, Expression limit);

	Expression getLimit(Table table);
}
