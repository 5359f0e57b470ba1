package PriviRel;

/**
 * The values bound to a statement's parameters, under the name the cache code uses.
 */
public class ParameterList extends BoundValueList {
}
