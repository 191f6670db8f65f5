/*
 * Stand-in for kSOAP2's SoapObject (kSOAP2 for J2ME is served by no registry): a SOAP request,
 * the method's name in its namespace and its properties in the order they were added. Written
 * from its use in briviDor.SoapSynch.
 */
package org.ksoap2.serialization;

import java.util.Vector;

public class SoapObject {

    final String namespace;
    final String name;
    final Vector<String> propertyNames = new Vector<String>();
    final Vector<Object> propertyValues = new Vector<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(String name, Object value) {
        propertyNames.addElement(name);
        propertyValues.addElement(value);
    }
}
