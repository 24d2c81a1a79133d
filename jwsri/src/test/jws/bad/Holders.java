/*
 * RPC-style service whose three operations each take an OUT parameter of a different type: a
 * Holder whose only field is other, a plain int, and BadHolder.
 */
package bad;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class Holders {
    @WebMethod public String none(@WebParam(name = "z", mode = WebParam.Mode.OUT) NoValueHolder z) { return null; }
    @WebMethod public String out(@WebParam(name = "x", mode = WebParam.Mode.OUT) int x) { return null; }
    @WebMethod public String bean(@WebParam(name = "y", mode = WebParam.Mode.OUT) BadHolder y) { return null; }
}
