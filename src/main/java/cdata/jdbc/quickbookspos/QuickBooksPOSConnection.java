/*
 * Supplies the driver's JDBC connection, which hands its ConnectionContext to ConnectionBase and
 * implements the factory methods for statements, result sets and result metadata, so each object
 * it builds is given this connection.
 */
package cdata.jdbc.quickbookspos;

import PriviRel.ColumnInfo;
import PriviRel.ConnectionBase;
import PriviRel.ConnectionContext;
import PriviRel.RowSource;
import PriviRel.Statement2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The driver's connection, made on the context ConnectionManager found or built for the URL.
 */
public class QuickBooksPOSConnection extends ConnectionBase implements Connection {
	QuickBooksPOSConnection(ConnectionContext context) {
		super(context);
	}

	@Override
	public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
		// The open check runs first, so no statement is built when it throws.
		checkOpen();
		return new QuickBooksPOSStatement(this, type, concurrency, holdability);
	}

	@Override
	public ResultSet createResultSet(RowSource rows, boolean procedure) throws SQLException {
		// procedure true selects the SP result set class; otherwise the plain result set class
		// wraps the same rows.
		return procedure ? new QuickBooksPOSSPResultSet(rows, this) : new QuickBooksPOSResultSet(rows, this);
	}

	@Override
	public ResultSetMetaData createMetaData(ColumnInfo[] columns, Statement2 statement) throws SQLException {
		return new QuickBooksPOSResultSetMetaData(this, columns, statement);
	}
}
