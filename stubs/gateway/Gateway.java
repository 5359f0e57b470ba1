import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A stand-in for the point-of-sale desktop gateway, which cannot be had here: the driver's tests and
 * the README's sqlline session talk to this instead. It is not the real gateway and knows nothing of
 * the point-of-sale program behind it.
 *
 * Run it with {@code java stubs/gateway/Gateway.java <port> <user> <password> [data file]} (port 0
 * picks a free one; the first line printed names the address). It listens on localhost for HTTP POSTs
 * of QBPOSXML documents with Basic authentication (wrong credentials get HTTP 401), keeps records in
 * memory, seeded from data.xml beside this file, and answers each request element of the document:
 * <ul>
 * <li>{@code <XQueryRq>} with the attribute {@code iterator} Start, Continue (with {@code iteratorID})
 * or Stop; filters {@code <Field>v</Field>} (repeated: any of), {@code <FieldFilter>} with a
 * MatchStringCriterion (Equal, StartsWith, Contains, EndsWith; case ignored) or MatchNumericCriterion
 * (Equal, GreaterThan, LessThan, GreaterThanEqual, LessThanEqual) and {@code <Field>v</Field>},
 * {@code <FieldRangeFilter><FromField>a</FromField><ToField>b</ToField></FieldRangeFilter>} (bounds
 * included); {@code <MaxReturned>}; {@code <OwnerID>} (the DataExtRet custom fields of that owner are
 * returned, none without it); {@code <IncludeRetElement>} (only those elements are returned). Filters
 * match the record's own child elements. A query without a match answers statusCode 1.</li>
 * <li>{@code <XAddRq><XAdd>..</XAdd></XAddRq>} and {@code <XModRq><XMod>..</XMod></XModRq>}, answered
 * with the new Ret. Line lists: in a Mod, a {@code <LineAdd>} or {@code <LineMod>} holding the key of
 * a line the record has changes that line; a LineAdd without such a key adds a line, and so does a
 * LineMod whose key is one the caller gives (an item's ListID), while one naming an unknown TxnLineID
 * is an error. Once a Mod holds any such line element of a list (an empty LineMod included), the
 * lines of that list it does not name are deleted. A Mod's AssignToObject, split at commas, replaces
 * the record's list. ShipAddress lines are merged by AddressName; one whose other fields are
 * all empty is deleted.</li>
 * <li>{@code <XDelRq><IdField>id</IdField></XDelRq>}, answered with the deleted Ret.</li>
 * </ul>
 * Every XRs carries statusCode, statusSeverity and statusMessage; a bad request (an unknown element,
 * a missing required element, an unknown ID or iterator) gets an error statusCode.
 */
public class Gateway {
	/** The ID element of each object type. */
	static final Map<String, String> ID_ELEMENTS = Map.of("Customer", "ListID", "SalesReceipt", "TxnID",
			"PriceDiscount", "TxnID", "DataExtDef", "DataExtName");
	/** Elements an Add must hold, by object type. */
	static final Map<String, List<String>> REQUIRED = Map.of("Customer", List.of("LastName"), "SalesReceipt",
			List.of("SalesReceiptItemAdd"), "PriceDiscount", List.of("PriceDiscountName"), "DataExtDef",
			List.of("DataExtName", "DataExtType", "AssignToObject"));
	/** The line lists of each object type and the element keying their lines. */
	static final Map<String, Map<String, String>> LISTS = Map.of("Customer", Map.of("ShipAddress", "AddressName"),
			"SalesReceipt", Map.of("SalesReceiptItemRet", "TxnLineID"), "PriceDiscount",
			Map.of("PriceDiscountItemRet", "ListID"), "DataExtDef", Map.of());
	/** IDs the gateway gives new records itself. */
	static final Set<String> GENERATED_KEYS = Set.of("ListID", "TxnID");
	/** Keys the gateway gives new lines itself; a line keeps any other key (such as an item's ListID) as given. */
	static final Set<String> GENERATED_LINE_KEYS = Set.of("TxnLineID");

	static final String NO_MATCH = "A query request did not find a matching object in QuickBooks Point of Sale";

	final Document store;
	final Map<String, List<Element>> records = new LinkedHashMap<String, List<Element>>();
	final Map<String, List<Element>> iterators = new HashMap<String, List<Element>>();
	final String credentials;
	long nextId = 1000;

	Gateway(Path data, String user, String password) throws Exception {
		credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		store = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data.toFile());
		trim(store.getDocumentElement());
		for (String type : ID_ELEMENTS.keySet()) {
			records.put(type, new ArrayList<Element>());
		}
		for (Element ret : children(store.getDocumentElement())) {
			String type = ret.getTagName().substring(0, ret.getTagName().length() - 3);
			records.get(type).add(ret);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java stubs/gateway/Gateway.java <port> <user> <password> [data file]");
			System.exit(2);
		}
		Path source = Path.of(Gateway.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path data = args.length > 3 ? Path.of(args[3]) : source.resolveSibling("data.xml");
		Gateway gateway = new Gateway(data, args[1], args[2]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", gateway::handle);
		server.start();
		System.out.println("Gateway stand-in listening on http://localhost:" + server.getAddress().getPort());
		System.out.flush();
	}

	void handle(HttpExchange exchange) {
		try (exchange) {
			if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				reply(exchange, 401, "Unauthorized");
				return;
			}
			if (!exchange.getRequestMethod().equals("POST")) {
				reply(exchange, 405, "Only POST is answered");
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Document request;
			try {
				request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
			} catch (Exception e) {
				reply(exchange, 400, "The request is not well-formed XML: " + e.getMessage());
				return;
			}
			Element msgs = child(request.getDocumentElement(), "QBPOSXMLMsgsRq");
			if (!request.getDocumentElement().getTagName().equals("QBPOSXML") || msgs == null) {
				reply(exchange, 400, "The request is not a QBPOSXML document");
				return;
			}
			String response;
			synchronized (this) {
				response = answer(msgs);
			}
			reply(exchange, 200, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void reply(HttpExchange exchange, int status, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Answers each request element in turn, stopping after the first error. */
	String answer(Element msgs) throws Exception {
		Document response = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = response.createElement("QBPOSXML");
		response.appendChild(root);
		Element msgsRs = response.createElement("QBPOSXMLMsgsRs");
		root.appendChild(msgsRs);
		for (Element rq : children(msgs)) {
			String name = rq.getTagName();
			String kind = name.replaceAll("^.*?(Query|Add|Mod|Del)Rq$", "$1");
			String type = name.substring(0, Math.max(0, name.length() - kind.length() - 2));
			Element rs = response.createElement(type + kind + "Rs");
			msgsRs.appendChild(rs);
			try {
				if (kind.equals(name) || !ID_ELEMENTS.containsKey(type)) {
					throw new Failure(3250, "The request " + name + " is not supported.");
				}
				List<Element> rets;
				switch (kind) {
				case "Query":
					rets = query(type, rq, rs);
					break;
				case "Add":
					rets = List.of(add(type, single(rq, type + "Add")));
					break;
				case "Mod":
					rets = List.of(mod(type, single(rq, type + "Mod")));
					break;
				default:
					rets = List.of(delete(type, rq));
					break;
				}
				for (Element ret : rets) {
					rs.appendChild(response.importNode(ret, true));
				}
				status(rs, 0, "Info", "Status OK");
			} catch (Failure f) {
				status(rs, f.code, f.code == 1 ? "Info" : "Error", f.getMessage());
				if (f.code != 1) {
					break;
				}
			}
		}
		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(text));
		return text.toString();
	}

	static void status(Element rs, int code, String severity, String message) {
		rs.setAttribute("statusCode", String.valueOf(code));
		rs.setAttribute("statusSeverity", severity);
		rs.setAttribute("statusMessage", message);
	}

	// ---- queries ----

	List<Element> query(String type, Element rq, Element rs) throws Failure {
		String iterator = rq.getAttribute("iterator");
		if (iterator.equals("Continue") || iterator.equals("Stop")) {
			String id = rq.getAttribute("iteratorID");
			List<Element> remaining = iterators.remove(id);
			if (remaining == null) {
				throw new Failure(3170, "The iterator " + id + " is not valid or has expired.");
			}
			if (iterator.equals("Stop")) {
				rs.setAttribute("iteratorRemainingCount", "0");
				rs.setAttribute("iteratorID", id);
				return List.of();
			}
			return page(remaining, number(text(child(rq, "MaxReturned")), remaining.size()), id, rs);
		}

		int max = -1;
		Set<String> owners = new LinkedHashSet<String>();
		Set<String> included = new LinkedHashSet<String>();
		Map<String, List<String>> equals = new LinkedHashMap<String, List<String>>();
		List<Element> filters = new ArrayList<Element>();
		Set<String> known = knownElements(type);
		for (Element e : children(rq)) {
			String name = e.getTagName();
			if (name.equals("MaxReturned")) {
				max = number(text(e), -1);
			} else if (name.equals("OwnerID")) {
				owners.add(text(e));
			} else if (name.equals("IncludeRetElement")) {
				if (!known.contains(text(e))) {
					throw new Failure(3020, "\"" + text(e) + "\" in the field \"IncludeRetElement\" is not a valid element of " + type + "Ret.");
				}
				included.add(text(e));
			} else if (name.endsWith("Filter")) {
				String field = name.substring(0, name.length() - (name.endsWith("RangeFilter") ? 11 : 6));
				if (!known.contains(field)) {
					throw new Failure(3020, name + " is not a valid filter of " + type + "QueryRq.");
				}
				filters.add(e);
			} else if (known.contains(name)) {
				equals.computeIfAbsent(name, k -> new ArrayList<String>()).add(text(e));
			} else {
				throw new Failure(3020, name + " is not a valid element of " + type + "QueryRq.");
			}
		}

		List<Element> matches = new ArrayList<Element>();
		for (Element record : records.get(type)) {
			boolean match = true;
			for (Map.Entry<String, List<String>> eq : equals.entrySet()) {
				match &= anyValue(record, eq.getKey(), v -> eq.getValue().stream().anyMatch(v::equalsIgnoreCase));
			}
			for (Element filter : filters) {
				match &= matchFilter(record, filter);
			}
			if (match) {
				matches.add(present(record, owners, included));
			}
		}
		if (matches.isEmpty()) {
			throw new Failure(1, NO_MATCH);
		}
		if (iterator.equals("Start")) {
			return page(matches, max < 0 ? matches.size() : max, UUID.randomUUID().toString(), rs);
		}
		return max < 0 || max >= matches.size() ? matches : matches.subList(0, max);
	}

	/** Takes one page off the front of an iterator's records and keeps the rest under its ID. */
	List<Element> page(List<Element> remaining, int size, String id, Element rs) {
		int n = Math.min(size, remaining.size());
		List<Element> page = new ArrayList<Element>(remaining.subList(0, n));
		List<Element> rest = new ArrayList<Element>(remaining.subList(n, remaining.size()));
		if (!rest.isEmpty()) {
			iterators.put(id, rest);
		}
		rs.setAttribute("iteratorRemainingCount", String.valueOf(rest.size()));
		rs.setAttribute("iteratorID", id);
		return page;
	}

	boolean matchFilter(Element record, Element filter) throws Failure {
		String name = filter.getTagName();
		if (name.endsWith("RangeFilter")) {
			String field = name.substring(0, name.length() - 11);
			String from = text(child(filter, "From" + field));
			String to = text(child(filter, "To" + field));
			return anyValue(record, field, v -> (from.isEmpty() || compare(v, from) >= 0) && (to.isEmpty() || compare(v, to) <= 0));
		}
		String field = name.substring(0, name.length() - 6);
		String value = text(child(filter, field));
		Element numeric = child(filter, "MatchNumericCriterion");
		Element string = child(filter, "MatchStringCriterion");
		if (numeric != null) {
			String op = text(numeric);
			if (!List.of("Equal", "GreaterThan", "LessThan", "GreaterThanEqual", "LessThanEqual").contains(op)) {
				throw new Failure(3020, "\"" + op + "\" is not a valid MatchNumericCriterion.");
			}
			return anyValue(record, field, v -> {
				int c = compare(v, value);
				return op.equals("Equal") ? c == 0 : op.equals("GreaterThan") ? c > 0 : op.equals("LessThan") ? c < 0
						: op.equals("GreaterThanEqual") ? c >= 0 : c <= 0;
			});
		}
		if (string != null) {
			String op = text(string);
			String lowerValue = value.toLowerCase();
			switch (op) {
			case "Equal":
				return anyValue(record, field, v -> v.equalsIgnoreCase(value));
			case "StartsWith":
				return anyValue(record, field, v -> v.toLowerCase().startsWith(lowerValue));
			case "Contains":
				return anyValue(record, field, v -> v.toLowerCase().contains(lowerValue));
			case "EndsWith":
				return anyValue(record, field, v -> v.toLowerCase().endsWith(lowerValue));
			default:
				throw new Failure(3020, "\"" + op + "\" is not a valid MatchStringCriterion.");
			}
		}
		throw new Failure(3020, name + " needs a MatchNumericCriterion or a MatchStringCriterion.");
	}

	interface Test {
		boolean test(String value);
	}

	static boolean anyValue(Element record, String field, Test test) {
		for (Element e : children(record)) {
			if (e.getTagName().equals(field) && test.test(text(e))) {
				return true;
			}
		}
		return false;
	}

	/** Numbers by value, dates on the part both give (a date alone matches any time that day), else text. */
	static int compare(String a, String b) {
		try {
			return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
		} catch (NumberFormatException e) {
			// not two numbers
		}
		if (a.matches("\\d{4}-\\d\\d-\\d\\d.*") && b.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
			int n = Math.min(19, Math.min(a.length(), b.length()));
			return a.substring(0, n).compareTo(b.substring(0, n));
		}
		return a.compareToIgnoreCase(b);
	}

	/** A record as a query returns it: only the included elements, and custom fields of the owners asked for. */
	Element present(Element record, Set<String> owners, Set<String> included) {
		Element copy = (Element) record.cloneNode(true);
		for (Element e : children(copy)) {
			boolean keep = included.isEmpty() || included.contains(e.getTagName());
			if (e.getTagName().equals("DataExtRet")) {
				keep &= owners.contains(text(child(e, "OwnerID")));
			}
			if (!keep) {
				copy.removeChild(e);
			}
		}
		return copy;
	}

	/** The child element names any record of the type has, with its ID. */
	Set<String> knownElements(String type) {
		Set<String> known = new LinkedHashSet<String>();
		known.add(ID_ELEMENTS.get(type));
		for (Element record : records.get(type)) {
			for (Element e : children(record)) {
				known.add(e.getTagName());
			}
		}
		return known;
	}

	// ---- writes ----

	Element add(String type, Element add) throws Failure {
		for (String required : REQUIRED.get(type)) {
			if (child(add, required) == null) {
				throw new Failure(3040, "The required element " + required + " is missing from " + type + "Add.");
			}
		}
		String idName = ID_ELEMENTS.get(type);
		Element ret = store.createElement(type + "Ret");
		if (GENERATED_KEYS.contains(idName)) {
			appendText(ret, idName, newId());
		} else {
			String id = text(child(add, idName));
			if (find(type, id) != null) {
				throw new Failure(3100, "The name \"" + id + "\" of the list element is already in use.");
			}
		}
		Set<String> known = knownElements(type);
		if (known.contains("TimeCreated")) {
			appendText(ret, "TimeCreated", now());
			appendText(ret, "TimeModified", now());
		}
		for (Element e : children(add)) {
			String name = e.getTagName();
			String list = listOf(type, name);
			if (list != null) {
				if (name.endsWith("Mod")) {
					throw new Failure(3020, name + " is not a valid element of " + type + "Add.");
				}
				addLine(type, ret, list, e);
			} else if (!known.contains(name) || name.equals("TimeCreated") || name.equals("TimeModified")) {
				throw new Failure(3020, name + " is not a valid element of " + type + "Add.");
			} else if (name.equals("AssignToObject")) {
				appendList(ret, e);
			} else {
				ret.appendChild(store.importNode(e, true));
			}
		}
		records.get(type).add(ret);
		return ret;
	}

	Element mod(String type, Element mod) throws Failure {
		String idName = ID_ELEMENTS.get(type);
		Element ret = find(type, text(child(mod, idName)));
		if (ret == null) {
			throw new Failure(3120, "Object \"" + text(child(mod, idName)) + "\" specified in the request cannot be found.");
		}
		Set<String> known = knownElements(type);
		Map<String, Set<Element>> named = new LinkedHashMap<String, Set<Element>>();
		Set<Element> added = new LinkedHashSet<Element>();
		for (Element e : children(mod)) {
			String name = e.getTagName();
			String list = listOf(type, name);
			if (name.equals(idName)) {
				continue;
			}
			if (list == null) {
				if (!known.contains(name) || name.equals("TimeCreated") || name.equals("TimeModified")) {
					throw new Failure(3020, name + " is not a valid element of " + type + "Mod.");
				}
				if (name.equals("AssignToObject")) {
					// The list replaces the record's.
					children(ret).stream().filter(c -> c.getTagName().equals(name)).forEach(ret::removeChild);
					appendList(ret, e);
				} else {
					mergeElement(ret, e);
				}
				continue;
			}
			String keyName = LISTS.get(type).get(list);
			String key = text(child(e, keyName));
			Element line = null;
			for (Element l : children(ret)) {
				if (l.getTagName().equals(list) && text(child(l, keyName)).equals(key)) {
					line = l;
				}
			}
			if (name.endsWith("Add") && line == null) {
				added.add(addLine(type, ret, list, e));
			} else if (name.endsWith("Add") || name.endsWith("Mod")) {
				Set<Element> kept = named.computeIfAbsent(list, k -> new LinkedHashSet<Element>());
				if (children(e).isEmpty()) {
					continue;
				}
				if (line != null) {
					merge(line, e);
				} else if (key.isEmpty() || GENERATED_LINE_KEYS.contains(keyName)) {
					throw new Failure(3120, "The line " + keyName + " \"" + key + "\" of " + list + " cannot be found.");
				} else {
					line = addLine(type, ret, list, e);
				}
				kept.add(line);
			} else if (line == null) {
				addLine(type, ret, list, e);
			} else if (children(e).stream().allMatch(c -> c.getTagName().equals(keyName) || text(c).isEmpty())) {
				ret.removeChild(line);
			} else {
				merge(line, e);
			}
		}
		for (Map.Entry<String, Set<Element>> list : named.entrySet()) {
			for (Element l : children(ret)) {
				if (l.getTagName().equals(list.getKey()) && !list.getValue().contains(l) && !added.contains(l)) {
					ret.removeChild(l);
				}
			}
		}
		if (child(ret, "TimeModified") != null) {
			setText(ret, "TimeModified", now());
		}
		return ret;
	}

	Element delete(String type, Element rq) throws Failure {
		String id = text(child(rq, ID_ELEMENTS.get(type)));
		Element ret = find(type, id);
		if (ret == null) {
			throw new Failure(3120, "Object \"" + id + "\" specified in the request cannot be found.");
		}
		records.get(type).remove(ret);
		return ret;
	}

	/** The Ret list a request element belongs to: XAdd or XMod for list XRet, or the list's own name. */
	String listOf(String type, String name) {
		for (String list : LISTS.get(type).keySet()) {
			String base = list.endsWith("Ret") ? list.substring(0, list.length() - 3) : null;
			if (list.equals(name) || (base != null && (name.equals(base + "Add") || name.equals(base + "Mod")))) {
				return list;
			}
		}
		return null;
	}

	Element addLine(String type, Element ret, String list, Element source) {
		Element line = store.createElement(list);
		String keyName = LISTS.get(type).get(list);
		if (GENERATED_LINE_KEYS.contains(keyName)) {
			appendText(line, keyName, newId());
		}
		for (Element e : children(source)) {
			if (!e.getTagName().equals(keyName) || !GENERATED_LINE_KEYS.contains(keyName)) {
				line.appendChild(store.importNode(e, true));
			}
		}
		// A new line goes after the last line of its list, or ahead of the custom fields.
		Element before = null;
		for (Element e : children(ret)) {
			if (e.getTagName().equals(list)) {
				before = (Element) e.getNextSibling();
			} else if (e.getTagName().equals("DataExtRet") && before == null) {
				before = e;
			}
		}
		ret.insertBefore(line, before);
		return line;
	}

	/** Sets the leaves under a Mod element on the stored element, creating what is missing. */
	void merge(Element target, Element source) {
		for (Element e : children(source)) {
			mergeElement(target, e);
		}
	}

	void mergeElement(Element target, Element e) {
		if (children(e).isEmpty()) {
			setText(target, e.getTagName(), text(e));
			return;
		}
		Element inner = child(target, e.getTagName());
		if (inner == null) {
			inner = store.createElement(e.getTagName());
			target.appendChild(inner);
		}
		merge(inner, e);
	}

	Element find(String type, String id) {
		for (Element record : records.get(type)) {
			if (text(child(record, ID_ELEMENTS.get(type))).equals(id)) {
				return record;
			}
		}
		return null;
	}

	Element single(Element rq, String name) throws Failure {
		Element e = child(rq, name);
		if (e == null) {
			throw new Failure(3020, rq.getTagName() + " must hold a " + name + " element.");
		}
		return e;
	}

	String newId() {
		return String.valueOf(++nextId) + "-" + (System.currentTimeMillis() / 1000);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	// ---- DOM helpers ----

	static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static Element child(Element parent, String name) {
		for (Element e : children(parent)) {
			if (e.getTagName().equals(name)) {
				return e;
			}
		}
		return null;
	}

	/** Drops the layout whitespace between elements. */
	static void trim(Element e) {
		for (Node n = e.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			if (n instanceof Element) {
				trim((Element) n);
			} else if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().isBlank() && !children(e).isEmpty()) {
				e.removeChild(n);
			}
		}
	}

	static String text(Element e) {
		return e == null ? "" : e.getTextContent().trim();
	}

	static int number(String text, int defaultValue) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	void appendText(Element parent, String name, String value) {
		Element e = parent.getOwnerDocument().createElement(name);
		e.setTextContent(value);
		parent.appendChild(e);
	}

	/** The stand-in takes a comma-separated list for a repeated element: one element per part. */
	void appendList(Element parent, Element list) {
		for (String part : text(list).split(",")) {
			appendText(parent, list.getTagName(), part.trim());
		}
	}

	void setText(Element parent, String name, String value) {
		Element e = child(parent, name);
		if (e == null) {
			appendText(parent, name, value);
		} else {
			e.setTextContent(value);
		}
	}

	/** A statusCode answer for one request element. */
	static class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
