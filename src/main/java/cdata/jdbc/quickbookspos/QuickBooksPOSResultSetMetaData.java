/*
 * Exposes ResultSetMetaDataBase as JDBC ResultSetMetaData, adding no behaviour of its own.
 */
package cdata.jdbc.quickbookspos;

import PriviRel.ResultSetMetaDataBase;
import PriviRel.Statement2;
import PriviRel.ColumnInfo;
import PriviRel.ConnectionBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QuickBooksPOSResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {
    /**
     * Package-private; the connection, column array and statement pass straight to the base.
     */
    QuickBooksPOSResultSetMetaData(ConnectionBase cnxn, ColumnInfo[] columns, Statement2 stmt) throws SQLException { super(cnxn, columns, stmt); }
}
