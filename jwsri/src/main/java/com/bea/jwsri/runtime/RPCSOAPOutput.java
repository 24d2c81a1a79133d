/*
 * Writes rpc/literal responses. After the base class marshals the wrapper into the body, direct
 * children that carry the wrapper's prefix are renamed to their local name with no namespace, so
 * the parts come out unqualified. An unprefixed wrapper is left as it was written.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.util.StringUtil;
import com.bea.staxb.runtime.Marshaller;
import com.sun.xml.messaging.saaj.soap.SOAPDocumentImpl;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/** Handler for serializing rpc/literal response messages */
public class RPCSOAPOutput extends SOAPOutputImpl {

    RPCSOAPOutput(Marshaller marshaller) throws SOAPException {
        super(marshaller);
    }

    public void setOutput(Object o, QName elementName, QName type) throws SOAPException {
        super.setOutput(o, elementName, type);
        // SAAJ's document wraps a DOM document: the DOM nodes themselves are traversed and renamed
        Element element = (Element) ((SOAPDocumentImpl) response.getSOAPBody().getOwnerDocument())
            .getDomNode(response.getSOAPBody().getFirstChild());
        String prefix = element.getPrefix();
        if (!StringUtil.isEmpty(prefix)) {
            // A prefix without a namespace URI is rejected.
            if (StringUtil.isEmpty(element.getNamespaceURI())) {
                throw new SOAPException("namespace uri not found");
            }
            NodeFilter nodeFilter = new NodeFilter() {
                public short acceptNode(Node n) {
                    return NodeFilter.FILTER_ACCEPT;
                }
            };
            DocumentTraversal dt = (DocumentTraversal) element.getOwnerDocument();
            NodeIterator nodeIterator = dt.createNodeIterator(element, NodeFilter.SHOW_ELEMENT, nodeFilter, true);
            Node node = null;
            while ((node = nodeIterator.nextNode()) != null) {
                Element elm = (Element) node;
                // Only direct children with exactly the wrapper's prefix change. For example,
                // <ns:opResponse><ns:result> becomes <ns:opResponse><result>, while deeper
                // elements and children with other prefixes keep their names.
                if (elm != element && prefix.equals(elm.getPrefix()) && elm.getParentNode() == element) {
                    element.getOwnerDocument().renameNode(node, null, elm.getLocalName());
                }
            }
        }
    }
}
