/*
 * Implements Named, named as its endpointInterface; hello returns null.
 */
package bad;

import javax.jws.WebService;

@WebService(endpointInterface = "bad.Named")
public class Impl implements Named {
    public String hello() { return null; }
}
