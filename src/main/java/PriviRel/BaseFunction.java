package PriviRel;

/**
 * The base of the engine's text functions (LEFT, ROUND, STR, DATEPART, CONTAINS, REPLACE): each
 * overrides one form of CustomFunction.
 */
public abstract class BaseFunction implements CustomFunction
{
}
