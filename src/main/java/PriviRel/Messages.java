package PriviRel;

/**
 * The system tables' log texts, formatted as ExceptionBuilder formats them.
 */
public class Messages extends ExceptionBuilder {
}
