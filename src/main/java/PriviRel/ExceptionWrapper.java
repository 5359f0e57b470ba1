package PriviRel;

import java.sql.SQLException;

/**
 * Makes any error the SQLException a JDBC caller gets, keeping the original message.
 */
public class ExceptionWrapper {
	public static SQLException wrap(Exception e) {
		return SqlErrors.toSql(e);
	}
}
