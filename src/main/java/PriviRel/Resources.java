package PriviRel;

/**
 * The engine's message texts, formatted as ExceptionBuilder formats them.
 */
public class Resources extends ExceptionBuilder {
}
