// Stands in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes a SoapObject request and reads the response element back into a SoapObject.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true for .NET (document/literal) services: the parameters are then qualified with the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(XmlSerializer serializer) throws IOException {
        SoapObject soapObject = (SoapObject) bodyOut;
        serializer.setPrefix("n0", soapObject.namespace);
        serializer.startTag(soapObject.namespace, soapObject.name);
        // Every value is written as plain toString text with no type attribute, unlike ksoap2,
        // which by default adds an xsi:type to each parameter.
        String parameterNamespace = dotNet ? soapObject.namespace : "";
        for (PropertyInfo propertyInfo : soapObject.properties) {
            serializer.startTag(parameterNamespace, propertyInfo.name);
            if (propertyInfo.value != null) {
                serializer.text(propertyInfo.value.toString());
            }
            serializer.endTag(parameterNamespace, propertyInfo.name);
        }
        serializer.endTag(soapObject.namespace, soapObject.name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object element = readElement(parser);
        SoapObject soapObject = element instanceof SoapObject ? (SoapObject) element : new SoapObject(namespace, name);
        if ("Fault".equals(name) && ENV.equals(namespace)) {
            String faultString = null;
            for (PropertyInfo propertyInfo : soapObject.properties) {
                if ("faultstring".equals(propertyInfo.name)) {
                    faultString = String.valueOf(propertyInfo.value);
                }
            }
            // A fault becomes a plain IOException holding only faultstring, unlike ksoap2, which
            // stores a SoapFault carrying faultcode, faultstring and detail.
            bodyIn = new IOException(faultString);
        } else {
            bodyIn = soapObject;
        }
    }

    /** An element with child elements becomes a SoapObject, one with only text becomes its String. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject soapObject = null;
        StringBuilder text = new StringBuilder();
        String namespace = parser.getNamespace();
        String name = parser.getName();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (soapObject == null) {
                    soapObject = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                soapObject.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return soapObject != null ? soapObject : text.toString();
    }
}
