/*
 * Builds one SOAP response. The constructor creates an empty message, and header, body and
 * fault-detail values are marshalled by schema type into their parent element through a DOM stream
 * writer. A fault replaces the body contents, and only the first fault is added. Binding errors
 * are logged, and they fail the call when validation is on.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.xml.DOMStreamWriter;
import com.bea.staxb.runtime.MarshalOptions;
import com.bea.staxb.runtime.Marshaller;

import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;

class SOAPOutputImpl implements SOAPOutput {

    /**
     * Shared by every marshall call on this instance; only its error listener is replaced per
     * call.
     */
    private MarshalOptions marshalOptions = new MarshalOptions();
    private Marshaller marshaller = null;
    protected SOAPMessage response = null;

    SOAPOutputImpl(Marshaller marshaller) throws SOAPException {
        this.marshaller = marshaller;
        response = MessageFactory.createMessage();
    }

    public void setHeaderOutput(Object o, QName elementName, QName type) throws SOAPException {
        marshall(o, elementName, type, response.getSOAPHeader());
    }

    public void setOutput(Object o, QName elementName, QName type) throws SOAPException {
        marshall(o, elementName, type, response.getSOAPBody());
    }

    private void marshall(Object o, QName elementName, QName type, Element element) throws SOAPException {
        DOMStreamWriter writer = null;
        ArrayList list = new ArrayList();
        try {
            marshalOptions.setErrorListener(list);
            // Appends under the given parent, which is the header, the body or a fault detail, all
            // in the response's own document.
            writer = new DOMStreamWriter(response.getSOAPBody().getOwnerDocument(), element);
            // The runtime class of `o` names the Java type, so a null value fails with a
            // NullPointerException, which is wrapped in a SOAPException below.
            marshaller.marshalType(writer, o, elementName, type, o.getClass().getName(), marshalOptions);
            writer.close();
            if (list.size() > 0) {
                Processor.logger.info(list.toString());
                if (RuntimeProperties.getInstance().validateXML()) {
                    throw new ValidationException(list);
                }
            }
        } catch (Exception e) {
            // ValidationException is wrapped here too.
            throw new SOAPException(e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (XMLStreamException xse) {
                xse.printStackTrace();
            }
        }
    }

    public SOAPFault addFault(QName type, QName element, Exception e) throws SOAPException {
        SOAPFault fault = addFault(e);
        if (fault != null) {
            Detail detail = fault.addDetail();
            // The exception itself is marshalled into the detail under the given element and type.
            // When a fault already existed, nothing is added and null is returned.
            marshall(e, element, type, detail);
        }
        return fault;
    }

    public SOAPFault addFault(Throwable t) throws SOAPException {
        if (!response.getSOAPBody().hasFault()) {
            // Output already written to the body is discarded so that the body holds only the
            // fault.
            response.getSOAPBody().removeContents();
            SOAPFault fault = response.getSOAPBody().addFault();
            if (t.getMessage() != null) {
                fault.setFaultString(t.getMessage());
            } else {
                // Falls back to the class name when the throwable has no message.
                fault.setFaultString(t.getClass().getName());
            }
            return fault;
        } else {
            return null;
        }
    }

    public SOAPMessage getResponse() throws SOAPException {
        return response;
    }
}
