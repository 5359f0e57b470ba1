package PriviRel;

/**
 * The text helpers under the name the engine and the request builders use.
 */
public class TextUtil extends StringUtil {
}
