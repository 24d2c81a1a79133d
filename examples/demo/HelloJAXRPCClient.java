package demo;

import java.net.URL;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

/**
 * Calls the greet operation of the Hello service at the address given first and prints the reply:
 * java demo.HelloJAXRPCClient http://localhost:8080/ [name]
 */
public class HelloJAXRPCClient {
    public static void main(String[] args) throws Exception {
        SOAPMessage request = MessageFactory.newInstance().createMessage();
        SOAPElement greet = request.getSOAPBody().addChildElement("greetRequest", "d", "urn:demo");
        greet.addChildElement("name", "d").addTextNode(args.length > 1 ? args[1] : "world");
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        connection.call(request, new URL(args[0])).writeTo(System.out);
        System.out.println();
        connection.close();
    }
}
