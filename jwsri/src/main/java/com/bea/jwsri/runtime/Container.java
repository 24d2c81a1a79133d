package com.bea.jwsri.runtime;

import com.bea.jwsri.util.FileUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Container is equivalent of a servlet container. This class is used to deploy a war file
 * declaring a web service and creates the Web Service.
 * <br/>
 * The web application is a war file that contains web service artifacts along with support classes that come with the file.
 * <br/>
 * To run, 
 * <code>
 *      Container container = new Container(fileName);
 * </code>
 * <br/>
 * It does not provide any sort of security and only provides basic functionalities.
 */
public final class Container {

    public static final Logger logger = Logger.getLogger("Container");

    /**
     * Processors take soap request, process them and return soap response.
     */
    private Processor processor = null;

    /**
     * Takes a war file and deploys it.
     *
     * @param fileName the war file that declares the service.
     * @throws JWSException of any problem
     */
    public Container(String fileName) throws JWSException {
        logger.info("Deploying "+fileName+".");

        File warFile = new File(fileName);

        if (warFile.exists()) {
            try {
                //begin: create the class loader
                File warDir = new File(System.getProperty("java.io.tmpdir"), warFile.getName());
                // The war is unpacked into a temp directory named after the war file. Any earlier
                // extraction there is removed first, so files from a previous deploy cannot reach
                // the class path.
                FileUtil.deleteAll(warDir);
                FileUtil.unzip(warFile, warDir);

                File libDir = new File(warDir + File.separator + "WEB-INF", "lib");
                // listFiles returns null when WEB-INF/lib is missing, and the loop's null check
                // treats that as no jars.
                File[] files = libDir.listFiles(new FileUtil.ExtFilenameFilter("jar"));

                File classDir = new File(warDir + File.separator + "WEB-INF", "classes");
                // WEB-INF/classes is added whether or not it exists, and is searched before the jars.
                Set<URL> urls = new LinkedHashSet<URL>();
                urls.add(classDir.toURL());
                for(int i = 0; files != null && i < files.length; i++)
                {
                    File file = files[i];
                    if (!file.isDirectory()) {
                        urls.add(new URL("jar:" + file.toURL() + "!/"));
                    }
                }

                // The parent is this class's loader, so classes it can see are found there before
                // the war's copies.
                ClassLoader classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), getClass().getClassLoader());
                //end
                
                //create the processor;
                this.processor = new Processor(classLoader);                
            } catch (JWSException je) {
                // A JWSException passes through unchanged. Anything else, errors included, is
                // wrapped in one.
                throw je;
            } catch (Throwable e) {
                throw new JWSException(e);
            }
            logger.info("Deployed "+fileName+" SUCCESSFULLY!.");
        } else {
            throw new JWSException(warFile.getAbsolutePath() + " not found.");
        }
    }

    /**
     * returns the processor
     * @return the processor
     */
    public Processor getProcessor() {
        return processor;
    }

}
