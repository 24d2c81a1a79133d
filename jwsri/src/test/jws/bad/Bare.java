/*
 * Combines bare parameter style with encoded use, and gives one bare method two parameters, so
 * jwsc must report errors for this class.
 */
package bad;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE, use = SOAPBinding.Use.ENCODED)
public class Bare {
    @WebMethod public String two(@WebParam(name = "a") String a, @WebParam(name = "b") String b) { return a; }
    @WebMethod public String one(@WebParam(name = "a") String a) { return a; }
}
