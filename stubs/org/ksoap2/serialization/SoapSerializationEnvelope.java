/*
 * Stand-in for kSOAP2's SoapSerializationEnvelope (kSOAP2 for J2ME is served by no registry): it
 * writes bodyOut as a SOAP 1.1 request and reads the answer back. getResult() gives the returned
 * value as its text, or a Vector of the items' texts when the server returned an array; a SOAP
 * fault is thrown as an IOException. Written from its use in briviDor.SoapSynch.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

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
        try {
            SoapObject request = (SoapObject) bodyOut;
            Document doc = newDocumentBuilderFactory().newDocumentBuilder().newDocument();
            Element envelope = doc.createElementNS(ENV, "v:Envelope");
            envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", XSI);
            doc.appendChild(envelope);
            Element body = doc.createElementNS(ENV, "v:Body");
            envelope.appendChild(body);
            Element method = doc.createElementNS(request.namespace, "n0:" + request.name);
            method.setAttributeNS(ENV, "v:encodingStyle", ENC);
            body.appendChild(method);
            for (int i = 0; i < request.propertyNames.size(); i++) {
                Element property = doc.createElement(request.propertyNames.elementAt(i));
                property.setAttributeNS(XSI, "xsi:type", "xsd:string");
                property.setTextContent(String.valueOf(request.propertyValues.elementAt(i)));
                method.appendChild(property);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IOException("cannot write the request: " + e);
        }
    }

    /** Reads the answer's first element in the body: a fault, or the method's response. */
    public void readResponse(InputStream in) throws IOException {
        Element answer;
        try {
            Document doc = newDocumentBuilderFactory().newDocumentBuilder().parse(in);
            Element body = (Element) doc.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
            answer = firstElement(body);
        } catch (Exception e) {
            throw new IOException("cannot read the answer: " + e);
        }
        if (ENV.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
            throw new IOException("SOAP fault: " + answer.getElementsByTagName("faultstring").item(0).getTextContent());
        }
        Element value = firstElement(answer);
        if (value == null) {
            result = null;
        } else if (value.hasAttributeNS(ENC, "arrayType")) {
            Vector<String> items = new Vector<String>();
            for (Element item = firstElement(value); item != null; item = nextElement(item)) {
                items.addElement(item.getTextContent());
            }
            result = items;
        } else {
            result = value.getTextContent();
        }
    }

    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    private static Element firstElement(Node parent) {
        Node node = parent.getFirstChild();
        return node == null || node instanceof Element ? (Element) node : nextElement(node);
    }

    private static Element nextElement(Node node) {
        do {
            node = node.getNextSibling();
        } while (node != null && !(node instanceof Element));
        return (Element) node;
    }
}
