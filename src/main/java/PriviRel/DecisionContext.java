package PriviRel;

/**
 * The query a plan is made for: decisions about different targets, joined, are about the query's
 * own target.
 */
public class DecisionContext
{
	private final DecisionTarget query;

	public DecisionContext(DecisionTarget query)
	{
		this.query = query;
	}

	public DecisionTarget getTarget()
	{
		return query;
	}
}
