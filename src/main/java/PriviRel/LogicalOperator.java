package PriviRel;

/**
 * The operator joining the two sides of an AndCondition.
 */
public enum LogicalOperator
{
	And,
	Or
}
