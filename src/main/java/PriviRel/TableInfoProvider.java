package PriviRel;

/**
 * A table whose rows the driver makes itself, such as a system or INFORMATION_SCHEMA table: set
 * up with the statement and filters, then initialized and executed.
 */
public interface TableInfoProvider {
	default void setStatement(SqlStatement statement) {
	}

	default void setSchemaFilter(String schema) {
	}

	default void setTableFilter(String table) {
	}

	default void setSchemaName(String schemaName) {
	}

	default void setLogger(QueryLogger logger) {
	}

	default void initialize() throws Exception {
	}

	RowSource execute() throws Exception;
}
