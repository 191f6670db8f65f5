/*
 * Stand-in for kSOAP2's SoapSerializationEnvelope (kSOAP2 for J2ME is served by no registry): it
 * writes bodyOut as a SOAP 1.1 request and reads the answer back, with kXML 2. getResult() gives
 * the returned value as its text, or a Vector of the items' texts when the server returned an
 * array; a SOAP fault is thrown as an IOException. Written from its use in briviDor.SoapSynch.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyOut;
    private Object result;

    public SoapSerializationEnvelope(int version) {
    }

    public Object getResult() {
        return result;
    }

    /** The request: bodyOut's method element in its namespace, one child a property. */
    public byte[] writeRequest() throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer xml = new KXmlSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", ENV);
        xml.setPrefix("xsi", XSI);
        xml.setPrefix("n0", request.namespace);
        xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
        xml.startTag(request.namespace, request.name).attribute(ENV, "encodingStyle", ENC);
        for (int i = 0; i < request.propertyNames.size(); i++) {
            String name = request.propertyNames.elementAt(i);
            xml.startTag("", name).attribute(XSI, "type", "xsd:string");
            xml.text(String.valueOf(request.propertyValues.elementAt(i))).endTag("", name);
        }
        xml.endTag(request.namespace, request.name);
        xml.endTag(ENV, "Body").endTag(ENV, "Envelope");
        xml.endDocument();
        return out.toByteArray();
    }

    /** Reads the answer's first element in the body: a fault, or the method's response. */
    public void readResponse(InputStream in) throws IOException {
        try {
            XmlPullParser xml = new KXmlParser();
            xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xml.setInput(in, null);
            skipTo(xml, "Body");
            xml.nextTag();
            if (ENV.equals(xml.getNamespace()) && "Fault".equals(xml.getName())) {
                skipTo(xml, "faultstring");
                throw new IOException("SOAP fault: " + xml.nextText());
            }
            if (xml.nextTag() == XmlPullParser.END_TAG) {
                result = null;
            } else if (xml.getAttributeValue(ENC, "arrayType") != null) {
                Vector<String> items = new Vector<String>();
                while (xml.nextTag() == XmlPullParser.START_TAG) {
                    items.addElement(xml.nextText());
                }
                result = items;
            } else {
                result = xml.nextText();
            }
        } catch (XmlPullParserException e) {
            throw new IOException("cannot read the answer: " + e.getMessage());
        }
    }

    /** Moves on to the next start tag of that name; an answer without one is thrown. */
    private static void skipTo(XmlPullParser xml, String name) throws XmlPullParserException, IOException {
        while (xml.next() != XmlPullParser.START_TAG || !name.equals(xml.getName())) {
            if (xml.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("no " + name + " in the answer");
            }
        }
    }
}
