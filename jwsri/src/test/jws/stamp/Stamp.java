package stamp;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * Notes its init-param "stamp" in the request's "trail" property, and adds a header
 * <s:stamp>stamp after trail</s:stamp> to the response, so the order of both passes shows.
 */
public class Stamp extends GenericHandler {
    private String stamp;

    public void init(HandlerInfo info) {
        stamp = (String) info.getHandlerConfig().get("stamp");
    }

    public QName[] getHeaders() {
        return new QName[0];
    }

    public boolean handleRequest(MessageContext context) {
        Object trail = context.getProperty("trail");
        context.setProperty("trail", trail == null ? stamp : trail + " " + stamp);
        return true;
    }

    public boolean handleResponse(MessageContext context) {
        try {
            ((SOAPMessageContext) context).getMessage().getSOAPHeader()
                .addChildElement("stamp", "s", "urn:stamp").addTextNode(stamp + " after " + context.getProperty("trail"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }
}
