/*
 * Stand-in for a top-level xs:element of the maker's XML binding library, which is not used here:
 * its name and type, kept on the DOM element.
 */
package com.bea.xbean.xb.xsdschema;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class TopLevelElement {

    private final SchemaDocument.Schema schema;
    private final Element element;

    TopLevelElement(SchemaDocument.Schema schema, Element element) {
        this.schema = schema;
        this.element = element;
    }

    public void setName(String name) {
        element.setAttribute("name", name);
    }

    public void setType(QName type) {
        element.setAttribute("type", schema.reference(type));
    }
}
