/*
 * Stand-in for a top-level xs:complexType of the maker's XML binding library, which is not used
 * here: a named type whose xs:sequence holds one element per property, kept on the DOM element.
 */
package com.bea.xbean.xb.xsdschema;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class TopLevelComplexType {

    private final SchemaDocument.Schema schema;
    private final Element element;

    TopLevelComplexType(SchemaDocument.Schema schema, Element element) {
        this.schema = schema;
        this.element = element;
    }

    public String getName() {
        return element.getAttribute("name");
    }

    public void setName(String name) {
        element.setAttribute("name", name);
        SchemaDocument.Schema.add(element, "sequence");
    }

    /** Appends an element of the given type to the sequence; optional ones may be left out. */
    public void addElement(String name, QName type, boolean optional) {
        Element child = SchemaDocument.Schema.add((Element) element.getFirstChild(), "element");
        child.setAttribute("name", name);
        child.setAttribute("type", schema.reference(type));
        if (optional) {
            child.setAttribute("minOccurs", "0");
        }
    }
}
