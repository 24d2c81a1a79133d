package com.bea.jwsri.apt;

import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

/**
 * jwsc: runs apt with the JWS processor and, when it succeeds, packs the service into
 * "<-d dir>/<name>.war". Started from the command line (main) or as an Ant task with nested
 * filesets of JWS files and a classpath.
 */
public class Jwsc extends Task {

    private final List<FileSet> filesets = new ArrayList<FileSet>();
    private Path classpath = null;

    /**
     * Exits with apt's exit code; no argument or -help prints the usage text and exits with 1.
     */
    public static void main(String[] args) throws IOException {
        try {
            System.exit(run(new Project(), "jwsc", new Arguments(args)));
        } catch (UsageException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }

    public void addFileset(FileSet fileset) {
        filesets.add(fileset);
    }

    public void setClasspath(Path classpath) {
        this.classpath = classpath;
    }

    public void execute() throws BuildException {
        List<File> files = new ArrayList<File>();
        for (FileSet fileset : filesets) {
            DirectoryScanner scanner = fileset.getDirectoryScanner(getProject());
            for (String name : scanner.getIncludedFiles()) {
                files.add(new File(scanner.getBasedir(), name));
            }
        }
        try {
            Arguments arguments = new Arguments(files.toArray(new File[files.size()]),
                classpath == null ? "" : classpath.toString());
            if (run(getProject(), getTaskName(), arguments) != 0) {
                throw new BuildException("jwsc failed", getLocation());
            }
        } catch (UsageException e) {
            throw new BuildException(e.getMessage(), getLocation());
        } catch (IOException e) {
            throw new BuildException(e, getLocation());
        }
    }

    static int run(Project project, String taskName, Arguments arguments) throws IOException {
        int result = Apt.compile(project, taskName, arguments.getArgs());
        if (result == 0) {
            // apt ran in the project's folder, so -d is taken from there
            File war = war(project.resolveFile(arguments.getOutputDir()));
            System.out.println("jwsc: wrote " + war.getPath());
        }
        return result;
    }

    /**
     * Packs WEB-INF/web.xml, WEB-INF/classes (what apt put into dir) and WEB-INF/lib (the jars of
     * JWSRI_HOME/lib) as "<dir>/<name>.war", the name taken from dir's webService.ser.
     */
    static File war(File dir) throws IOException {
        WebServiceDeclaration webService;
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "webService.ser")));
        try {
            webService = (WebServiceDeclaration) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }

        File stage = Files.createTempDirectory("jwsc").toFile();
        File webInf = new File(stage, "WEB-INF");
        copyAll(dir, new File(webInf, "classes"), new FilenameFilter() {
            public boolean accept(File folder, String name) {
                return !name.endsWith(".war");
            }
        });
        File lib = new File(System.getProperty("JWSRI_HOME"), "lib");
        copyAll(lib, new File(webInf, "lib"), new FileUtil.ExtFilenameFilter(".jar"));
        OutputStream webXml = new FileOutputStream(new File(webInf, "web.xml"));
        try {
            FileUtil.copy(Jwsc.class.getResourceAsStream("web.xml"), webXml);
        } finally {
            webXml.close();
        }

        File war = new File(dir, webService.getName() + ".war");
        FileUtil.jar(war, stage);
        FileUtil.deleteAll(stage);
        return war;
    }

    private static void copyAll(File from, File to, FilenameFilter filter) throws IOException {
        for (File file : FileUtil.listAll(from, filter)) {
            File copy = new File(to, FileUtil.getRelativePath(file, from));
            copy.getParentFile().mkdirs();
            FileUtil.copy(file, copy);
        }
    }
}
