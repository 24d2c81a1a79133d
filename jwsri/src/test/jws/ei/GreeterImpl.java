/*
 * Implements GreeterEI as service GreeterService; hello(null) yields "Hello null", while
 * length(null) throws NullPointerException.
 */
package ei;

import javax.jws.WebService;

@WebService(endpointInterface = "ei.GreeterEI", serviceName = "GreeterService")
public class GreeterImpl implements GreeterEI {
    public String hello(String name) { return "Hello " + name; }

    public int length(String text) { return text.length(); }
}
