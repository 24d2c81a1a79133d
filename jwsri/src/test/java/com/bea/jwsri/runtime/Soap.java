package com.bea.jwsri.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPMessage;

/**
 * Sends SOAP 1.1 requests to a deployed service as the servlet does, and reads the replies.
 */
public class Soap {

    public static String envelope(String header, String body) {
        return "<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'>"
            + (header == null ? "" : "<e:Header>" + header + "</e:Header>") + "<e:Body>" + body + "</e:Body></e:Envelope>";
    }

    /** The reply as XML text, or null when there is none. */
    public static String call(Processor processor, String header, String body) throws Exception {
        SOAPMessage reply = processor.process(MessageFactory.createMessage(
            new ByteArrayInputStream(envelope(header, body).getBytes("UTF-8"))));
        if (reply == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        reply.writeTo(out);
        return out.toString("UTF-8");
    }
}
