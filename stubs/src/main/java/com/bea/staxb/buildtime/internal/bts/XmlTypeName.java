/*
 * Stand-in for an XML Schema type name of the maker's binding library, which is not used here.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;

import javax.xml.namespace.QName;

public class XmlTypeName implements Serializable {

    private final QName qName;

    private XmlTypeName(QName qName) {
        this.qName = qName;
    }

    public static XmlTypeName forTypeNamed(QName qName) {
        return new XmlTypeName(qName);
    }

    public QName getQName() {
        return qName;
    }

    public boolean equals(Object o) {
        return o instanceof XmlTypeName && ((XmlTypeName) o).qName.equals(qName);
    }

    public int hashCode() {
        return qName.hashCode();
    }

    public String toString() {
        return qName.toString();
    }
}
