/*
 * An abstract entry type that extends BaseEntry and adds no members.
 */
package PriviRel;

public abstract class AbstractBaseEntry extends BaseEntry {

}
