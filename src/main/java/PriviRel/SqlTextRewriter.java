package PriviRel;

/**
 * Writes a parsed statement back as text in the driver's dialect, for messages.
 */
public class SqlTextRewriter extends SqlDialects {
	public SqlTextRewriter() {
		super(SqlDialects.create());
	}
}
