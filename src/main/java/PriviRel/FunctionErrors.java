package PriviRel;

/**
 * The function errors under the name ROUND uses; see ErrorFactory.
 */
public class FunctionErrors extends ErrorFactory
{
}
