package PriviRel;

/**
 * The error helper under the name the response writers use to read an error's message.
 */
public class ErrorMessages2 extends ExceptionUtil {
}
