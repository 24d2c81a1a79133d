package demo;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * A document/literal bare service: the request is the parameter element itself, the response the
 * result element. It has no client test, so ForEachJWS skips it.
 */
@WebService(targetNamespace = "urn:echo")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public class Echo {

    @WebMethod
    @WebResult(name = "echoed")
    public String echo(@WebParam(name = "text") String text) {
        return text + text;
    }

    @WebMethod
    @WebResult(name = "squared")
    public int square(@WebParam(name = "number") int number) {
        return number * number;
    }
}
