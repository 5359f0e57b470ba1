/*
 * Exposes ResultSetBase as a JDBC ResultSet.
 */
package cdata.jdbc.quickbookspos;

import PriviRel.ResultSetBase;
import PriviRel.RowSource;
import PriviRel.ConnectionBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class QuickBooksPOSResultSet extends ResultSetBase implements ResultSet {
        /**
         * Package-private: only this package constructs it; both arguments go straight to the
         * base.
         */
        QuickBooksPOSResultSet(RowSource rows, ConnectionBase conn) throws SQLException{ super(rows, conn);}
}
