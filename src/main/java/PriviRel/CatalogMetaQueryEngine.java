package PriviRel;

/**
 * Answers meta queries from the asys_ tables built in the connection's local store: the store holds
 * the tables the query names, so the query runs there as it is written.
 */
public class CatalogMetaQueryEngine implements MetaQueryEngine {
	private final MetaSession session;

	public CatalogMetaQueryEngine(MetaSession session) {
		this.session = session;
	}

	@Override
	public String buildQuery(String metaQuery) throws Exception {
		return metaQuery;
	}
}
