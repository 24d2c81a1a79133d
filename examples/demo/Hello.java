package demo;

import javax.jws.WebMethod;
import javax.jws.WebService;

/**
 * A document/literal wrapped service with two operations.
 */
@WebService(targetNamespace = "urn:demo")
public class Hello {

    @WebMethod
    public String greet(String name) {
        return "Hello, " + name + "!";
    }

    @WebMethod
    public int add(int a, int b) {
        return a + b;
    }
}
