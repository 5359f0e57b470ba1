package PriviRel;

/**
 * A field name of a record split into its namespace and local name: "rss:title" has namespace
 * "rss" and name "title"; a name without a colon has no namespace.
 */
public class ColumnRef {
	public String namespace;
	public String name;

	public ColumnRef(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}
}
