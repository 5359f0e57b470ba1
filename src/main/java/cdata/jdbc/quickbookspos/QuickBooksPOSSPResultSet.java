/*
 * Exposes SPResultSetBase as a JDBC ResultSet with nothing added.
 */
package cdata.jdbc.quickbookspos;

import PriviRel.SPResultSetBase;
import PriviRel.RowSource;
import PriviRel.ConnectionBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class QuickBooksPOSSPResultSet extends SPResultSetBase implements ResultSet{
    /**
     * Package-private; rows and connection pass straight to the base.
     */
    QuickBooksPOSSPResultSet (RowSource rows, ConnectionBase conn) throws SQLException { super(rows, conn); }
}
