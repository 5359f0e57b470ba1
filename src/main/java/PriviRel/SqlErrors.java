package PriviRel;

import java.sql.SQLException;

/**
 * Turns what the engine and the provider throw into the SQLException the JDBC caller gets, with
 * the original message.
 */
public class SqlErrors {
	public static SQLException toSql(Exception e) {
		if (e instanceof SQLException) {
			return (SQLException) e;
		}
		String message = e.getMessage() == null ? e.toString() : e.getMessage();
		return new SQLException(message, e);
	}

	/**
	 * An error from a message template, as ExceptionBuilder makes it: the kind becomes the SQL state.
	 */
	public static SQLException create(String kind, String template, Object[] args) {
		return ExceptionBuilder.create(kind, template, args);
	}
}
