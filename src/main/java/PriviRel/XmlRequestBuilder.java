package PriviRel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sends QBPOSXML requests to the point-of-sale gateway over HTTP and keeps the last exchange: getUrl
 * gives the request document sent, getBody the response. The gateway connection string (setConn)
 * gives URL, User and Password (Basic authentication), Timeout in seconds (0: none) and CompanyFile;
 * the fields (addField "Name=Value", such as QBPOSVersion and QBPOSPractice) and CompanyFile go as
 * HTTP headers, the XML version in the qbposxml instruction. A response statusCode other than 0 throws
 * with the statusMessage.
 */
public class XmlRequestBuilder {
	protected final Map<String, String> fields = new LinkedHashMap<String, String>();
	protected String xmlVersion = "1.0";
	protected String url = "";
	protected String user = "";
	protected String password = "";
	protected String companyFile = "";
	protected int timeout = 0;
	protected String objectName = "";
	protected String objectType = "";

	protected String requestXml = null;
	protected String responseXml = null;

	public void addField(String field) {
		int eq = field.indexOf('=');
		fields.put(field.substring(0, eq), field.substring(eq + 1));
	}

	public void setXmlVersion(String xmlVersion) {
		this.xmlVersion = xmlVersion;
	}

	/**
	 * Takes the gateway connection string: "URL=...;User=...;Password=...;Timeout=...;CompanyFile=...".
	 */
	public void setConn(String conn) {
		for (Map.Entry<String, String> pair : MetaDataUtil.parse(conn).entrySet()) {
			String key = pair.getKey().toLowerCase();
			if (key.equals("url")) {
				url = pair.getValue();
			} else if (key.equals("user")) {
				user = pair.getValue();
			} else if (key.equals("password")) {
				password = pair.getValue();
			} else if (key.equals("timeout")) {
				timeout = StringUtil.toInt(pair.getValue(), 0);
			} else if (key.equals("companyfile")) {
				companyFile = pair.getValue();
			}
		}
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * The element naming an object's ID: ListID, TxnID, or DataExtName.
	 */
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * Looks an object up by its ID; the body is then the Ret element found.
	 */
	public void setId(String id) throws Exception {
		post("<" + objectName + "QueryRq><" + objectType + ">" + StringUtil.escapeXml(id) + "</" + objectType + "></" + objectName + "QueryRq>",
				objectName + "QueryRs");
	}

	/**
	 * Sends one request element; the body is then the elements of its response (the Ret).
	 */
	public void post(String requestElement, String responseName) throws Exception {
		Element rs = exchange(requestElement, responseName);
		StringBuilder rets = new StringBuilder();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		for (Node n = rs.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				StringWriter text = new StringWriter();
				transformer.transform(new DOMSource(n), new StreamResult(text));
				rets.append(text);
			}
		}
		responseXml = rets.toString();
	}

	/**
	 * The request document last sent.
	 */
	public String getUrl() {
		return requestXml;
	}

	/**
	 * The response last received.
	 */
	public String getBody() {
		return responseXml;
	}

	/**
	 * Posts a request element in a QBPOSXML document and returns the response element of the given
	 * name; the whole response is kept as the body.
	 */
	protected Element exchange(String requestElement, String responseName) throws Exception {
		requestXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><?qbposxml version=\"" + xmlVersion + "\"?>"
				+ "<QBPOSXML><QBPOSXMLMsgsRq onError=\"stopOnError\">" + requestElement + "</QBPOSXMLMsgsRq></QBPOSXML>";
		responseXml = null;

		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setConnectTimeout(timeout * 1000);
		http.setReadTimeout(timeout * 1000);
		http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		if (!StringUtil.isEmpty(user)) {
			http.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		}
		for (Map.Entry<String, String> field : fields.entrySet()) {
			http.setRequestProperty(field.getKey(), field.getValue());
		}
		if (!StringUtil.isEmpty(companyFile)) {
			http.setRequestProperty("CompanyFile", companyFile);
		}
		try (OutputStream out = http.getOutputStream()) {
			out.write(requestXml.getBytes(StandardCharsets.UTF_8));
		}
		int status = http.getResponseCode();
		InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
		responseXml = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (status != 200) {
			throw new IOException("The gateway answered HTTP " + status + ": " + responseXml);
		}

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(responseXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Element rs = null;
		for (Node msgs = root.getFirstChild(); msgs != null; msgs = msgs.getNextSibling()) {
			if (msgs instanceof Element && ((Element) msgs).getTagName().equals("QBPOSXMLMsgsRs")) {
				for (Node n = msgs.getFirstChild(); n != null && rs == null; n = n.getNextSibling()) {
					if (n instanceof Element && ((Element) n).getTagName().equals(responseName)) {
						rs = (Element) n;
					}
				}
			}
		}
		if (rs == null) {
			throw new FunctionException("QBPOSXML", "The gateway's response holds no " + responseName + ".");
		}
		if (!rs.getAttribute("statusCode").equals("0")) {
			throw new FunctionException("QBPOSXML", rs.getAttribute("statusMessage"));
		}
		return rs;
	}
}
