/*
 * Asks a SOAP 1.1 web service for the ad servers to use in a given country code and returns the
 * reply as text. On any failure it returns the exception message instead, which can be null. A
 * caller therefore gets a String either way and cannot tell an error from a reply by type.
 */
package com.prilevik.encadena.utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AdsServerRemote {

	public static boolean isAdsServersUpdated = false;

	public String getAdsServers(String country) {
		String NAMESPACE = "http://soap.example/";
		String WEB_SERVICE_PG = "GetAdsServersNew";
		String SOAP_ACTION = NAMESPACE + WEB_SERVICE_PG;

		SoapObject request = new SoapObject(NAMESPACE, WEB_SERVICE_PG);
		int ApplicationId = 51;

		request.addProperty("countryCode", country);
		request.addProperty("ApplicationId", ApplicationId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.bodyOut = request;
		// ksoap2's dotNet flag shapes the request the way ASP.NET services expect.
		envelope.dotNet = true;
		envelope.encodingStyle = SoapSerializationEnvelope.XSD;

		String RespuestaFinal = "";
		try {

			// The endpoint can be overridden with the ads.server.url system property.
			String URL = System.getProperty("ads.server.url", "http://ads.example/AdsServerService.asmx");

			HttpTransportSE transport = new HttpTransportSE(URL);
			transport.debug = true;
			transport.call(SOAP_ACTION, envelope);

			RespuestaFinal = envelope.getResponse().toString();

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			RespuestaFinal = ex.getMessage();
		}

		return RespuestaFinal;
	}
}
