package PriviRel;

/**
 * The error helpers under the name the result-set wrappers use to read an error's message.
 */
public class ExceptionUtil extends ExceptionBuilder {
}
