/*
 * Runs one deployed web service. The constructor deserializes its declaration from the class
 * loader and builds a JWS from it; `process` then passes each SOAP request to `JWS.invoke`. When
 * jws.debug is true, the request and any reply are logged as XML. The jws field is set once, and a
 * failed constructor leaves no usable instance.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.WebServiceDeclaration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.logging.Logger;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class Processor {

    /**
     * Assigned only in the constructor and read by every other method.
     */
    private JWS jws = null;
    private String version = "1.0";
    /**
     * Also used by SOAPInputImpl and SOAPOutputImpl to log binding errors.
     */
    public static final Logger logger = Logger.getLogger("Processor");

    public Processor(ClassLoader classLoader) throws JWSException {
        super();
        try {
            logger.info("Processor init - ClassLoader = " + classLoader.getClass().getName());
            WebServiceDeclaration webService = loadWebService(classLoader);
            jws = new JWS(webService, classLoader);

            logger.info("Created processor for " + jws.getWebService().getName() + " SUCCESSFULLY!");
        } catch (JWSException je) {
            // A JWSException is rethrown as is so it is not wrapped twice; any other Throwable,
            // such as a class or I/O error, becomes a JWSException.
            throw je;
        } catch (Throwable t) {
            throw new JWSException(t);
        }
    }

    /**
     * Expects the resource "webService.ser" to hold a single Java-serialized
     * WebServiceDeclaration. The stream is closed in `finally` whether `readObject` succeeds or
     * throws.
     */
    private WebServiceDeclaration loadWebService(ClassLoader classloader) throws IOException, ClassNotFoundException {
        WebServiceDeclaration webService;
        InputStream is = null;
        try {
            is = classloader.getResourceAsStream("webService.ser");
            ObjectInputStream ois = new ObjectInputStream(is);
            webService = (WebServiceDeclaration) ois.readObject();
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return webService;
    }

    public Definition getWSDL() throws JWSException {
        try {
            return jws.getDefinition();
        } catch (WSDLException e) {
            throw new JWSException(e);
        }
    }

    public SOAPMessage process(SOAPMessage soapMessage) throws JWSException, SOAPException {
        // Logged before invoking, so the request is recorded even when `invoke` throws.
        write("input", soapMessage);
        SOAPMessage reply = jws.invoke(soapMessage);
        if (reply != null) {
            write("output", reply);
        }
        return reply;
    }

    private void write(String msg, SOAPMessage soapMessage) throws SOAPException, JWSException {
        try {
            // The property is read on every call, so debug logging can be switched on while
            // running. A full copy of the message is built only when it is on.
            if (RuntimeProperties.getInstance().isDebug()) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                soapMessage.writeTo(os);
                Processor.logger.info(msg + ":\n " + new String(os.toByteArray()));
            }
        } catch (SOAPException se) {
            throw se;
        } catch (IOException ie) {
            throw new JWSException(ie);
        }
    }

    public String getVersion() {
        return version;
    }

    public JWS getJws() {
        return jws;
    }
}
