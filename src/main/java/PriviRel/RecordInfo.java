package PriviRel;

/**
 * What a source keeps about the record a query reads; the sources here keep nothing.
 */
public class RecordInfo {
}
