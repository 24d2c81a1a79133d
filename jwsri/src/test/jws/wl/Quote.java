/*
 * Service bound to Quote.wsdl in urn:quote; price is 100 per character, so "abc" gives 300.
 */
package wl;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService(targetNamespace = "urn:quote", wsdlLocation = "Quote.wsdl")
public class Quote {
    @WebMethod
    public int price(String symbol) { return symbol.length() * 100; }
}
