package PriviRel;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * What a response writer is given for one request: the request, the stream the response goes to,
 * the channel's values (such as rss:title) and named items, such as "_httpheaders" holding the
 * response's HTTP headers.
 */
public class RequestContext {
	/**
	 * A request as the response writers read it: its output format ("csv", "tsv" ...) and its query,
	 * the options as name=value pairs separated by tabs.
	 */
	public static class Request {
		public String format;
		public String query;

		public Request(String format, String query) {
			this.format = format;
			this.query = query;
		}
	}

	public Request request;
	/** Where the response goes; null when there is no response body. */
	public OutputStream outputStream;
	private final ResponseElement channel = new ResponseElement();
	private final Hashtable<String, ResponseElement> items = new Hashtable<String, ResponseElement>();

	public RequestContext(Request request, OutputStream outputStream) {
		this.request = request;
		this.outputStream = outputStream;
	}

	public ResponseElement getChannel() {
		return channel;
	}

	/**
	 * The named item, or null when the request has none.
	 */
	public ResponseElement getItem(String name) {
		return items.get(name);
	}

	public void setItem(String name, ResponseElement item) {
		items.put(name, item);
	}
}
