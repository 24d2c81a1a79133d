/*
 * Runs the account war in an embedded Jetty server on a free port and calls it over real HTTP. A
 * GET with ?WSDL must return the WSDL with its soap:address set to the URL the service is reached
 * at. A POSTed envelope must return the same balance as through Container, and a oneway call must
 * answer 204. The server is stopped in finally so a failed check cannot leave it running.
 */
package com.bea.jwsri.runtime;

import static com.bea.jwsri.apt.Wars.JWS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bea.jwsri.apt.Wars;
import com.bea.jwsri.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * A war that jwsc built, deployed in Jetty and called over HTTP.
 */
public class JWSServletTest {

    /**
     * With no envelope the connection stays a plain GET; setDoOutput switches it to POST and
     * writes the UTF-8 body.
     */
    private static HttpURLConnection open(String url, String envelope) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (envelope != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.getOutputStream().write(envelope.getBytes("UTF-8"));
        }
        return connection;
    }

    /**
     * getInputStream throws for error status codes, so a fault status fails the test here.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtil.copy(connection.getInputStream(), out);
        return out.toString("UTF-8");
    }

    @Test
    public void servesTheWsdlAndSoapCalls() throws Exception {
        // Port 0 lets the system choose a free port; getURI reports the real one after start.
        Server server = new Server(0);
        WebAppContext webapp = new WebAppContext();
        webapp.setWar(Wars.war("account", "-cp", Wars.SAAJ, JWS + "acct/Account.java", JWS + "acct/NoSuchAccount.java",
            JWS + "stamp/Stamp.java").getPath());
        webapp.setContextPath("/account");
        server.setHandler(webapp);
        server.start();
        try {
            String url = "http://localhost:" + server.getURI().getPort() + "/account/service";
            String wsdl = read(open(url + "?WSDL", null));
            assertTrue(wsdl, wsdl.contains("<soap:address location=\"" + url + "\"/>"));

            String reply = read(open(url, Soap.envelope("<h:token xmlns:h='urn:hdr'>abc</h:token>",
                "<a:balanceRequest xmlns:a='urn:acct'><a:id>4</a:id></a:balanceRequest>")));
            assertTrue(reply, reply.contains("<ns0:return>43</ns0:return>"));

            HttpURLConnection oneway = open(url, Soap.envelope(null,
                "<a:logRequest xmlns:a='urn:acct'><a:message>by http</a:message></a:logRequest>"));
            // Reading the status code alone is enough, since a oneway call has no body.
            assertEquals(204, oneway.getResponseCode());
        } finally {
            server.stop();
        }
    }
}
