package PriviRel;

import java.util.regex.Matcher;

/**
 * Answers meta queries through a connection that takes them directly: each asys_ table becomes the
 * connection's own system table of the same name without the "a" (asys_tables reads sys_tables).
 */
public class ApiMetaQueryEngine implements MetaQueryEngine {
	private final MetaSession session;

	public ApiMetaQueryEngine(MetaSession session) {
		this.session = session;
	}

	@Override
	public String buildQuery(String metaQuery) throws Exception {
		// The driver's dialect writes every name in brackets, so each table name and qualifier
		// starts with "[".
		String sql = SqlDialects.create().toSql(SqlStatement.parse(metaQuery).getStatement());
		return sql.replaceAll("(?i)\\[asys_", Matcher.quoteReplacement("[sys_"));
	}
}
