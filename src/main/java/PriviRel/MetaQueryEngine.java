package PriviRel;

/**
 * Turns a meta query, a SELECT on the asys_ meta tables, into the query that answers it.
 */
public interface MetaQueryEngine {
	String buildQuery(String metaQuery) throws Exception;
}
