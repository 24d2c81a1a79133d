/*
 * Turns StAX write calls into DOM nodes appended under the element given to the constructor. The
 * field current is a cursor: each start-element call appends a new element to it and moves down
 * into it, writeEndElement moves back to the parent, and text, comments, CDATA and processing
 * instructions are appended to whatever current is at the time. Prefix and namespace queries walk
 * the DOM upward from current, so they see the declarations on the starting element's ancestors
 * and those written through this writer. Start and end element calls must be balanced for output
 * to land where expected. The document-level calls, flush and close do nothing.
 */
package com.bea.jwsri.xml;

import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A StAX writer that appends what is written into a DOM element. Prefixes are those declared on
 * the element being written or its ancestors. Documents, DTDs and entity references are not
 * written.
 */
public class DOMStreamWriter implements XMLStreamWriter, NamespaceContext {

    /**
     * Factory for every node created here; DOM only lets a node be appended under an element owned
     * by the same document, so this must be the owner of the constructor's element.
     */
    private Document document = null;
    /**
     * The element whose content is being written; it starts as the given element and only changes
     * in the start and end element methods.
     */
    private Node current = null;

    public DOMStreamWriter(Document document, Element element) {
        this.document = document;
        this.current = element;
    }

    public void writeStartElement(String localName) throws XMLStreamException {
        writeStartElement("", localName, "");
    }

    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        // lookupPrefix returns null when no in-scope declaration binds the URI; the element is
        // then created unprefixed in that namespace, and no xmlns declaration is added here.
        String prefix = getPrefix(namespaceURI);
        writeStartElement(prefix == null ? "" : prefix, localName, namespaceURI);
    }

    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        // For example, prefix "d" and local name "greet" give "d:greet", while an empty prefix
        // gives just "greet".
        String qualifiedName = prefix.length() == 0 ? localName : prefix + ":" + localName;
        // An empty URI is passed to DOM as null, meaning no namespace.
        Element element = document.createElementNS(namespaceURI.length() == 0 ? null : namespaceURI, qualifiedName);
        current.appendChild(element);
        // Moving down after appending makes every later write land inside the new element until
        // the matching writeEndElement.
        current = element;
    }

    /**
     * An empty element is a start immediately followed by its end, so current is back where it was
     * afterwards.
     */
    public void writeEmptyElement(String localName) throws XMLStreamException {
        writeStartElement(localName);
        writeEndElement();
    }

    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        writeStartElement(namespaceURI, localName);
        writeEndElement();
    }

    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        writeStartElement(prefix, localName, namespaceURI);
        writeEndElement();
    }

    public void writeEndElement() throws XMLStreamException {
        // Climbs one level; an end call with no matching start moves current above the
        // constructor's element.
        current = current.getParentNode();
    }

    public void writeEndDocument() throws XMLStreamException {
    }

    public void close() throws XMLStreamException {
    }

    public void flush() throws XMLStreamException {
    }

    public void writeAttribute(String localName, String value) throws XMLStreamException {
        ((Element) current).setAttribute(localName, value);
    }

    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        ((Element) current).setAttributeNS(namespaceURI, prefix + ":" + localName, value);
    }

    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
        // The prefix comes from the declarations in scope at the current element.
        writeAttribute(getPrefix(namespaceURI), namespaceURI, localName, value);
    }

    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        // A null, empty or "xmlns" prefix is handled as a default namespace declaration; any other
        // prefix becomes an "xmlns:prefix" attribute.
        if (prefix == null || prefix.length() == 0 || prefix.equals(XMLConstants.XMLNS_ATTRIBUTE)) {
            writeDefaultNamespace(namespaceURI);
        } else {
            ((Element) current).setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespaceURI);
        }
    }

    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
        ((Element) current).setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE, namespaceURI);
    }

    public void writeComment(String data) throws XMLStreamException {
        current.appendChild(document.createComment(data));
    }

    public void writeProcessingInstruction(String target) throws XMLStreamException {
        writeProcessingInstruction(target, "");
    }

    public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
        current.appendChild(document.createProcessingInstruction(target, data));
    }

    public void writeCData(String data) throws XMLStreamException {
        current.appendChild(document.createCDATASection(data));
    }

    public void writeDTD(String dtd) throws XMLStreamException {
        throw new UnsupportedOperationException("writeDTD");
    }

    public void writeEntityRef(String name) throws XMLStreamException {
        throw new UnsupportedOperationException("writeEntityRef");
    }

    public void writeStartDocument() throws XMLStreamException {
    }

    public void writeStartDocument(String version) throws XMLStreamException {
    }

    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
    }

    public void writeCharacters(String text) throws XMLStreamException {
        current.appendChild(document.createTextNode(text));
    }

    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        // Copies len characters starting at index start, so the caller's array may be reused
        // afterwards.
        writeCharacters(new String(text, start, len));
    }

    public String getPrefix(String namespaceURI) {
        return current.lookupPrefix(namespaceURI);
    }

    /**
     * Binding a prefix also writes its declaration on the current element, so it shows in the
     * output and in later getPrefix lookups.
     */
    public void setPrefix(String prefix, String namespaceURI) throws XMLStreamException {
        writeNamespace(prefix, namespaceURI);
    }

    public void setDefaultNamespace(String namespaceURI) throws XMLStreamException {
        writeDefaultNamespace(namespaceURI);
    }

    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        throw new UnsupportedOperationException("setNamespaceContext");
    }

    /**
     * The writer itself answers namespace queries, always against the current element.
     */
    public NamespaceContext getNamespaceContext() {
        return this;
    }

    /**
     * No properties are supported: every name throws IllegalArgumentException.
     */
    public Object getProperty(String name) {
        throw new IllegalArgumentException(name);
    }

    public String getNamespaceURI(String prefix) {
        // A null prefix looks up the default namespace in scope.
        return current.lookupNamespaceURI(prefix);
    }

    public Iterator<String> getPrefixes(String namespaceURI) {
        throw new UnsupportedOperationException("getPrefixes");
    }
}
