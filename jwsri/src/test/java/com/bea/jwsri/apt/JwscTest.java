/*
 * Checks the jwsc tool end to end: the command line and the Ant task must produce wars holding the
 * WSDL, web.xml, compiled and generated classes and the runtime jars. It also checks argument
 * parsing, the usage message, and apt's defaults. Some wars are then deployed in Container and
 * called through Soap.call to show that endpoint interfaces and wsdlLocation are honoured. Wars
 * come from Wars.war, which builds each output folder only once per run, so other test classes
 * reuse them. The last test runs jwsc on the bad folder and reads apt_error.txt for each expected
 * error code.
 */
package com.bea.jwsri.apt;

import static com.bea.jwsri.apt.Wars.JWS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.jwsri.runtime.Container;
import com.bea.jwsri.runtime.Soap;
import com.bea.jwsri.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.util.zip.ZipFile;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Test;

public class JwscTest {

    /**
     * Reads one zip entry fully into memory and decodes it as UTF-8.
     */
    private static String read(ZipFile zip, String entry) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtil.copy(zip.getInputStream(zip.getEntry(entry)), out);
        return out.toString("UTF-8");
    }

    /** The README's example on the command line: a war that runs on its own in a container. */
    @Test
    public void commandLineTurnsTheExampleIntoAWar() throws Exception {
        // try-with-resources closes the zip even when an assertion fails.
        try (ZipFile war = new ZipFile(Wars.war("hello", "../examples/demo/Hello.java"))) {
            String wsdl = read(war, "WEB-INF/classes/Hello.wsdl");
            // Both operations of Hello.java must appear in the generated WSDL.
            assertTrue(wsdl, wsdl.contains("<wsdl:operation name=\"greet\">") && wsdl.contains("<wsdl:operation name=\"add\">"));
            assertTrue(read(war, "WEB-INF/web.xml").contains("com.bea.jwsri.runtime.JWSServlet"));
            // The serialized model, the service class, the generated request wrapper for add, and
            // the two runtime jars must all be packed.
            for (String entry : new String[]{"WEB-INF/classes/webService.ser", "WEB-INF/classes/demo/Hello.class",
                                             "WEB-INF/classes/demo/addRequest.class", "WEB-INF/lib/jwsri.jar", "WEB-INF/lib/jsr181.jar"}) {
                assertNotNull(entry, war.getEntry(entry));
            }
        }
    }

    @Test
    public void noArgumentOrHelpGivesTheUsage() {
        // Both no arguments and -help must raise UsageException whose message starts with the
        // usage line.
        for (String[] args : new String[][]{{}, {"-help"}}) {
            try {
                new Arguments(args);
                fail();
            } catch (UsageException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Usage: jwsc"));
            }
        }
    }

    /** Defaults are prepended and -classpath is apt's -cp, to which the jsr181 and jax-rpc jars are added. */
    @Test
    public void argumentsGetAptsDefaults() throws Exception {
        // The jars added to the class path are looked up in the lib folder under the JWSRI_HOME
        // system property.
        String home = System.getProperty("JWSRI_HOME") + File.separator + "lib" + File.separator;
        String out = "." + File.separator + "jwsri_output";
        Arguments arguments = new Arguments(new String[]{"-classpath", "x.jar", "A.java"});
        // Expected order: -s, -factory and -d first, then -cp with the user's path followed by
        // jsr181.jar and jaxrpc-api.jar, then the sources; both -s and -d default to
        // ./jwsri_output.
        assertArrayEquals(new String[]{"-s", out, "-factory", JWSProcessorFactory.class.getName(), "-d", out,
                "-cp", "x.jar" + File.pathSeparator + home + "jsr181.jar" + File.pathSeparator + home + "jaxrpc-api.jar", "A.java"},
            arguments.getArgs());
        assertEquals(out, arguments.getOutputDir());
    }

    @Test
    public void antTaskBuildsItsFileset() throws Exception {
        Project project = new Project();
        // init loads Ant's built-in definitions, as Ant does before running a task.
        project.init();
        Jwsc jwsc = new Jwsc();
        jwsc.setProject(project);
        jwsc.setTaskName("jwsc");
        FileSet fileset = new FileSet();
        fileset.setDir(new File("../examples/demo"));
        fileset.setIncludes("Echo.java");
        jwsc.addFileset(fileset);
        // Deleting the output first keeps a war from an earlier run from passing the check.
        FileUtil.deleteAll(new File("jwsri_output"));
        jwsc.execute();
        // The war is named after the JWS file it was made from.
        assertTrue(new File("jwsri_output/Echo.war").isFile());
    }

    /** With endpointInterface the operations come from the interface and run on the class. */
    @Test
    public void endpointInterfaceAndImplementationBuild() throws Exception {
        File war = Wars.war("greeter", JWS + "ei/GreeterEI.java", JWS + "ei/GreeterImpl.java");
        // No SOAP header is sent; the reply must show that the call ran on the implementation
        // class.
        String reply = Soap.call(new Container(war.getPath()).getProcessor(), null,
            "<g:sayHelloRequest xmlns:g='urn:greeter'><g:name>Bo</g:name></g:sayHelloRequest>");
        assertTrue(reply, reply.contains("sayHelloResponse") && reply.contains(">Hello Bo<"));
    }

    /** The given WSDL is the one packed, and its element names are the ones served. */
    @Test
    public void wsdlLocationIsMergedPackedAndServed() throws Exception {
        File war = Wars.war("quote", JWS + "wl/Quote.java");
        try (ZipFile zip = new ZipFile(war)) {
            // The WSDL in the war must be the same text as the one the JWS names.
            assertEquals(Wars.read(new File(JWS + "wl/Quote.wsdl")), read(zip, "WEB-INF/classes/Quote.wsdl"));
        }
        // The request uses the element name GetPrice from the given WSDL.
        String reply = Soap.call(new Container(war.getPath()).getProcessor(), null,
            "<q:GetPrice xmlns:q='urn:quote'><q:symbol>ABC</q:symbol></q:GetPrice>");
        assertTrue(reply, reply.contains("GetPriceResult") && reply.contains(">300<"));
    }

    /** Each broken rule of the JWS files in bad/ is reported with its code; no war is made. */
    @Test
    public void brokenRulesAreReportedByCodeAndMakeNoWar() throws Exception {
        File[] files = new File(JWS + "bad").listFiles();
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        // jwsc returns 1 when any rule is broken.
        assertEquals(1, Wars.jwsc("bad", paths));
        String errors = Wars.read(new File("apt_error.txt"));
        // Every listed code must appear as an error.
        for (int code : new int[]{102, 103, 106, 109, 110, 111, 112, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 130}) {
            assertTrue(code + " in " + errors, errors.contains("error: [jwsc " + code + "]"));
        }
        // Code 126 is only a warning.
        assertTrue(errors.contains("warning: [jwsc 126] the targetNamespace of javax.jws.WebParam is ignored"));
        // The report gives file and line of the offending method.
        assertTrue(errors.contains("Rules.java:16: error: [jwsc 114] a @Oneway method must return void"));
        // No war may be left in the bad output folder.
        assertEquals(0, new File("target/wars/bad").listFiles((FileFilter) file -> file.getName().endsWith(".war")).length);
    }
}
