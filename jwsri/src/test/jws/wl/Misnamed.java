package wl;

import javax.jws.WebMethod;
import javax.jws.WebService;

/** Uses Quote.wsdl, whose service is QuoteService, under another service name. */
@WebService(name = "Quote", targetNamespace = "urn:quote", serviceName = "OtherService", wsdlLocation = "Quote.wsdl")
public class Misnamed {
    @WebMethod
    public int price(String symbol) {
        return 0;
    }
}
