/*
 * Deploys four wars built by jwsc into Container once, before any test, and keeps their processors
 * in static fields that every test shares. Each test sends a SOAP body, and optionally a header,
 * through Soap.call and checks the serialized reply text. The tests cover document/literal wrapped
 * and bare, rpc/literal with holders, headers, faults, oneway calls, handler chains, schema
 * validation and the WSDL check at deployment. The account replies depend on Account.balance,
 * which returns the id times ten plus the token's length.
 */
package com.bea.jwsri.runtime;

import static com.bea.jwsri.apt.Wars.JWS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.jwsri.apt.Wars;
import com.bea.jwsri.util.FileUtil;

import java.io.File;
import java.util.concurrent.FutureTask;

import javax.xml.soap.SOAPException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Wars that jwsc built, deployed with Container and called through Processor.process.
 */
public class ContainerTest {

    /**
     * The token "abc" has length 3, so balance(id) answers id * 10 + 3.
     */
    private static final String TOKEN = "<h:token xmlns:h='urn:hdr'>abc</h:token>";

    private static Processor hello;
    private static Processor echo;
    private static Processor calc;
    private static Processor account;

    private static Processor deploy(File war) throws Exception {
        return new Container(war.getPath()).getProcessor();
    }

    @BeforeClass
    public static void deploy() throws Exception {
        // Wars.war builds each folder once per run, so JWSServletTest and JwscTest reuse these
        // same wars.
        hello = deploy(Wars.war("hello", "../examples/demo/Hello.java"));
        echo = deploy(Wars.war("echo", "../examples/demo/Echo.java"));
        // The SAAJ jar is on jwsc's class path for the handler in Stamp.java.
        calc = deploy(Wars.war("calc", "-cp", Wars.SAAJ, JWS + "rpc/Calc.java", JWS + "stamp/Stamp.java"));
        account = deploy(Wars.war("account", "-cp", Wars.SAAJ, JWS + "acct/Account.java", JWS + "acct/NoSuchAccount.java", JWS + "stamp/Stamp.java"));
    }

    /**
     * Always sends TOKEN as the header, since balance requires it.
     */
    private static String balance(String id) throws Exception {
        return Soap.call(account, TOKEN, "<a:balanceRequest xmlns:a='urn:acct'><a:id>" + id + "</a:id></a:balanceRequest>");
    }

    @Test
    public void documentLiteralWrapped() throws Exception {
        String reply = Soap.call(hello, null, "<d:greetRequest xmlns:d='urn:demo'><d:name>Ann</d:name></d:greetRequest>");
        assertTrue(reply, reply.contains("<ns0:greetResponse xmlns:ns0=\"urn:demo\"><ns0:return>Hello, Ann!</ns0:return></ns0:greetResponse>"));
        // 2 + 40 gives 42.
        reply = Soap.call(hello, null, "<d:addRequest xmlns:d='urn:demo'><d:a>2</d:a><d:b>40</d:b></d:addRequest>");
        assertTrue(reply, reply.contains("<ns0:return>42</ns0:return>"));
    }

    @Test
    public void documentLiteralBare() throws Exception {
        // Bare style: the body element is the parameter itself; "ab" comes back as "abab", and 7
        // comes back squared as 49.
        assertTrue(Soap.call(echo, null, "<e:text xmlns:e='urn:echo'>ab</e:text>")
            .contains("<SOAP-ENV:Body><ns0:echoed xmlns:ns0=\"urn:echo\">abab</ns0:echoed></SOAP-ENV:Body>"));
        assertTrue(Soap.call(echo, null, "<e:number xmlns:e='urn:echo'>7</e:number>").contains(">49</ns0:squared>"));
    }

    /** rpc/literal parts are unqualified; an INOUT holder goes both ways and an OUT holder comes back. */
    @Test
    public void rpcLiteralWithHolders() throws Exception {
        // The rpc parts a and b are unprefixed elements inside the operation element.
        assertTrue(Soap.call(calc, null, "<c:add xmlns:c='urn:calc'><a>2</a><b>3</b></c:add>")
            .contains("<ns0:addResponse xmlns:ns0=\"urn:calc\"><return>5</return></ns0:addResponse>"));
        // With x = 21 the INOUT holder returns 42, the OUT holder returns "was 21", and the return
        // value is "ok".
        assertTrue(Soap.call(calc, null, "<c:twice xmlns:c='urn:calc'><x>21</x></c:twice>")
            .contains("<return>ok</return><x>42</x><y>was 21</y>"));
    }

    /** A call that overlaps another of the same operation gets its own holders back. */
    @Test
    public void overlappingCallsKeepTheirHolders() throws Exception {
        // The slow call runs on another thread; the 200 ms sleep gives it time to start before the
        // second call.
        FutureTask<String> slow = new FutureTask<String>(() -> Soap.call(calc, null, "<c:twice xmlns:c='urn:calc'><x>600</x></c:twice>"));
        new Thread(slow).start();
        Thread.sleep(200);
        assertTrue(Soap.call(calc, null, "<c:twice xmlns:c='urn:calc'><x>1</x></c:twice>").contains("<x>2</x><y>was 1</y>"));
        String reply = slow.get();
        // The first call must get its own values, 1200 and "was 600", not those of the call that
        // overlapped it.
        assertTrue(reply, reply.contains("<x>1200</x><y>was 600</y>"));
    }

    @Test
    public void headerParameterAndInoutHeaderHolder() throws Exception {
        // 4 * 10 + 3 = 43.
        assertTrue(balance("4").contains("<ns0:return>43</ns0:return>"));
        // The INOUT header holder arrives as 7, is incremented by count, and comes back in the
        // reply header as 8.
        String reply = Soap.call(account, "<a:counter xmlns:a='urn:acct'>7</a:counter>", "<a:countRequest xmlns:a='urn:acct'/>");
        assertTrue(reply, reply.contains("<SOAP-ENV:Header><ns0:counter xmlns:ns0=\"urn:acct\">8</ns0:counter>"));
        // An empty header string still sends a Header element, but without the required token.
        reply = Soap.call(account, "", "<a:balanceRequest xmlns:a='urn:acct'><a:id>4</a:id></a:balanceRequest>");
        assertTrue(reply, reply.contains("required element: {urn:hdr}token not found in header."));
    }

    /** A declared exception is a fault with the exception in its detail; another is a plain fault. */
    @Test
    public void faults() throws Exception {
        // A negative id makes balance throw NoSuchAccount, whose id appears in the fault detail.
        assertTrue(balance("-4").contains("<faultstring>no account -4</faultstring><detail>"
            + "<ns0:NoSuchAccount xmlns:ns0=\"urn:acct\"><ns0:id>-4</ns0:id></ns0:NoSuchAccount></detail>"));
        String reply = Soap.call(account, null, "<a:failRequest xmlns:a='urn:acct'><a:why>boom</a:why></a:failRequest>");
        // An undeclared exception becomes a fault whose faultstring is the exception's class and
        // message.
        assertTrue(reply, reply.contains("<faultstring>java.lang.IllegalStateException: boom</faultstring></SOAP-ENV:Fault>"));
        try {
            // An unknown body element does not produce a fault reply: process throws SOAPException
            // instead.
            Soap.call(account, null, "<a:nothing xmlns:a='urn:acct'/>");
            fail();
        } catch (SOAPException e) {
            assertEquals("unknown operation: {urn:acct}nothing", e.getMessage());
        }
    }

    @Test
    public void onewayCallHasNoReplyAndRuns() throws Exception {
        // The reply is null, and the test polls up to 100 times 50 ms, about five seconds, until
        // log has set the property.
        assertNull(Soap.call(account, null, "<a:logRequest xmlns:a='urn:acct'><a:message>hi</a:message></a:logRequest>"));
        for (int i = 0; i < 100 && System.getProperty("acct.logged") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("hi", System.getProperty("acct.logged"));
    }

    /** Requests pass the handlers in order, responses in reverse, from either annotation. */
    @Test
    public void handlerChains() throws Exception {
        // The two stamp header entries show the order in which the chain named in Account's
        // annotation ran the handlers on the request and on the response.
        String reply = balance("1");
        assertTrue(reply, reply.contains("<SOAP-ENV:Header><s:stamp xmlns:s=\"urn:stamp\">second after first second</s:stamp>"
            + "<s:stamp xmlns:s=\"urn:stamp\">first after first second</s:stamp></SOAP-ENV:Header>"));
        reply = Soap.call(calc, null, "<c:add xmlns:c='urn:calc'><a>2</a><b>3</b></c:add>");
        // Calc's chain of A and B shows the same order from the other annotation.
        assertTrue(reply, reply.contains(">B after A B</s:stamp><s:stamp xmlns:s=\"urn:stamp\">A after A B<"));
    }

    @Test
    public void invalidInputFaultsOnlyWithValidation() throws Exception {
        // Validation is on by default, so "x" fails as an int.
        String reply = balance("x");
        assertTrue(reply, reply.contains("XML validation failed: [Invalid {http://www.w3.org/2001/XMLSchema}int value 'x' in element {urn:acct}id]"));
        // With validation off the call goes through; a reply of 3 means the id reached balance as
        // 0 (0 * 10 + 3).
        System.setProperty("jws.xml.validation", "false");
        try {
            assertTrue(balance("x").contains("<ns0:return>3</ns0:return>"));
        } finally {
            // Cleared in finally so later tests run with validation on.
            System.clearProperty("jws.xml.validation");
        }
    }

    /** The deployed WSDL must describe the declaration: here its service has another name. */
    @Test
    public void wsdlNotMatchingTheDeclarationIsRefused() throws Exception {
        File war = new File("target/wars/Misnamed.war");
        FileUtil.copy(Wars.war("misnamed", JWS + "wl/Misnamed.java"), war);
        try {
            deploy(war);
            fail();
        } catch (JWSException e) {
            // Deployment must fail with this exact message when the WSDL's service name does not
            // match.
            assertEquals("WSDL validation: service {urn:quote}OtherService is null", e.getMessage());
        }
    }
}
