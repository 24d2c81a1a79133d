/*
 * Service in urn:quote pointing at ../wl/Quote.wsdl, with one operation, cost, which returns 0.
 */
package bad;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService(targetNamespace = "urn:quote", wsdlLocation = "../wl/Quote.wsdl")
public class Unmerged {
    @WebMethod public int cost(String symbol) { return 0; }
}
