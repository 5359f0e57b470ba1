package PriviRel;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the response writers, which write a request's records in one format: which fields
 * to write, the names shown for them and the conversions of their values. A writer is prepared once
 * for a response and then given each record.
 */
public abstract class ResponseBase {
	/**
	 * Whether the fields to write were given (getFieldList); otherwise each record's own are taken.
	 */
	protected boolean fieldsSpecified = false;
	protected Vector<String> fieldList = new Vector<String>();
	/**
	 * The local names of the fields to keep, or "*"; when empty every field is kept.
	 */
	protected Hashtable<String, String> selectedFields = new Hashtable<String, String>();
	/**
	 * Whether headers show the fields' own names rather than their display names.
	 */
	protected boolean useRawNames = false;
	/** Display names by local field name. */
	protected Hashtable<String, String> displayNames = new Hashtable<String, String>();
	/** The JDBC type name (INTEGER, DATE ...) a field's values are converted to, by field name. */
	protected Hashtable<String, String> conversions = new Hashtable<String, String>();

	public Vector getFieldList() {
		return fieldList;
	}

	/**
	 * The name shown for a field, or null when it has none.
	 */
	public String getDisplayName(String name) {
		return displayNames.get(name);
	}

	/**
	 * The type a field's values are converted to, or null for none.
	 */
	public String getConversion(String name) {
		return conversions.get(name);
	}

	/**
	 * The value converted to the named JDBC type and written back as text: "007" to INTEGER gives "7".
	 */
	public String convert(String value, String convertTo) throws SqlException {
		try {
			Object converted = Conversions.convert(value, JDBCType.valueOf(convertTo.toUpperCase()).getVendorTypeNumber());
			return (String) Conversions.convert(converted, Types.VARCHAR);
		} catch (Exception ex) {
			throw new SqlException("ResponseBase", "Cannot convert " + value + " to " + convertTo + ": "
					+ StringUtil.getErrorMessage(ex));
		}
	}

	/**
	 * Called once before the first record; writers set their headers and read their options here.
	 */
	public void prepareResponse(RequestContext context) throws SqlException {
	}

	/**
	 * Writes one record to the response.
	 */
	public abstract void write(RequestContext context, RecordReader reader) throws SqlException;
}
