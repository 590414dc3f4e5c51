// Stands in for ksoap2-android's org.ksoap2.SoapEnvelope: the SOAP 1.1 Envelope/Body around a body the subclass writes and reads.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
    /** SOAP 1.1, the only version written here. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The parsed answer after a call; a fault puts an IOException carrying the faultstring here. */
    public Object bodyIn;
    /** The request body. */
    public Object bodyOut;
    public int version;

    /**
     * The version is stored but never read: the SOAP 1.1 envelope namespace is always used, while
     * ksoap2 picks its namespace from the version.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }

    /**
     * No Header element is written, unlike ksoap2, which writes one ahead of the Body.
     */
    public void write(XmlSerializer serializer) throws IOException {
        serializer.setPrefix("soap", ENV);
        serializer.startTag(ENV, "Envelope");
        serializer.startTag(ENV, "Body");
        writeBody(serializer);
        serializer.endTag(ENV, "Body");
        serializer.endTag(ENV, "Envelope");
    }

    /** Reads Envelope, skips any Header, and hands the Body's first element to parseBody. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            skip(parser);
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            parseBody(parser);
        }
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    protected abstract void writeBody(XmlSerializer serializer) throws IOException;

    /** Called on the START_TAG of the Body's first element; sets bodyIn. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
