package PriviRel;

/**
 * Listens to a query the engine runs; the point-of-sale handler and operations are such listeners.
 */
public interface QueryListener {
}
