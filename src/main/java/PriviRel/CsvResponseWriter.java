package PriviRel;

import java.util.Vector;

/**
 * Writes records as CSV or TSV. The header goes out with the first record, and each write is
 * flushed straight to the response.
 */
public class CsvResponseWriter extends ResponseBase {
	private char separator = ',';
	private StringBuffer output = new StringBuffer();
	private boolean excludeRssColumns = false;
	// The names of the columns that will appear in the output
	private Vector columnNames = null;
	private String lineEnd = "\r\n";
	private int rowCount = 0;

	/**
	 * The list of fields to return
	 */
	private Vector fieldNames;

	/** Returns the CSV header for the data in the record */
	private String buildHeader(RecordReader reader) throws SqlException {
		StringBuilder output = new StringBuilder();

		int		i;
		String	colName;
		ColumnRef col;
		boolean	bFirst = true;

		// build the header...
		if (fieldsSpecified)
			// we were explicitly passed in field names
			fieldNames = getFieldList();
		else if (fieldNames == null)
			// read the list of field names from the reader
			fieldNames = reader.getFieldNames(null, false);

		for (i = 0; i < fieldNames.size(); i++) {
			colName = (String) fieldNames.elementAt(i);

			// Resolve the column reference
			col = ParamUtil.parseColumnRef(colName);
			// Names that do not parse as a column reference are dropped from both header and rows.
			if (col == null)
				continue;

			// Skip rss columns if required
			if (col.namespace != null && col.namespace.equals("rss")) {
				if (excludeRssColumns)
					continue;
			}

			// skip unselected fields.
			if (selectedFields.size() > 0 && !selectedFields.containsKey(col.name))
				if (!selectedFields.containsKey("*"))
					continue;

			// columnNames keeps only the columns emitted here, in this order, so buildRow produces
			// matching cells.
			if (!bFirst)
				output.append(separator);
			else
				bFirst = false;

			// Remember the column name for the rows
			this.columnNames.add(colName);

			// Append the column header...
			this.appendHeaderCell(output, col, i);
		}

		output.append(this.lineEnd);
		return output.toString();
	}

	private void appendHeaderCell(StringBuilder output, ColumnRef col, int i) {
		String label = col.name;
		if (!useRawNames)
			label = StringUtil.valueOrDefault(getDisplayName(col.name), label);

		// make an exception for ID columns...
		if (i == 0) {
			// i is the index in fieldNames, so this applies only when the first field was also
			// kept. E.g. ID_Name becomes id_name.
			if (label.equals("ID") || label.startsWith("ID_"))
				label = label.toLowerCase();
		}

		output.append(this.escapeCsv(label));
	}

	/** Returns the CSV for a row of data */
	private String buildRow(RecordReader reader) throws SqlException {
		StringBuilder output = new StringBuilder();

		for (int i = 0; i < this.columnNames.size(); i++) {
			if (i != 0)
				output.append(separator);

			String colName = (String) this.columnNames.elementAt(i);
			output.append(this.formatValue(reader, colName));
		}
		return output.toString();
	}

	private String formatValue(RecordReader reader, String colName) throws SqlException {
		String convertTo = this.getConversion(colName);
		String value = joinWithSpaces(reader.getValues(colName, true));
		// Conversion runs only when one is set and the value is non-empty. Several values for one
		// column are joined with spaces.
		if (!ParamUtil.isEmpty(convertTo) && !ParamUtil.isEmpty(value)) {
			value = convert(value, convertTo);
		}
		return escapeCsv(value);
	}

	private String escapeCsv(String v) {
		String out = "";

		boolean hasComma = false;
		boolean hasQuote = false;
		// Quoting depends on the current separator, so in TSV output a comma alone does not cause
		// quoting.
		if (v.indexOf(separator) != -1)
			hasComma = true;
		if (v.indexOf('\"') != -1)
			hasQuote = true;

		if (hasComma || hasQuote)
			out += "\"";

		// CR and LF are dropped rather than quoted, so each record stays on one line. E.g. a"b,c
		// becomes "a""b,c".
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			// Double quotes and drop line breaks
			if (c == '\"')
				out += "\"\"";
			else if (c == '\r' || (c == '\n'))
				;
			else
				out += c;
		}

		if (hasComma || hasQuote)
			out += "\"";

		return out;
	}

	@Override
	public void write(RequestContext context, RecordReader reader) throws SqlException {
		// The header already ends with a line end, so one is added only between rows. Two writes
		// give header, row 1, line end, row 2, with no trailing line end.
		if (this.rowCount != 0) {
			this.output.append(this.lineEnd);
		}

		if (this.columnNames == null) {
			// First row! So first write the header...
			this.columnNames = new Vector();
			this.output.append(this.buildHeader(reader));
		}
		this.output.append(this.buildRow(reader));

		this.rowCount++;

		this.flushOutput(context);
	}

	protected void flushOutput(RequestContext context) throws SqlException {
		try {
			byte[] b = ByteConverter.toBytes(this.output.toString());

			// Without an output stream the text is dropped; the buffer is reset either way.
			if (context.outputStream != null) {
				context.outputStream.write(b);
				context.outputStream.flush();
			}

			// reset the buffer.
			output = new StringBuffer();
		} catch (Exception ex) {
			throw new SqlException("rsb:console_repsonse",
					"Unable to write csv/tsv to the response.The write failed because of the following error."
							+ ErrorMessages2.getMessage(ex));
		}
	}

	public CsvResponseWriter() {
	}

	/** Returns the file name as a quoted string for the Content-Disposition header */
	private static String quoteFileName(String name) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Control characters and DEL are removed so the Content-Disposition value stays on one
			// line. Quote and backslash get a backslash. E.g. a"b.csv becomes "a\"b.csv".
			if (c < 0x20 || c == 0x7f)
				continue;
			if (c == '\"' || c == '\\')
				sb.append('\\');
			sb.append(c);
		}
		sb.append('\"');
		return sb.toString();
	}

	private String joinWithSpaces(Vector categories) {
		String csvCategories = "";
		// Null gives an empty string, and a single value is returned as is.
		if (categories != null) {
			if (categories.size() == 1) {
				csvCategories = (String) categories.elementAt(0);
			} else {
				for (int i = 0; i < categories.size(); i++) {
					if (i != 0) {
						csvCategories += " ";
					}
					String categoryName = (String) categories.elementAt(i);
					csvCategories += categoryName;
				}
			}
		}
		return csvCategories;
	}

	/**
	 * Prepares the HTTP Response
	 * 
	 * @param context
	 *            The RequestContext
	 * @throws SqlException
	 *             If preparing the response fails
	 */
	@Override
	public void prepareResponse(RequestContext context) throws SqlException {
		super.prepareResponse(context);

		String type = context.request.format; // the requested output format

		// Get the savedFile Name
		String savedFile = null;
		String title = null;
		String columnnames = null;
		if (ParamUtil.hasOption("ex_non_rss", context.request))
			this.excludeRssColumns = true;

		if (ParamUtil.hasOption("filename", context.request)) {
			String req = context.request.query;
			// The value starts one character past the option name and runs to the next tab, so
			// options in the query are tab-separated. E.g. "filename=out.csv\tx=1" gives out.csv.
			int from = req.indexOf("filename") + "filename".length() + 1;
			int to = req.indexOf('\t', from);
			if (to > from)
				savedFile = req.substring(from, to);
			else
				savedFile = req.substring(from);
		} else {
			title = context.getChannel().getValue("rss:title");
		}

		// Any format other than "csv" produces tab-separated output.
		if (type.equals("csv")) {
			// Pick the download file name
			String fileName = "rssbus.csv";
			// An explicit filename wins over the channel title; without either, the default name
			// is used.
			if (savedFile != null)
				fileName = savedFile;
			else if (title != null)
				fileName = title + ".csv";

			if (context.getItem("_httpheaders") != null) {
				context.getItem("_httpheaders")
						.setValue("Content-Disposition", "attachment; filename=" + quoteFileName(fileName));
			}
			this.separator = ',';
		} else {
			// Pick the download file name
			String fileName = "rssbus.tsv";
			if (savedFile != null)
				fileName = savedFile;
			else if (title != null)
				fileName = title + ".tsv";

			if (context.getItem("_httpheaders") != null) {
				context.getItem("_httpheaders")
						.setValue("Content-Disposition", "attachment; filename=" + quoteFileName(fileName));
			}

			this.separator = '\t';
		}

		// Get the column names if specified
		if (ParamUtil.hasOption("columnnames", context.request)) {
			String req = context.request.query;
			// columnnames is read from the query the same way as filename.
			int from = req.indexOf("columnnames") + "columnnames".length() + 1;
			int to = req.indexOf('\t', from);
			if (to > from)
				columnnames = req.substring(from, to);
			else
				columnnames = req.substring(from);
		}

		if (!StringUtil.isNullOrEmpty(columnnames)) {
			this.fieldNames = new Vector();
			// Names are split on commas and lowercased.
			String[] splitColNames = StringUtil.split(columnnames, true, ',');
			for (String colName : splitColNames)
				this.fieldNames.add(colName.toLowerCase());
		}
	}
}
