package PriviRel;

/**
 * The text helpers under the name the query contexts use to match names.
 */
public class NameUtils extends StringUtil {
}
