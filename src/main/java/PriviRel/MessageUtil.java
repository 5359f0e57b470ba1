package PriviRel;

import java.sql.SQLException;

/**
 * The provider's message texts and errors, made as ExceptionBuilder makes them.
 */
public class MessageUtil extends ExceptionBuilder {
	public static SQLException createException(String kind, String template, Object[] args) {
		return create(kind, template, args);
	}
}
