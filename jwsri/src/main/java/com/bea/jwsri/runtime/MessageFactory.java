/*
 * Holds one shared SAAJ SOAP 1.1 message factory, used for both parsed requests and new responses;
 * every method delegates to it.
 */
package com.bea.jwsri.runtime;

import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

// all of the message construction code has been hidden behind this
// MessageFactory.

public class MessageFactory {
    private static javax.xml.soap.MessageFactory msgFactory = new SOAPMessageFactory1_1Impl();

    public static SOAPMessage createMessage(MimeHeaders headers, InputStream is) throws SOAPException, IOException {
        return msgFactory.createMessage(headers, is);
    }

    public static SOAPMessage createMessage(InputStream is) throws SOAPException, IOException {
        MimeHeaders m = new MimeHeaders();
        // Supplies the SOAP 1.1 content type for streams that arrive without HTTP headers.
        m.addHeader("Content-Type", "text/xml");
        return createMessage(m, is);
    }

    /**
     * Builds an empty message; SOAPOutputImpl starts each response from one.
     */
    static SOAPMessage createMessage() throws SOAPException {
        return msgFactory.createMessage();
    }

}
