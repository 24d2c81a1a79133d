/*
 * Stand-in for the parameters of the maker's Java source model (JAM): the source files to model
 * and the class path they are resolved against.
 */
package com.bea.util.jam;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JamServiceParams {

    final Set<File> sources = new LinkedHashSet<File>();
    final List<File> classpath = new ArrayList<File>();

    public void includeSourceFile(File file) {
        sources.add(file.getAbsoluteFile());
    }

    public void addClasspath(File file) {
        classpath.add(file);
    }
}
