package PriviRel;

/**
 * Describes how a value of a source type becomes a value of a target type; convert applies it.
 */
public abstract class TypeDescriptor
{
	public abstract String getCode();

	public abstract String getDescription();

	public abstract int getKind();

	public abstract DataType getSourceType();

	public abstract DataType getTargetType();

	public Object convert(Object value) throws Exception
	{
		return Conversions.convert(value, getTargetType().getCode());
	}
}
