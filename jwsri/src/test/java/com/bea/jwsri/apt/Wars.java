package com.bea.jwsri.apt;

import static org.junit.Assert.assertEquals;

import com.bea.jwsri.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

/**
 * Runs jwsc as its main does, into target/wars/<dir>; the wars are built once per test run.
 */
public class Wars {

    public static final String JWS = "src/test/jws/";

    /** The SAAJ API, which the handlers in the test JWS files use. */
    public static final String SAAJ = System.getProperty("JWSRI_HOME") + "/lib/jakarta.xml.soap-api.jar";

    private static final Map<String, File> wars = new HashMap<String, File>();

    static int jwsc(String dir, String... args) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList("-d", "target/wars/" + dir));
        all.addAll(Arrays.asList(args));
        FileUtil.deleteAll(new File("target/wars/" + dir));
        return Jwsc.run(new Project(), "jwsc", new Arguments(all.toArray(new String[all.size()])));
    }

    /** The war that jwsc made of args into target/wars/dir. */
    public static synchronized File war(String dir, String... args) throws Exception {
        if (!wars.containsKey(dir)) {
            assertEquals("jwsc exit code", 0, jwsc(dir, args));
            wars.put(dir, new File("target/wars/" + dir).listFiles((folder, name) -> name.endsWith(".war"))[0]);
        }
        return wars.get(dir);
    }

    public static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
