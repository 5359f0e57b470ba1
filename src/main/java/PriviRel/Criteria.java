package PriviRel;

/**
 * The name the expression rewriters give an expression; every Expression is one.
 */
public interface Criteria extends SqlElement
{
}
