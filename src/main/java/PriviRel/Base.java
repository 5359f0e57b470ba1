package PriviRel;

/**
 * The common root of the plain base classes (PlainBase); it declares no members.
 */
public class Base {
}
