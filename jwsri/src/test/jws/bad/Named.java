/*
 * Interface naming itself as endpointInterface, with service name NotHere; declares only hello.
 */
package bad;

import javax.jws.WebService;

@WebService(serviceName = "NotHere", endpointInterface = "bad.Named")
public interface Named {
    String hello();
}
