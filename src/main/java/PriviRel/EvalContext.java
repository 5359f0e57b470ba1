package PriviRel;

/**
 * What an expression is evaluated for outside a query: the connection.
 */
public interface EvalContext {
}
