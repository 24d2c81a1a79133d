/*
 * Service class combining a handlers.xml chain with an inline Stamp handler. Its one-way methods
 * return an int, declare throws Exception or take an INOUT IntHolder. Among the rest, hidden is
 * package-private, again reuses the operation name ping, spaced puts its parameter in urn:other,
 * and finalize is protected.
 */
package bad;

import javax.jws.HandlerChain;
import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPMessageHandler;
import javax.jws.soap.SOAPMessageHandlers;
import javax.xml.rpc.holders.IntHolder;

@WebService
@HandlerChain(file = "handlers.xml", name = "chain")
@SOAPMessageHandlers(@SOAPMessageHandler(className = "stamp.Stamp"))
public class Rules {
    @WebMethod @Oneway public int ping() { return 1; }
    @WebMethod @Oneway public void fire() throws Exception { }
    @WebMethod @Oneway public void drop(@WebParam(name = "h", mode = WebParam.Mode.INOUT) IntHolder h) { }
    @WebMethod public void pong() { }
    @WebMethod public String risky() throws IllegalStateException { return null; }
    @WebMethod String hidden() { return null; }
    @WebMethod(operationName = "ping") public String again() { return null; }
    @WebMethod public String spaced(@WebParam(name = "s", targetNamespace = "urn:other") String s) { return s; }
    protected void finalize() { }
}
