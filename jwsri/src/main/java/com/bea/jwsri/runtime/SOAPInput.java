/*
 * Read side of an operation call: typed body and header values and the operation's element name.
 */
package com.bea.jwsri.runtime;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

public interface SOAPInput {

    public <T> T getBodyInput(QName type, Class<T> clazz) throws SOAPException;

    public <T> T getHeaderInput(QName elementName, QName type, Class<T> clazz) throws SOAPException;

    public QName getOperationName();
}
