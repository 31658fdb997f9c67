// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2-android is not on Maven
// Central): a small SOAP 1.1 client over HttpURLConnection. call() writes the envelope with
// kxml2's serializer, POSTs it with the SOAPAction header and parses the reply into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;

	private final int timeout;

	/** timeout: connect and read timeout in ms. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException,
			XmlPullParserException {
		if (soapAction == null) {
			soapAction = "\"\"";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		KXmlSerializer writer = new KXmlSerializer();
		writer.setOutput(bos, "UTF-8");
		envelope.write(writer);
		writer.flush();
		byte[] requestData = bos.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("User-Agent", "ksoap2-android");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("Connection", "close");
			connection.setFixedLengthStreamingMode(requestData.length);
			OutputStream os = connection.getOutputStream();
			os.write(requestData);
			os.close();

			// A SOAP fault comes with an error status; its envelope is in the error stream.
			int status = connection.getResponseCode();
			InputStream is = status >= 400 ? connection.getErrorStream()
					: connection.getInputStream();
			if (is == null) {
				throw new IOException("HTTP " + status + " without a body");
			}
			try {
				KXmlParser parser = new KXmlParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(is, null);
				envelope.parse(parser);
			} finally {
				is.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
