/*
 * Write side of an operation call: marshals body and header values into a response, adds a fault
 * from an exception, and returns the finished message.
 */
package com.bea.jwsri.runtime;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

public interface SOAPOutput {

    public void setHeaderOutput(Object o, QName elementName, QName type) throws SOAPException;

    public void setOutput(Object o, QName elementName, QName type) throws SOAPException;

    public SOAPFault addFault(QName type, QName element, Exception e) throws SOAPException;

    public SOAPFault addFault(Throwable t) throws SOAPException;

    public SOAPMessage getResponse() throws SOAPException;

}
