package PriviRel;

import java.sql.SQLException;

/**
 * The JDBC result set of a stored procedure call, read like any other result.
 */
public class SPResultSetBase extends ResultSetBase {
	public SPResultSetBase(RowSource rows, ConnectionBase connection) throws SQLException {
		super(rows, connection);
	}
}
