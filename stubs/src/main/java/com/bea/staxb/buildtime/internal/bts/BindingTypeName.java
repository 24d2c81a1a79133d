/*
 * Stand-in for the name of a binding of the maker's binding library, which is not used here: a
 * Java type bound to an XML Schema type.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;

public class BindingTypeName implements Serializable {

    private final JavaTypeName javaName;
    private final XmlTypeName xmlName;

    public BindingTypeName(JavaTypeName javaName, XmlTypeName xmlName) {
        this.javaName = javaName;
        this.xmlName = xmlName;
    }

    public JavaTypeName getJavaName() {
        return javaName;
    }

    public XmlTypeName getXmlName() {
        return xmlName;
    }

    public boolean equals(Object o) {
        return o instanceof BindingTypeName && ((BindingTypeName) o).javaName.equals(javaName)
            && ((BindingTypeName) o).xmlName.equals(xmlName);
    }

    public int hashCode() {
        return javaName.hashCode() * 31 + xmlName.hashCode();
    }

    public String toString() {
        return javaName + "<->" + xmlName;
    }
}
