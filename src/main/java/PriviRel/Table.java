package PriviRel;

import java.util.Locale;

/**
 * A table named in a statement: catalog.schema.name with an optional alias, or a SELECT in
 * parentheses used as a table (then the name is its alias).
 */
public class Table
{
	private final String catalog;
	private final String schema;
	private final String name;
	private String alias;
	private SubQuery subquery;

	public Table(String name)
	{
		this(null, null, name);
	}

	public Table(String catalog, String schema, String name)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public Table(SubQuery subquery, String alias)
	{
		this(null, null, alias);
		this.subquery = subquery;
		this.alias = alias;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getName()
	{
		return name;
	}

	public String getTableName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	/**
	 * The SELECT this table stands for, or null for a named table.
	 */
	public SubQuery getSubquery()
	{
		return subquery;
	}

	/**
	 * The key the table's metadata is held under: its name in lower case.
	 */
	public String getTableKey()
	{
		return name == null ? null : name.toLowerCase(Locale.ROOT);
	}

	@Override
	public String toString()
	{
		return SqlDialects.current().toSql(this);
	}
}
