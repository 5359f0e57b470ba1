package PriviRel;

import java.util.Objects;

/**
 * One way to split a part of a query between the source and the engine: whether the source runs
 * it (the first decision), whether the engine must still run it (the second: TRUE, FALSE or null
 * for not decided), the column it is about (null for several) and its target.
 */
public class Decision
{
	private final boolean source;
	private final String column;
	private final Boolean engine;
	private final boolean combined;
	private final DecisionTarget target;

	public Decision(boolean source, String column, Boolean engine, boolean combined, DecisionTarget target)
	{
		this.source = source;
		this.column = column;
		this.engine = engine;
		this.combined = combined;
		this.target = target;
	}

	public Decision copy()
	{
		return new Decision(source, column, engine, combined, target);
	}

	public boolean hasFirst()
	{
		return source;
	}

	public boolean hasSecond()
	{
		return Boolean.TRUE.equals(engine);
	}

	/**
	 * Both parts together (an AND): the source runs what either of them lets it run, and the engine
	 * must run the rest if either needs it. Parts about different targets give the context's.
	 */
	public Decision join(Decision other, DecisionContext context)
	{
		boolean sameTarget = Objects.equals(target, other.target);
		return new Decision(source || other.source, StringUtil.equalsIgnoreCase(column, other.column) ? column : null, or(engine, other.engine), true,
				sameTarget ? target : context.getTarget());
	}

	/**
	 * Two alternatives as one. Alternatives about the same column and target that the source runs
	 * alike merge; others give null, unless force, which keeps for the source only what both let it
	 * run and leaves the engine the rest.
	 */
	public Decision merge(Decision other, boolean force)
	{
		boolean alike = source == other.source && StringUtil.equalsIgnoreCase(column, other.column) && Objects.equals(target, other.target);
		if (alike)
			return new Decision(source, column, or(engine, other.engine), true, target);
		if (!force)
			return null;
		boolean both = source && other.source;
		return new Decision(both, StringUtil.equalsIgnoreCase(column, other.column) ? column : null,
				source != other.source ? Boolean.TRUE : or(engine, other.engine), true, Objects.equals(target, other.target) ? target : null);
	}

	/** TRUE if either is, FALSE if both are, else null. */
	private static Boolean or(Boolean a, Boolean b)
	{
		if (Boolean.TRUE.equals(a) || Boolean.TRUE.equals(b))
			return Boolean.TRUE;
		return a == null || b == null ? null : Boolean.FALSE;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Decision))
			return false;
		Decision d = (Decision)o;
		return source == d.source && combined == d.combined && Objects.equals(engine, d.engine) && Objects.equals(target, d.target)
				&& (column == null ? d.column == null : column.equalsIgnoreCase(d.column));
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(source, combined, engine, target, column == null ? null : column.toLowerCase());
	}
}
