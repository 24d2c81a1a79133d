/*
 * Stand-in for the maker's Java source model (JAM). The classes are modelled by the JDK's
 * compiler (com.sun.source.util.JavacTask), from Java sources that need not be compiled yet and
 * from the class path, with their members in source order and their doc comments. Errors in the
 * sources are ignored: what resolves is modelled, the rest is unresolved.
 */
package com.bea.util.jam;

import com.sun.source.util.JavacTask;

import java.io.IOException;
import java.util.Collections;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

public class JamService {

    private final JamClassLoader classLoader;

    JamService(JamServiceParams params) throws IOException {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager files = javac.getStandardFileManager(null, null, null);
        files.setLocation(StandardLocation.CLASS_PATH, params.classpath);
        JavacTask task = (JavacTask) javac.getTask(null, files, diagnostic -> { },
            Collections.singletonList("-proc:none"), null, files.getJavaFileObjectsFromFiles(params.sources));
        task.analyze();
        classLoader = new JamClassLoader(task.getElements());
    }

    public JamClassLoader getClassLoader() {
        return classLoader;
    }
}
