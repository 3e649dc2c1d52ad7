// Stand-in for the ad service that AdsServerRemote asks (a remote server, not to be had here): a
// small HTTP server on this machine that answers the SOAP call GetAdsServersNew with the server
// list it was started with. Run: java -cp target/classes adsservice.AdsService PORT LIST
package adsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class AdsService implements HttpHandler {

	private final HttpServer server;
	private final String servers;
	private volatile String lastCountry;

	private AdsService(int port, String servers) throws IOException {
		this.servers = servers;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/AdsServerService.asmx", this);
		server.start();
	}

	/** Starts the service on the loopback address, answering with servers. */
	public static AdsService start(int port, String servers) throws IOException {
		return new AdsService(port, servers);
	}

	public void stop() {
		server.stop(0);
	}

	/** The country of the last call, or null before any. */
	public String getLastCountry() {
		return lastCountry;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		String answer;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = SoapEnvelope.firstElement(SoapEnvelope.firstElement(envelope, "Body"), null);
			if (action == null || !action.contains("GetAdsServersNew") || !"GetAdsServersNew".equals(call.getLocalName())) {
				throw new IllegalArgumentException("Unknown action " + action);
			}
			Element country = SoapEnvelope.firstElement(call, "countryCode");
			lastCountry = country != null ? country.getTextContent() : null;
			answer = "<GetAdsServersNewResponse xmlns=\"" + call.getNamespaceURI() + "\"><GetAdsServersNewResult>"
					+ SoapEnvelope.escape(servers) + "</GetAdsServersNewResult></GetAdsServersNewResponse>";
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ SoapEnvelope.escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SoapEnvelope.ENV
				+ "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}
}
