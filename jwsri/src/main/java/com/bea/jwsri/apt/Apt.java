/*
 * Runs the annotation processing tool's main class in a forked JVM through an Ant Java task,
 * passing the given arguments and this JVM's class path. The child's standard output and error go
 * to two files with relative names. When the exit code is non-zero, the error file is read back
 * and echoed to standard output, with apt's usage text swapped for this tool's usage message and
 * "apt:" prefixes renamed.
 */
package com.bea.jwsri.apt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.Path;

class Apt {
    private final static String ERROR_FILE = "apt_error.txt";
    private final static String OUTPUT_FILE = "apt_output.txt";


    static int compile(Project project, String taskName, String args[])
    {
        // executeJava alone skips checkConfiguration, which sets up the output and error files.
        Java javaTask = new Java() {
            public int executeJava() {
                checkConfiguration();
                return super.executeJava();
            }
        };
        javaTask.setTaskName(taskName);
        javaTask.setProject(project);
        javaTask.setSpawn(false);
        // The process is forked and waited for, not spawned, so its exit code can be returned to
        // the caller.
        javaTask.setFork(true);
        javaTask.setLogError(true);

        javaTask.setError(new File(ERROR_FILE));
        javaTask.setOutput(new File(OUTPUT_FILE));

        javaTask.setClassname("com.sun.tools.apt.Main");

        // The child gets the same class path as this JVM, so classes visible here, such as the
        // processor factory, are visible to apt too.
        Path cp = new Path(project, System.getProperty("java.class.path"));
        javaTask.setClasspath(cp);
        // XmlUtil makes the JDK's internal DOM parser, which the JDK exports only on request.
        javaTask.createJvmarg().setValue("--add-exports=java.xml/com.sun.org.apache.xerces.internal.jaxp=ALL-UNNAMED");
        for (String s : args) {
            Commandline.Argument arg = javaTask.createArg();
            arg.setValue(s);
        }
        int result = javaTask.executeJava();
        // Errors are echoed only on failure; a zero exit leaves the error file unread.
        if (result != 0) dumpError();
        return result;
    }

    private static void dumpError() {
	    BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(ERROR_FILE));
            String line = null;
            // inUsage is true from the first "Usage:" line until a line starting "See javac";
            // lines in between, including that closing line, are not printed.
            boolean inUsage = false;
            while ((line = reader.readLine()) != null) {

                // hack to fixup apt usage output with jwsri usage
                if (!inUsage) {
                    if (line.startsWith("Usage:")) {
                        inUsage = true;
                        // The whole apt usage header line is replaced by this tool's usage
                        // message, which is printed once.
                        line = UsageException.usage;
                    }
                    // fix apt references to jwsc
                    else if (line.startsWith("apt:")) {
                        line = line.replace("apt:", "jwsc:");
                    }
                    System.out.println(line);
                }

                // hack to skip underlying javac usage output
                if (line.startsWith("See javac")) {
                    inUsage = false;
                }

            }
        }
        catch (Exception e) {
            // Any read failure is reported on standard error with its stack trace and does not
            // change compile's result.
            System.err.println("SERIOUS ERROR running APT!");
            e.printStackTrace();
        } finally {
			if (reader != null) { try { reader.close(); } catch (IOException ioe) { /* ignore */ } }
        }
    }

}
