/*
 * Stand-in for kSOAP2's HttpTransport (kSOAP2 for J2ME is served by no registry): call() POSTs
 * the envelope's SOAP 1.1 request to the url and reads the answer into the envelope. A refused
 * connection, an HTTP error or a SOAP fault is thrown. Written from its use in briviDor.SoapSynch.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransport {

    private final String url;

    public HttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.writeRequest();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            InputStream in = connection.getInputStream();
            try {
                envelope.readResponse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
