package PriviRel;

/**
 * The error helpers under the name the result-set wrappers use to localize their messages.
 */
public class ExceptionFactory extends ExceptionBuilder {
}
