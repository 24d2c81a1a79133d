/*
 * RPC-style calculator service in urn:calc behind two Stamp handlers, with stamp params A then B.
 * Through them, the request trail and the response headers show the order in which the handlers
 * run.
 */
package rpc;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.InitParam;
import javax.jws.soap.SOAPBinding;
import javax.jws.soap.SOAPMessageHandler;
import javax.jws.soap.SOAPMessageHandlers;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;
import java.util.concurrent.locks.LockSupport;

@WebService(targetNamespace = "urn:calc")
@SOAPBinding(style = SOAPBinding.Style.RPC)
@SOAPMessageHandlers({
    @SOAPMessageHandler(className = "stamp.Stamp", initParams = @InitParam(name = "stamp", value = "A")),
    @SOAPMessageHandler(className = "stamp.Stamp", initParams = @InitParam(name = "stamp", value = "B"))})
public class Calc {
    @WebMethod
    public int add(int a, int b) {
        // Wraps on overflow: 2147483647 + 1 gives -2147483648.
        return a + b;
    }

    @WebMethod
    public String twice(@WebParam(name = "x", mode = WebParam.Mode.INOUT) IntHolder x,
                        @WebParam(name = "y", mode = WebParam.Mode.OUT) StringHolder y) {
        // Zero or negative x returns at once.
        LockSupport.parkNanos(x.value * 1000000L); // takes x ms, so that calls overlap
        // Read before doubling: x = 3 leaves y as "was 3" and x as 6.
        y.value = "was " + x.value;
        x.value = x.value * 2;
        return "ok";
    }
}
