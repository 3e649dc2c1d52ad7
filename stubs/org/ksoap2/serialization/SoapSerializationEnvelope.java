// Stand-in for the ksoap2 library (not served here): only the members AdsServerRemote calls; it really sends a SOAP 1.1 request over HTTP.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

import java.util.Map;

/**
 * Writes a SoapObject body: in the .NET style (dotNet) the parameters take the method's namespace
 * and no types; otherwise the method is prefixed and each parameter carries its xsi:type.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(StringBuilder xml) {
		if (!(bodyOut instanceof SoapObject)) {
			super.writeBody(xml);
			return;
		}
		SoapObject call = (SoapObject) bodyOut;
		String tag = dotNet ? call.getName() : "n0:" + call.getName();
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(call.getNamespace())).append("\">");
		for (Map.Entry<String, Object> property : call.getProperties().entrySet()) {
			xml.append('<').append(property.getKey());
			if (!dotNet) {
				xml.append(" xsi:type=\"xsd:").append(property.getValue() instanceof Integer ? "int" : "string").append('"');
			}
			xml.append('>').append(escape(String.valueOf(property.getValue()))).append("</").append(property.getKey()).append('>');
		}
		xml.append("</").append(tag).append('>');
	}

	/** The text of the answer's first result, or null when there is none. */
	public Object getResponse() {
		if (bodyIn == null) {
			return null;
		}
		Element result = firstElement(bodyIn, null);
		return result != null ? result.getTextContent() : null;
	}
}
