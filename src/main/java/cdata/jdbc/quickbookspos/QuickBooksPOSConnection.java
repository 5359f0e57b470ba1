package cdata.jdbc.quickbookspos;

import PriviRel.ConnectionBase;
import PriviRel.ConnectionContext;

import java.sql.Connection;

/**
 * The driver's connection, made on the context ConnectionManager found or built for the URL.
 */
public class QuickBooksPOSConnection extends ConnectionBase implements Connection {
	QuickBooksPOSConnection(ConnectionContext context) {
		super(context);
	}
}
