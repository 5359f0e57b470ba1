package PriviRel;

/**
 * What a scalar function is evaluated in. The engine's functions read nothing from it: they work on
 * their argument values alone.
 */
public class EvalContext
{
}
