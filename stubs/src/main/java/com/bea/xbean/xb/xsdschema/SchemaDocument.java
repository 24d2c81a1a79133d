/*
 * Stand-in for the XML Schema document type of the maker's XML binding library, which is not used
 * here: an XML Schema document backed by a DOM, which can be built, edited, parsed and turned into
 * DOM. The namespace declarations the schema needs are kept as attributes of its root element.
 */
package com.bea.xbean.xb.xsdschema;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchemaDocument {

    public static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

    private Schema schema = null;

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    /** A new document holding a copy of the schema. */
    public Node newDomNode() {
        Document document = newDocument();
        document.appendChild(document.importNode(schema.element, true));
        return document;
    }

    static Document newDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Factory {
        public static SchemaDocument newInstance() {
            return new SchemaDocument();
        }

        public static SchemaDocument parse(InputStream in) throws Exception {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            SchemaDocument schemaDocument = new SchemaDocument();
            schemaDocument.setSchema(new Schema(factory.newDocumentBuilder().parse(in).getDocumentElement()));
            return schemaDocument;
        }
    }

    /** The xs:schema element: its target namespace, top-level elements and complex types. */
    public static class Schema {
        final Element element;

        Schema(Element element) {
            this.element = element;
        }

        public static class Factory {
            public static Schema newInstance() {
                Document document = newDocument();
                Element element = document.createElementNS(XSD_NS, "xs:schema");
                element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xs", XSD_NS);
                element.setAttribute("elementFormDefault", "qualified");
                document.appendChild(element);
                return new Schema(element);
            }
        }

        public String getTargetNamespace() {
            return element.getAttribute("targetNamespace");
        }

        public void setTargetNamespace(String namespace) {
            element.setAttribute("targetNamespace", namespace);
            element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:tns", namespace);
        }

        public TopLevelElement addNewElement() {
            return new TopLevelElement(this, add(element, "element"));
        }

        public TopLevelComplexType addNewComplexType() {
            return new TopLevelComplexType(this, add(element, "complexType"));
        }

        public TopLevelComplexType[] getComplexTypeArray() {
            NodeList list = element.getElementsByTagNameNS(XSD_NS, "complexType");
            TopLevelComplexType[] types = new TopLevelComplexType[list.getLength()];
            for (int i = 0; i < types.length; i++) {
                types[i] = new TopLevelComplexType(this, (Element) list.item(i));
            }
            return types;
        }

        public void removeComplexType(int i) {
            element.removeChild(element.getElementsByTagNameNS(XSD_NS, "complexType").item(i));
        }

        static Element add(Element parent, String localName) {
            Element child = parent.getOwnerDocument().createElementNS(XSD_NS, "xs:" + localName);
            parent.appendChild(child);
            return child;
        }

        /**
         * The value of a type attribute naming the given type: the prefix of its namespace,
         * declared on the schema (with an xs:import for a foreign namespace) when it is new.
         */
        String reference(QName type) {
            String namespace = type.getNamespaceURI();
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attr = (Attr) attributes.item(i);
                if (attr.getName().startsWith("xmlns:") && attr.getValue().equals(namespace)) {
                    return attr.getLocalName() + ":" + type.getLocalPart();
                }
            }
            String prefix = "ns" + attributes.getLength();
            element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespace);
            Element anImport = element.getOwnerDocument().createElementNS(XSD_NS, "xs:import");
            anImport.setAttribute("namespace", namespace);
            element.insertBefore(anImport, element.getFirstChild());
            return prefix + ":" + type.getLocalPart();
        }
    }
}
