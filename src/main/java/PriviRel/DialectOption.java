package PriviRel;

/**
 * Options of the SQL writer. DEFAULT writes SQL as SqlDialects describes.
 */
public enum DialectOption
{
	DEFAULT
}
