/*
 * Reads rpc/literal request bodies. When the first body element, the operation wrapper, has a
 * prefix, every unprefixed element below it is first renamed into the wrapper's namespace and
 * prefix. Parts sent without a namespace then bind as if they were qualified. An unprefixed
 * wrapper is read exactly as the base class reads it.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.util.StringUtil;
import com.bea.staxb.runtime.Unmarshaller;
import com.sun.xml.messaging.saaj.soap.SOAPDocumentImpl;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/** Handler for deserializing rpc/literal request messages */
class RPCSOAPInput extends SOAPInputImpl {

    RPCSOAPInput(Unmarshaller unmarshaller, SOAPMessage soapMessage) throws SOAPException {
        super(unmarshaller, soapMessage);
    }

    public <T> T getBodyInput(QName type, Class<T> clazz) throws SOAPException {
        // `element` is the first body element, fixed by the SOAPInputImpl constructor.
        String prefix = element.getPrefix();
        // A namespace is required even when the wrapper has no prefix, so this check runs first.
        if (StringUtil.isEmpty(element.getNamespaceURI())) {
            throw new SOAPException("namespace uri not found");
        }
        if (!StringUtil.isEmpty(prefix)) {
            // SAAJ's document wraps a DOM document: the DOM nodes themselves are traversed and renamed
            Element element = (Element) ((SOAPDocumentImpl) this.element.getOwnerDocument()).getDomNode(this.element);
            NodeFilter nodeFilter = new NodeFilter() {
                public short acceptNode(Node n) {
                    return NodeFilter.FILTER_ACCEPT;
                }
            };
            DocumentTraversal dt = (DocumentTraversal) element.getOwnerDocument();
            // The filter accepts everything, and SHOW_ELEMENT limits the walk to elements, the
            // wrapper itself included.
            NodeIterator nodeIterator = dt.createNodeIterator(element, NodeFilter.SHOW_ELEMENT, nodeFilter, true);
            Node node = null;
            while ((node = nodeIterator.nextNode()) != null) {
                Element elm = (Element) node;
                // The wrapper is skipped. For example, under <ns:op xmlns:ns="urn:x"> a child <a>
                // becomes <ns:a> in urn:x at any depth, while elements that already have a prefix
                // keep it.
                if (elm != element && StringUtil.isEmpty(elm.getPrefix())) {
                    String newName = prefix + ":" + node.getNodeName();
                    element.getOwnerDocument().renameNode(node, element.getNamespaceURI(), newName);
                }
            }
            // Reads from the renamed DOM element, not from the SAAJ element.
            return getInput(type, clazz, element);
        }
        return super.getBodyInput(type, clazz);

    }
}
