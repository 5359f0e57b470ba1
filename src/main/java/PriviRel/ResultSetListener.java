package PriviRel;

/**
 * What a row source is given to report its reading to; the row sources here keep or hand it on.
 */
public interface ResultSetListener {
}
