package PriviRel;

/**
 * A statement kept under an id by ResultSetRegistry: its query, the result it gave, its parameters
 * with the values bound to them, and its columns.
 */
public class StatementHandle {
	public long id;
	public String query;
	public QueryResult result;
	public FieldDefinition[] parameters;
	public Object[] parameterValues;
	public FieldDefinition[] columns;

	public StatementHandle(long id, String query) {
		this.id = id;
		this.query = query;
	}
}
