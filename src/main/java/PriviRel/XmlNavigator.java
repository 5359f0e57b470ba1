package PriviRel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Walks a small XML document by paths such as "/Table/Row[2]/Name" or "/Table/Row[2]/[3]": each step
 * names a child element (the first of that name, ignoring case), "Name[n]" the n-th of that name and
 * "[n]" the n-th child element, counting from 1. select moves to an element; getName, getValue and
 * getChildCount describe it.
 */
public class XmlNavigator {
	private Document document;
	private Element current;

	public void load(String xml) throws SqlException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			current = document.getDocumentElement();
		} catch (Exception e) {
			throw new SqlException("XmlNavigator", "The XML could not be parsed: " + e.getMessage());
		}
	}

	/**
	 * Moves to the element at the path; throws IllegalArgumentException when there is none.
	 */
	public void select(String path) {
		Element found = find(path);
		if (found == null) {
			throw new IllegalArgumentException("No element at " + path);
		}
		current = found;
	}

	public boolean exists(String path) {
		return find(path) != null;
	}

	public String getName() {
		return current.getTagName();
	}

	/**
	 * The text of the selected element.
	 */
	public String getValue() {
		return current.getTextContent();
	}

	public int getChildCount() {
		return children(current).size();
	}

	private Element find(String path) {
		String[] steps = path.substring(path.startsWith("/") ? 1 : 0).split("/");
		List<Element> candidates = new ArrayList<Element>();
		candidates.add(document.getDocumentElement());
		Element found = null;
		for (String step : steps) {
			String name = step;
			int index = 1;
			int open = step.indexOf('[');
			if (open >= 0 && step.endsWith("]")) {
				name = step.substring(0, open);
				index = Integer.parseInt(step.substring(open + 1, step.length() - 1));
			}
			found = null;
			int seen = 0;
			for (Element e : candidates) {
				if (name.isEmpty() || e.getTagName().equalsIgnoreCase(name)) {
					if (++seen == index) {
						found = e;
						break;
					}
				}
			}
			if (found == null) {
				return null;
			}
			candidates = children(found);
		}
		return found;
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
}
