// Stand-in for the ksoap2 library (not served here): only the members AdsServerRemote calls; it really sends a SOAP 1.1 request over HTTP.
package org.ksoap2;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A SOAP envelope: the body to send, and the body that came back.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;
	public Object bodyOut;
	/** The first element of the answer's body. */
	public Element bodyIn;
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The envelope as XML text, with bodyOut written by writeBody. */
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsd=\"").append(XSD)
				.append("\" xmlns:xsi=\"").append(XSI).append("\">");
		xml.append("<soap:Body");
		if (encodingStyle != null) {
			xml.append(" soap:encodingStyle=\"").append(escape(encodingStyle)).append("\"");
		}
		xml.append(">");
		writeBody(xml);
		xml.append("</soap:Body></soap:Envelope>");
		return xml.toString();
	}

	protected void writeBody(StringBuilder xml) {
		if (bodyOut != null) {
			xml.append(escape(bodyOut.toString()));
		}
	}

	/** Reads an answer; a SOAP fault is thrown as a SoapFault. */
	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
		Element body = firstElement(envelope, "Body");
		if (body == null) {
			throw new SoapFault("No SOAP body in the answer");
		}
		bodyIn = firstElement(body, null);
		if (bodyIn != null && "Fault".equals(bodyIn.getLocalName())) {
			Element faultString = firstElement(bodyIn, "faultstring");
			throw new SoapFault(faultString != null ? faultString.getTextContent() : "SOAP fault");
		}
	}

	/** The first child element with the local name, or the first child element when name is null. */
	public static Element firstElement(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
				return (Element) node;
			}
		}
		return null;
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
