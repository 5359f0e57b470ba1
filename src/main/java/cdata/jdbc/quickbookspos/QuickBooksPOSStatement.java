/*
 * Exposes StatementBase as a JDBC Statement.
 */
package cdata.jdbc.quickbookspos;

import PriviRel.StatementBase;
import PriviRel.ConnectionBase;

import java.sql.SQLException;
import java.sql.Statement;

public class QuickBooksPOSStatement extends StatementBase implements Statement {
        /**
         * Public, unlike the result-set constructors; forwards the caller's three int arguments
         * with a fixed 2 inserted after the connection.
         */
        public QuickBooksPOSStatement(ConnectionBase conn, int ttype, int concur, int hold) throws SQLException{ super(conn, 2, ttype, concur, hold);}
}
