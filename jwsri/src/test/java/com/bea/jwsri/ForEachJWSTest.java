package com.bea.jwsri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class ForEachJWSTest {

    /** Runs the target of the build file in the examples folder; returns what it echoed. */
    private static List<String> run(String file, String target) {
        final List<String> echoed = new ArrayList<String>();
        Project project = new Project();
        project.init();
        // set as Ant's Main sets them; surefire's "basedir" would override the build file's own
        File buildFile = new File(file).getAbsoluteFile();
        project.setUserProperty("ant.file", buildFile.getPath());
        project.setUserProperty("basedir", new File("../examples").getAbsolutePath());
        project.addBuildListener(new DefaultLogger() {
            public void messageLogged(BuildEvent event) {
                if (event.getTask() != null && "echo".equals(event.getTask().getTaskName())) {
                    echoed.add(event.getMessage());
                }
            }
        });
        ProjectHelper.configureProject(project, buildFile);
        project.executeTarget(target);
        return echoed;
    }

    /** The README's build file: only the JWS with a client test gets its target called. */
    @Test
    public void callsTheTargetOncePerJWSWithAClientTest() {
        List<String> echoed = run("../examples/build.xml", "foreach");
        assertEquals(echoed.toString(), 1, echoed.size());
        String line = echoed.get(0);
        assertTrue(line, line.startsWith("Hello: " + new File("../examples/demo/Hello.java").getAbsoluteFile().toPath().normalize()));
        assertTrue(line, line.contains("test demo.HelloJAXRPCClient (demo" + File.separator + "HelloJAXRPCClient.java)"));
        assertTrue(line, line.endsWith("features documentliteral,explicitcontext,useonewayoperations"));
    }

    /** A file of the path that the nested mapper does not map is left out. */
    @Test
    public void filesTheMapperDoesNotMapAreLeftOut() {
        List<String> echoed = run("src/test/ant/mapped.xml", "mapped");
        assertEquals(echoed.toString(), 1, echoed.size());
        assertTrue(echoed.get(0), echoed.get(0).startsWith("Hello: "));
    }
}
