package PriviRel;

/**
 * The kind of a literal value.
 */
public enum ValueType
{
	STRING,
	NUMBER,
	DATETIME,
	NULL,
	UNKNOWN
}
