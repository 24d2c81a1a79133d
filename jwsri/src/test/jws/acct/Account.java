/*
 * Defines a JWS service for the runtime tests: a required header parameter, an INOUT header
 * holder, a declared checked exception, an undeclared runtime exception and a oneway method, all
 * behind the handler chain named stamps in handlers.xml.
 */
package acct;

import javax.jws.HandlerChain;
import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.rpc.holders.IntHolder;

@WebService(targetNamespace = "urn:acct")
@HandlerChain(file = "handlers.xml", name = "stamps")
public class Account {
    @WebMethod
    public int balance(@WebParam(name = "token", header = true, targetNamespace = "urn:hdr") String token,
                       @WebParam(name = "id") int id) throws NoSuchAccount {
        // A negative id raises the declared exception, which the tests expect as a fault with
        // detail.
        if (id < 0) {
            throw new NoSuchAccount(id, "no account " + id);
        }
        // For example, id 4 with token "abc" gives 40 + 3 = 43.
        return id * 10 + token.length();
    }

    @WebMethod
    public String count(@WebParam(name = "counter", header = true, mode = WebParam.Mode.INOUT) IntHolder counter) {
        // The incremented value goes back in the reply header.
        counter.value++;
        return "counted";
    }

    @WebMethod
    public String fail(String why) {
        throw new IllegalStateException(why);
    }

    @WebMethod
    @Oneway
    public void log(String message) {
        // A system property lets the test see from another thread that the oneway call ran.
        System.setProperty("acct.logged", message);
    }
}
