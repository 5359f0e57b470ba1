package PriviRel;

/**
 * The common root of the entry classes (AbstractBaseEntry); it declares no members.
 */
public class BaseEntry {
}
