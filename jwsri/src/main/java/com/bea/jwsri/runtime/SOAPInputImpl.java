/*
 * Reads one SOAP request. The constructor fixes the first body element as both the operation name
 * and the default body input. Each getter unmarshals a DOM element by schema type into a Java
 * class through a stream reader over the DOM. Binding errors are collected per call and logged;
 * when validation is on, they fail the call.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.xml.DOMStreamReader;
import com.bea.staxb.runtime.UnmarshalOptions;
import com.bea.staxb.runtime.Unmarshaller;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;

class SOAPInputImpl implements SOAPInput {

    private Unmarshaller unmarshaller = null;
    private SOAPMessage soapMessage = null;
    private QName qName = null;
    protected SOAPElement element = null;
    private UnmarshalOptions unmarshalOptions = null;

    {
        unmarshalOptions = new UnmarshalOptions();
        unmarshalOptions.setValidation(RuntimeProperties.getInstance().validateXML());
    }

    SOAPInputImpl(Unmarshaller unmarshaller, SOAPMessage soapMessage) throws SOAPException {
        this.unmarshaller = unmarshaller;
        this.soapMessage = soapMessage;
        element = getFirstElement(soapMessage.getSOAPBody());
        // A body with no element child is rejected at construction.
        if (element == null) {
            throw new SOAPException("no element in body");
        }
        // The prefix is dropped, so only the namespace and local name identify the operation.
        qName = new QName(element.getNamespaceURI(), element.getLocalName());
    }

    public <T> T getBodyInput(QName type, Class<T> clazz) throws SOAPException {
        return getInput(type, clazz, element);
    }

    public <T> T getHeaderInput(QName elementName, QName type, Class<T> clazz) throws SOAPException {
        Name name = createName(elementName);
        // Only the first header element with that name is used.
        Iterator iter = soapMessage.getSOAPHeader().getChildElements(name);
        if (iter.hasNext()) {
            return getInput(type, clazz, (Element) iter.next());
        } else {
            throw new SOAPException("required element: " + elementName + " not found in header.");
        }
    }

    /**
     * Builds a SAAJ Name and reuses the first prefix declared on the envelope for the QName's
     * namespace. If no prefix is bound there, the prefix stays null.
     */
    private Name createName(QName elementName) throws SOAPException {
        SOAPEnvelope env = soapMessage.getSOAPPart().getEnvelope();
        String prefix = null;
        Iterator iter = env.getNamespacePrefixes();
        while (prefix == null && iter.hasNext()) {
            String testPrefix = (String) iter.next();
            if (env.getNamespaceURI(testPrefix).equals(elementName.getNamespaceURI())) {
                prefix = testPrefix;
            }
        }
        return soapMessage.getSOAPPart().getEnvelope().createName(elementName.getLocalPart(), prefix, elementName.getNamespaceURI());
    }

    protected <T> T getInput(QName type, Class<T> clazz, Element elm) throws SOAPException {
        DOMStreamReader reader = null;
        ArrayList list = new ArrayList();
        try {
            // A fresh list per call keeps errors from earlier calls out of this result, although
            // the options object itself is shared by all calls on this instance.
            unmarshalOptions.setErrorListener(list);
            reader = new DOMStreamReader(elm);
            T t = (T) unmarshaller.unmarshalType(reader, type, clazz.getName(), unmarshalOptions);
            if (list.size() > 0) {
                Processor.logger.info(list.toString());
                if (RuntimeProperties.getInstance().validateXML()) {
                    throw new ValidationException(list);
                }
            }
            return t;
        } catch (NullPointerException npe) {
            Processor.logger.info(list.toString());
            throw new SOAPException("Required input not found in body.");
        } catch (Exception e) {
            // Any other failure, including the ValidationException thrown above, is wrapped in a
            // SOAPException.
            throw new SOAPException(e);
        } finally {
            // A close failure is only printed, so it cannot replace the result or the original
            // exception.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (XMLStreamException xse) {
                xse.printStackTrace();
            }
        }
    }

    public QName getOperationName() {
        return qName;
    }

    /*
    * find the first element in the body.
    */
    private SOAPElement getFirstElement(SOAPBody elm) {
        // Non-element children, such as whitespace text, are skipped.
        Iterator children = elm.getChildElements();
        SOAPElement ret = null;
        while (ret == null && children.hasNext()) {
            Object o = children.next();
            if (o instanceof SOAPElement) {
                ret = (SOAPElement) o;
            }
        }
        return ret;
    }

}
