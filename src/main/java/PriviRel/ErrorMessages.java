package PriviRel;

/**
 * The function errors under the name the scalar functions use; see ErrorFactory.
 */
public class ErrorMessages extends ErrorFactory
{
}
