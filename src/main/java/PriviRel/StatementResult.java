package PriviRel;

/**
 * What a statement a system connection ran left to read; the system connections keep none, their
 * rows come back from executeSystemQuery.
 */
public interface StatementResult {
}
