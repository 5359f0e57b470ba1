package PriviRel;

/**
 * Another name for the ValueType constants, so LiteralType.NULL and ValueType.NULL are the same
 * value.
 */
public interface LiteralType
{
	ValueType STRING = ValueType.STRING;
	ValueType NUMBER = ValueType.NUMBER;
	ValueType DATETIME = ValueType.DATETIME;
	ValueType NULL = ValueType.NULL;
	ValueType UNKNOWN = ValueType.UNKNOWN;
}
