package PriviRel;

/**
 * Anything SqlDialects can write as SQL: a statement or an expression.
 */
public interface SqlElement
{
}
