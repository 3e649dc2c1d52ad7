// Stand-in for the ksoap2 library (not served here): only the members AdsServerRemote calls; it really sends a SOAP 1.1 request over HTTP.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public SoapFault(String message) {
		super(message);
	}
}
