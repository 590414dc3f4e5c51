// Stands in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.1 envelope over HTTP and parses the answer into the envelope.
package org.ksoap2.transport;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
    private final String url;
    /** Logs the request and the HTTP status when set. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Fills envelope.bodyIn from the answer; a SOAP fault is thrown as an IOException (and left in
     * bodyIn), as is an HTTP error without a SOAP body.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(requestBytes, "UTF-8");
        serializer.startDocument("UTF-8", null);
        envelope.write(serializer);
        serializer.endDocument();
        if (debug) {
            // Debug output goes to the Android log, unlike ksoap2, which keeps the request and
            // response text in requestDump and responseDump fields.
            Log.d("ksoap2", "POST " + url + " " + requestBytes.toString("UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The content type is fixed for SOAP 1.1 whatever the envelope version, unlike ksoap2,
            // which sends application/soap+xml for SOAP 1.2 envelopes.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setFixedLengthStreamingMode(requestBytes.size());
            OutputStream out = connection.getOutputStream();
            requestBytes.writeTo(out);
            out.close();

            int code = connection.getResponseCode();
            if (debug) {
                Log.d("ksoap2", "HTTP " + code);
            }
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                envelope.parse(parser);
            } finally {
                in.close();
            }
            if (envelope.bodyIn instanceof IOException) {
                throw (IOException) envelope.bodyIn;
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
        } finally {
            connection.disconnect();
        }
    }
}
