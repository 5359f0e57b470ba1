package PriviRel;

/**
 * What a plan decision is about: a table of the query by its name or alias, or the query as a whole
 * (no table). Targets with the same name, ignoring case, are equal.
 */
public class DecisionTarget
{
	private final String table;

	public DecisionTarget(String table)
	{
		this.table = table;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof DecisionTarget && StringUtil.equalsIgnoreCase(table, ((DecisionTarget)o).table);
	}

	@Override
	public int hashCode()
	{
		return table == null ? 0 : table.toLowerCase().hashCode();
	}
}
