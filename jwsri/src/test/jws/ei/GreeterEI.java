/*
 * Endpoint interface Greeter in urn:greeter; hello is published as sayHello, and length has no
 * @WebMethod.
 */
package ei;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService(name = "Greeter", targetNamespace = "urn:greeter")
public interface GreeterEI {
    @WebMethod(operationName = "sayHello")
    String hello(String name);

    int length(String text);
}
