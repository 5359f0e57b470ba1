/*
 * Checks the request, which needs ObjectName, a known Operation and equally many field names and
 * values. It sorts the fields into plain elements and numbered line elements, and on UPDATE adds
 * empty lines for the child tables to clear. It then builds the request XML and posts it through
 * an XmlRequestBuilder. The builder's URL and body go to sendRequest even when posting fails, and
 * only after that is the failure rethrown as a FunctionException.
 */
package PriviRel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes one object through the gateway: Operation INSERT sends "<ObjectName>AddRq", UPDATE
 * "<ObjectName>ModRq" and DELETE "<ObjectName>DelRq", built from the paired requestFieldName and
 * requestFieldValue lists. A name "A_B" becomes &lt;A&gt;&lt;B&gt;v&lt;/B&gt;&lt;/A&gt;; "X#n_Field"
 * puts Field in the n-th line element X (lines in order of n). On UPDATE, each child table listed in
 * deleteabsentlines whose line element (ChildXMLElements, "Ret" read as "Mod") got no line is sent
 * as an empty one, so the gateway drops the lines the statement did not give. The Ret the gateway
 * answers is pushed as "responseXML".
 */
public class QbposWriteOperation extends AbstractOperation {
	/**
	 * The groups are the line element, its number and the field path inside it, so "ItemMod#2_Qty"
	 * gives ItemMod, 2, Qty. A name lacking a number after # or an _ after the number is kept as a
	 * plain field.
	 */
	private static final Pattern LINE = Pattern.compile("([^#_]+)#(\\d+)_(.+)");

	@Override
	public String getCursorKey() {
		return null;
	}

	@Override
	public void execute(ServiceRequest request) throws FunctionException {
		this.request = request;
		// A missing or empty connectionid falls back to "0".
		String connectionId = StringUtil.defaultIfEmpty(request.getString("connectionid"), "0");
		Connection conn = ((ConnectionHolder) request.getObject("connection")).getConnection();

		objectName = StringUtil.defaultIfEmpty(request.getString("ObjectName"), "");
		if (StringUtil.isEmpty(objectName)) {
			throw new FunctionException("QBPOSOpsSendData", "ObjectName must be set.");
		}
		String operation = StringUtil.defaultIfEmpty(request.getString("Operation"), "");
		String kind;
		if (operation.equalsIgnoreCase("INSERT")) {
			kind = "Add";
		} else if (operation.equalsIgnoreCase("UPDATE")) {
			kind = "Mod";
		} else if (operation.equalsIgnoreCase("DELETE")) {
			kind = "Del";
		} else {
			throw new FunctionException("QBPOSOpsSendData", "Operation must be INSERT, UPDATE or DELETE.");
		}
		// The counts must match because names and values are paired by position in the loop below.
		if (request.getCount("requestFieldName") != request.getCount("requestFieldValue")) {
			throw new FunctionException("QBPOSOpsSendData",
					"You must specify a requestFieldValue for each requestFieldName, and vice versa.");
		}

		XmlNode fields = new XmlNode();
		// The LinkedHashMap keeps line elements in first-seen order. Each TreeMap orders its
		// element's lines by number, so #2 given before #1 is still written second.
		Map<String, TreeMap<Integer, XmlNode>> lines = new LinkedHashMap<String, TreeMap<Integer, XmlNode>>();
		for (int i = 0; i < request.getCount("requestFieldName"); i++) {
			String name = request.getValue("requestFieldName", i);
			String value = StringUtil.defaultIfEmpty(request.getValue("requestFieldValue", i), "");
			Matcher line = LINE.matcher(name);
			if (line.matches()) {
				// Fields with the same element and number share one XmlNode, so "L#1_A" and
				// "L#1_B" become one line holding both A and B.
				lines.computeIfAbsent(line.group(1), k -> new TreeMap<Integer, XmlNode>())
					.computeIfAbsent(Integer.valueOf(line.group(2)), k -> new XmlNode())
					.set(line.group(3), value);
			} else {
				fields.set(name, value);
			}
		}

		// Only UPDATE clears absent lines. ChildTables and ChildXMLElements are paired by
		// position, and entries past the shorter list are ignored.
		if (kind.equals("Mod")) {
			String[] childTables = StringUtil.split(request.getString("ChildTables"), ",");
			String[] childElements = StringUtil.split(request.getString("ChildXMLElements"), ",");
			for (String table : StringUtil.split(request.getString("deleteabsentlines"), ",")) {
				for (int i = 0; i < childTables.length && i < childElements.length; i++) {
					String element = childElements[i];
					if (childTables[i].equalsIgnoreCase(table) && element.endsWith("Ret")) {
						// For example, "ItemRet" becomes "ItemMod". An element that already has
						// lines is left alone; otherwise one empty line is added, written as
						// <ItemMod></ItemMod>.
						element = element.substring(0, element.length() - 3) + "Mod";
						if (!lines.containsKey(element)) {
							lines.put(element, new TreeMap<Integer, XmlNode>());
							lines.get(element).put(0, new XmlNode());
						}
					}
				}
			}
		}

		StringBuilder body = new StringBuilder();
		fields.write(body);
		for (Map.Entry<String, TreeMap<Integer, XmlNode>> list : lines.entrySet()) {
			for (XmlNode line : list.getValue().values()) {
				body.append('<').append(list.getKey()).append('>');
				line.write(body);
				body.append("</").append(list.getKey()).append('>');
			}
		}
		String rq = objectName + kind + "Rq";
		// DELETE puts the body straight inside the Rq element. Add and Mod first wrap it in an
		// ObjectName plus kind element, as in <ItemAddRq><ItemAdd>...</ItemAdd></ItemAddRq>.
		String xml = kind.equals("Del") ? "<" + rq + ">" + body + "</" + rq + ">"
				: "<" + rq + "><" + objectName + kind + ">" + body + "</" + objectName + kind + "></" + rq + ">";

		XmlRequestBuilder builder = new XmlRequestBuilder();
		configure(request, builder);
		builder.setObjectName(objectName);
		try {
			builder.post(xml, objectName + kind + "Rs");
		} catch (Exception ex) {
			throw new FunctionException("QBPOSOpsSendData", ex.getMessage());
		} finally {
			sendRequest(SEND_OP, conn, connectionId, builder.getUrl(), "POST");
			sendRequest(RECEIVE_OP, conn, connectionId, builder.getBody(), "POST");
		}

		// Reached only when posting succeeded, and pushes exactly one row.
		request.addOutputValue("responseXML", builder.getBody());
		request.pushRow();
	}

	/**
	 * Elements built from "_"-joined names, written in the order first given.
	 */
	private static class XmlNode {
		private final Map<String, XmlNode> children = new LinkedHashMap<String, XmlNode>();
		private String value = null;

		/**
		 * Splits at the first _ each time, so "A_B_C" nests C under B under A. Setting the same
		 * path twice overwrites the earlier value.
		 */
		void set(String path, String value) {
			int split = path.indexOf('_');
			if (split < 0) {
				children.computeIfAbsent(path, k -> new XmlNode()).value = value;
			} else {
				children.computeIfAbsent(path.substring(0, split), k -> new XmlNode()).set(path.substring(split + 1), value);
			}
		}

		void write(StringBuilder xml) {
			for (Map.Entry<String, XmlNode> child : children.entrySet()) {
				xml.append('<').append(child.getKey()).append('>');
				// A node holding a value writes that value, escaped, and none of its children. So
				// when both "A" and "A_B" are set, only A's value is written.
				if (child.getValue().value != null) {
					xml.append(StringUtil.escapeXml(child.getValue().value));
				} else {
					child.getValue().write(xml);
				}
				xml.append("</").append(child.getKey()).append('>');
			}
		}
	}
}
