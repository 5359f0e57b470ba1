package PriviRel;

/**
 * Error messages under the name the cache and statement code uses; they are built as
 * ExceptionBuilder builds them.
 */
public class MessageUtil extends ExceptionBuilder {
}
