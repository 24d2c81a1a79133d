/*
 * Builds and normalizes the command line handed to apt. Arguments come either from source files
 * plus a class path, which become "-Adebug -cp <classpath> <files>", or from a raw array. parse
 * fills in defaults by prepending flag-value pairs, so the pairs added later end up first. Values
 * are read by scanning for the first matching flag that has a following element.
 */
package com.bea.jwsri.apt;

import java.io.File;
import java.net.URISyntaxException;
import java.util.logging.Logger;

class Arguments {

    private static final String factory = JWSProcessorFactory.class.getName();
    private static final Logger logger = Logger.getLogger("jwsc");

    private String[] args = null;

    Arguments(File files[], String classpath) throws UsageException {
        this(init(files, classpath));
    }

    private static String[] init(File[] files, String classpath) throws UsageException {
        // An empty or missing file list raises the usage error; each file is passed by absolute
        // path after the three fixed leading entries.
        if (files == null || files.length == 0) throw new UsageException();
        String args[] = new String[3 + files.length];
        args[0] = "-Adebug";
        args[1] = "-cp";
        args[2] = classpath;
        for (int i = 0; i < files.length; i++) {
            args[3 + i] = files[i].getAbsolutePath();
        }
        return args;
    }

    Arguments(String[] args) throws UsageException {
        this.args = args;
        // No arguments, or "-help" alone, means usage is shown instead of running.
        if (args.length == 0 || (args.length == 1 && args[0].equals("-help"))) throw new UsageException();
        try {parse();}catch (URISyntaxException urie) {throw new IllegalArgumentException(urie.getMessage());}
    }

    /**
     * Example: args {"Foo.java"} with no flags become -s X -factory F -cp P -d X Foo.java. Here X
     * is the default output folder, F the factory class name and P the two dependent jars. -s
     * copies the value of -d, so -d must be settled before it.
     */
    void parse() throws URISyntaxException {
        // Must run first so an incoming "-classpath" is found by the -cp lookup below.
        normalizeCP();

        // if no destination is set, default to relative folder
        if (getArg("-d") == null) prepend("-d", "." + File.separator + "jwsri_output");

        // append the dependent jars to the classpath
        addToArgs("-cp", dependents());

        // set the processor factory of our own
        if (getArg("-factory") == null) prepend("-factory", factory);

        // if no -s is set, use the defined destination for gen sources
        if (getArg("-s") == null) prepend("-s", getOutputDir());

        logArgs();
    }

    private String dependents() {
        String home = System.getProperty("JWSRI_HOME");
        // The value starts with a path separator so it can be appended to an existing class path;
        // both jars are taken from the lib folder under the JWSRI_HOME system property.
        return File.pathSeparator + getJarPath(home, "jsr181.jar") + File.pathSeparator + getJarPath(home, "jaxrpc-api.jar");
    }

    private String getJarPath(String home, String jar) {
        return home + File.separator + "lib" + File.separator + jar;
    }

    private void addToArgs(String arg, String toAdd) {
        int loc = -1;
        String argValue = null;
        // Stops at the first occurrence that has a following value. A trailing flag with no value
        // is ignored, and if no match is found the flag is prepended with just toAdd.
        for (int i = 0; argValue == null && i < args.length; i++) {
            if (args[i].equals(arg) && i+1<args.length) {
                loc = i+1;
                argValue = args[i+1];
            }
        }
        if (argValue == null) {
            argValue = "";
        }
        String newValue = argValue + toAdd;
        if (loc > 0) {
            args[loc] = newValue;
        }
        else {
            prepend(arg, newValue);
        }
    }

    private void prepend(String arg, String newValue)
    {
        // Puts the pair in front of all existing entries, so pairs prepended later come before
        // earlier ones.
        String newArgs[] = new String[args.length + 2];
        newArgs[0] = arg;
        newArgs[1] = newValue;
        System.arraycopy(args, 0, newArgs, 2, args.length);
        args = newArgs;
    }

    /**
     filter CP arg to Apt canonical form
     */
    private void normalizeCP() {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-classpath")) {
                args[i] = "-cp";
            }
        }
    }

    String getOutputDir() {
        return getArg("-d");
    }

    String getSourceDir() {
        return getArg("-sourcepath");
    }

    boolean isDebug() {
        // True only if "-Adebug" is followed by another element, since getArg needs a value; the
        // file-list constructor always puts "-cp" after it.
        return getArg("-Adebug") != null;
    }

    String getTylarClasspath() {
        String cp = getArg("-cp");
        // After parse, -cp is always present, and the output folder is appended after its value.
        cp += File.pathSeparator + getOutputDir();
        return cp;
    }

    String getArg(String argName) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(argName) && i+1 < args.length) {
                return args[i+1];
            }
        }
        return null;
    }

    String[] getArgs() {
        // Returns the internal array itself, so changes made by a caller alter these arguments.
        return args;
    }

    private void logArgs() {
        StringBuffer sb = new StringBuffer("jwsc args: ");
        for (int i=0; i < args.length; i++) {
            String arg = args[i];
            sb.append(arg + ' ');
        }
        // Logs the final argument list at INFO on the "jwsc" logger.
        logger.info(sb.toString());
    }

}
