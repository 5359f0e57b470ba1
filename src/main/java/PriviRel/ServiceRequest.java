package PriviRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One request to the provider: its attributes (objects such as "connection", "query", "queryid"),
 * its input fields, the row an operation is reading, and the output rows pushed so far. An operation
 * run through runOperation or executeOperation gets a request of its own that shares the attributes;
 * rows it advances go to its listener, which pushes output rows on the request it was run from.
 */
public class ServiceRequest {
	private final Hashtable<String, Object> attributes;
	private final ResponseElement input;
	private final ServiceRequest parent;
	private final ResultListener listener;

	private ResponseElement row = null;
	private ResponseElement output = new ResponseElement();
	private final ArrayList<ResponseElement> rows = new ArrayList<ResponseElement>();

	public ServiceRequest() {
		this(new Hashtable<String, Object>(), new ResponseElement(), null, null);
	}

	private ServiceRequest(Hashtable<String, Object> attributes, ResponseElement input, ServiceRequest parent, ResultListener listener) {
		this.attributes = attributes;
		this.input = input;
		this.parent = parent;
		this.listener = listener;
	}

	public Object getAttribute(String name) {
		return attributes.get(name.toLowerCase());
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name.toLowerCase(), value);
	}

	/**
	 * An attribute, as the operations ask for it.
	 */
	public Object getObject(String name) {
		return getAttribute(name);
	}

	public ResponseElement getInput() {
		return input;
	}

	public ResponseElement createElement() {
		return new ResponseElement();
	}

	/**
	 * The first input value of the name, or null.
	 */
	public String getString(String name) {
		return input.getValue(name);
	}

	/**
	 * The number of input values of the name.
	 */
	public int getCount(String name) {
		return input.getValueCount(name);
	}

	public String getValue(String name, int index) {
		return input.getValueAt(name, index);
	}

	/**
	 * Runs an operation on the given input; each row it advances is handed to the listener's onResult.
	 */
	public void runOperation(OperationHandler operation, ResponseElement input, ResultListener listener) throws FunctionException {
		operation.execute(new ServiceRequest(attributes, input, this, listener));
	}

	/**
	 * Runs an operation on the given input and returns the rows it pushed (or advanced).
	 */
	public ResponseElement[] executeOperation(OperationHandler operation, ResponseElement input) throws FunctionException {
		ServiceRequest request = new ServiceRequest(attributes, input, this, null);
		operation.execute(request);
		return request.takeRows().toArray(new ResponseElement[0]);
	}

	/**
	 * The row being read, or null.
	 */
	public ResponseElement getRow() {
		return row;
	}

	public void setRow(ResponseElement row) {
		this.row = row;
	}

	/**
	 * Sets one field of the row being read.
	 */
	public void setField(String name, String value) {
		row.setValue(name, value);
	}

	/**
	 * Passes the row being read on: to the listener, which sees it as the current row of the request
	 * the operation was run from; without a listener it is pushed as an output row here.
	 */
	public void advance() throws FunctionException {
		if (listener == null) {
			pushRow();
			return;
		}
		parent.row = row;
		try {
			listener.onResult(row);
		} catch (FunctionException e) {
			throw e;
		} catch (SqlException e) {
			throw new FunctionException(e.getSource(), e.getMessage());
		} finally {
			parent.row = null;
		}
	}

	/**
	 * Appends a value to a field of the output row being built.
	 */
	public void addOutputValue(String name, String value) {
		output.addValue(name, value);
	}

	/**
	 * Ends the output row: the fields of the current row, with those given by addOutputValue in place
	 * of the same names.
	 */
	public void pushRow() {
		ResponseElement pushed = new ResponseElement();
		if (row != null) {
			pushed.putAll(row);
		}
		pushed.putAll(output);
		rows.add(pushed);
		output = new ResponseElement();
	}

	/**
	 * Hands over the output rows pushed since the last call.
	 */
	public List<ResponseElement> takeRows() {
		List<ResponseElement> taken = new ArrayList<ResponseElement>(rows);
		rows.clear();
		return taken;
	}
}
