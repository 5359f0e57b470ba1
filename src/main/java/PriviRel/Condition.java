package PriviRel;

/**
 * A boolean expression: a comparison, an AND/OR of two conditions, or a NOT.
 */
public abstract class Condition extends Expression
{
}
