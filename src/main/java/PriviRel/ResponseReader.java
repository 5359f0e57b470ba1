package PriviRel;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Walks a gateway response and makes one row of each element at the repeat path (or, with a
 * sub-repeat path, one row of each element there, with the fields of the element around it; an
 * element with none gives one row of its own fields). Paths are absolute element paths ("/A/B/C")
 * matched ignoring case; the response may hold several top-level elements. In a row, a leaf at a
 * path of pathToAttr is stored under that name (first occurrence), a leaf at an array path appends to
 * its name, an element at an aggregate path gives its XML, and any other leaf, when flattening, gets
 * its path below the row element joined with "_": a repeated element is "Name" the first time and
 * "Name_n" the n-th (so "ItemRet_Desc", "ItemRet_2_Desc"). Each row is set as the request's row and
 * handed to the listener's onRow.
 */
public class ResponseReader {
	private final ServiceRequest request;
	private ResultListener listener;
	private Map<String, String> arrayPaths = new HashMap<String, String>();
	private Map<String, String> aggregates = new HashMap<String, String>();
	private String subRepeat = null;

	private Map<String, String> paths;
	private boolean flatten;

	public ResponseReader(ServiceRequest request) {
		this.request = request;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/** Array paths to the names their values are appended to. */
	public void setArrayPaths(Hashtable arrayPaths) {
		this.arrayPaths = lower(arrayPaths);
	}

	/** Paths to the names that take the XML of the element there. */
	public void setAggregates(Hashtable aggregates) {
		this.aggregates = lower(aggregates);
	}

	public void setSubRepeat(String subRepeat) {
		this.subRepeat = subRepeat.toLowerCase();
	}

	/**
	 * Reads the rows of a response; an empty response has none.
	 */
	public void read(String xml, Hashtable pathToAttr, String repeatPath, boolean flatten) throws FunctionException {
		if (StringUtil.isEmpty(xml)) {
			return;
		}
		this.paths = lower(pathToAttr);
		this.flatten = flatten;
		Element root;
		try {
			String body = xml.replaceFirst("^\\s*(<\\?[^>]*\\?>\\s*)*", "");
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<response>" + body + "</response>"))).getDocumentElement();
		} catch (Exception e) {
			throw new FunctionException("ResponseReader", "The response could not be parsed: " + e.getMessage());
		}

		String repeat = repeatPath.toLowerCase();
		List<Element> rows = new ArrayList<Element>();
		collect(root, "", repeat, rows);
		for (Element element : rows) {
			List<Element> subRows = new ArrayList<Element>();
			if (subRepeat != null) {
				collect(element, repeat, subRepeat, subRows);
			}
			if (subRows.isEmpty()) {
				emit(element, repeat, null);
			}
			for (Element sub : subRows) {
				emit(element, repeat, sub);
			}
		}
	}

	private void emit(Element element, String path, Element current) throws FunctionException {
		ResponseElement row = new ResponseElement(request.getInput());
		walk(element, path, "", row, current, new HashSet<String>());
		request.setRow(row);
		listener.onRow(request);
	}

	private void walk(Element element, String path, String name, ResponseElement row, Element current, Set<String> mapped) throws FunctionException {
		Map<String, Integer> seen = new HashMap<String, Integer>();
		for (Element child : children(element)) {
			String tag = child.getTagName();
			int n = seen.merge(tag, 1, Integer::sum);
			String childPath = path + "/" + tag.toLowerCase();
			if (childPath.equals(subRepeat) && child != current) {
				continue;
			}
			String childName = (name.isEmpty() ? "" : name + "_") + tag + (n > 1 && child != current ? "_" + n : "");

			String aggregate = aggregates.get(childPath);
			if (aggregate != null) {
				// Several elements at the path give their XML one after another.
				String before = mapped.add(aggregate.toLowerCase()) ? "" : row.getValue(aggregate);
				row.setValue(aggregate, before + toXml(child));
			}
			if (!children(child).isEmpty()) {
				walk(child, childPath, childName, row, current, mapped);
			} else if (arrayPaths.containsKey(childPath)) {
				row.addValue(arrayPaths.get(childPath), child.getTextContent());
			} else if (paths.containsKey(childPath)) {
				if (mapped.add(paths.get(childPath).toLowerCase())) {
					row.setValue(paths.get(childPath), child.getTextContent());
				}
			} else if (flatten) {
				row.addValue(childName, child.getTextContent());
			}
		}
	}

	/** Gathers the elements at an absolute path below an element whose own path is given. */
	private static void collect(Element element, String path, String target, List<Element> found) {
		for (Element child : children(element)) {
			String childPath = path + "/" + child.getTagName().toLowerCase();
			if (childPath.equals(target)) {
				found.add(child);
			} else if (target.startsWith(childPath + "/")) {
				collect(child, childPath, target, found);
			}
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String toXml(Element element) throws FunctionException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter text = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(text));
			return text.toString();
		} catch (Exception e) {
			throw new FunctionException("ResponseReader", e.getMessage());
		}
	}

	private static Map<String, String> lower(Hashtable table) {
		Map<String, String> map = new HashMap<String, String>();
		for (Object key : table.keySet()) {
			map.put(key.toString().toLowerCase(), table.get(key).toString());
		}
		return map;
	}
}
