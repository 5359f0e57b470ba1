package PriviRel;

import java.sql.SQLException;

/**
 * An error the engine or the provider reports to the JDBC caller, with the name of the part that
 * raised it.
 */
public class SqlException extends SQLException {
	private final String source;

	public SqlException(String source, String message) {
		super(message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
