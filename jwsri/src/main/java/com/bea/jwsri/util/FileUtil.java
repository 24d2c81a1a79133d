/*
 * Static helpers for file names, recursive delete and listing, copying streams, and building or
 * extracting zip and jar archives. The jar and unzip methods walk directory trees or archive
 * entries, and both send the bytes through copy(InputStream, OutputStream). That copy closes its
 * input but leaves the output open, so each caller closes the output stream itself.
 */
package com.bea.jwsri.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileUtil
{
    private FileUtil()
    {
    }

    public static String getRelativePath(File file, File dir)
    {
        if (!dir.isDirectory())
        {
            throw new IllegalArgumentException("dir not a directory");
        }
        // Assumes file lies under dir. The result keeps the leading separator: dir /a/b and file
        // /a/b/c/x.txt give "/c/x.txt".
        return file.getAbsolutePath().substring(dir.getAbsolutePath().length());
    }

    public static String getNameSansExtension(String name)
    {
        // The dot test uses the first dot but removal cuts at the last: "a.b.c" gives "a.b". A
        // name starting with its only dot, such as ".profile", is returned unchanged.
        int extPos = name.indexOf(".");
        if (extPos > 0)
        {
            return name.substring(0, name.lastIndexOf("."));
        }
        else
        {
            return name;
        }
    }

    public static String replaceExtension(String name, String ext)
    {
        return getNameSansExtension(name) + "." + ext;
    }

    /**
     * Contents are deleted depth-first, because File.delete removes a directory only once it is
     * empty. A missing path does nothing.
     */
    public static void deleteAll(File dir)
    {
        if (dir.exists())
        {
            if (dir.isDirectory())
            {
                File contents[] = dir.listFiles();
                for (int i = 0; i < contents.length; i++)
                {
                    deleteAll(contents[i]);
                }
            }
            dir.delete();
        }
    }

    public static File[] listAll(File file, FilenameFilter filter)
    {
        // The set gathers only regular files from the whole tree, so the returned array has no
        // defined order.
        Set<File> files = new HashSet<File>();
        listAll(files, file, filter);
        return files.toArray(new File[files.size()]);
    }

    private static void listAll(Set<File> list, File file, FilenameFilter filter)
    {
        if (file.exists())
        {
            if (file.isDirectory())
            {
                // The filter is applied at every level, so it must accept directories for the walk
                // to descend; ExtFilenameFilter does this.
                File contents[] = file.listFiles(filter);
                for (int i = 0; i < contents.length; i++)
                {
                    listAll(list, contents[i], filter);
                }
            }
            else
            {
                list.add(file);
            }
        }
    }

    public static void jar(File jarFile, File dir) throws IOException
    {
        JarOutputStream jout = null;
        try
        {
            jout = new JarOutputStream(new FileOutputStream(jarFile));
            // The length of the root path is kept so each entry name can be made relative to the
            // root.
            int pathlen = dir.getAbsolutePath().length();
            jar(dir, pathlen, jout);
        }
        finally
        {
            if (jout != null)
            {
                jout.close();
            }
        }
    }

    private static void jar(File dir, int pathlen, JarOutputStream jout)
        throws IOException
    {
        File contents[] = dir.listFiles();
        for (int i = 0; i < contents.length; i++)
        {
            File file = contents[i];
            if (file.isDirectory())
            {
                jar(file, pathlen, jout);
            }
            else
            {
                // Adding one drops the separator after the root. Backslashes become forward
                // slashes, as zip entry names require: root C:\out and file C:\out\com\A.class
                // give "com/A.class". Only files get entries, not directories.
                String name = file.getAbsolutePath().substring(pathlen + 1)
                    .replace('\\', '/');
                ZipEntry entry = new ZipEntry(name);
                jout.putNextEntry(entry);
                FileInputStream fis = new FileInputStream(file);
                copy(fis, jout);
            }
        }
    }

    public static void copy(File from, File to) throws IOException
    {

        FileOutputStream fos = null;
        try
        {
            FileInputStream fis =
                new FileInputStream(from);
            try
            {
                fos = new FileOutputStream(to);
            }
            catch (IOException e)
            {
                // If the target cannot be opened, the already open source is closed before the
                // exception is passed on.
                fis.close();
                throw e;
            }
            copy(fis, fos);
        }
        finally
        {
            if (fos != null)
            {
                fos.close();
            }
        }
    }

    public static void copy(InputStream fis, OutputStream os)
        throws IOException
    {
        InputStream is = new BufferedInputStream(fis);
        // Both streams are buffered. Closing the buffered input also closes the caller's input,
        // while the output is only flushed.
        OutputStream os2 = new BufferedOutputStream(os);
        try
        {
            byte[] buffer = new byte[1024 * 4];
            int count = 0;
            while ((count = is.read(buffer)) != -1)
            {
                os2.write(buffer, 0, count);
            }
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
            if (os2 != null)
            {
                // The flush pushes the last buffered bytes into os; without it they would be lost
                // when the caller closes the stream it passed in.
                os2.flush();
            }
        }
    }

    public static class ExtFilenameFilter implements FilenameFilter
    {
        private String ext = null;

        public ExtFilenameFilter(String ext)
        {
            this.ext = ext;
        }

        /**
         * Tests if a specified file should be accepted.
         *
         * @param dir  the directory in which the file was found.
         * @param name the name of the file.
         * @return <code>true</code> if and only if the name should be
         * included in the file list; <code>false</code> otherwise.
         */
        public boolean accept(File dir, String name)
        {
            // Directories are accepted whatever their name so that listAll can recurse. Files must
            // end with ext, for example ".xsd".
            return new File(dir, name).isDirectory() || name.endsWith(ext);
        }
    }

    public static void unzip(File zipFile, File baseDir)
        throws IOException
    {
        ZipFile zf = new ZipFile(zipFile);
        // Creates the target root before any entry is written; entry parents are created in
        // saveEntry.
        if (!baseDir.exists())
        {
            baseDir.mkdirs();
        }
        Enumeration enumeration = zf.entries();
        ZipEntry zipEntry = null;
        try
        {
            while (enumeration.hasMoreElements())
            {
                zipEntry = (ZipEntry)enumeration.nextElement();
                saveEntry(zf, zipEntry, baseDir);
            }
        }
        finally
        {
            zf.close();
        }
    }

    private static void saveEntry(ZipFile zf,
                                  ZipEntry zipEntry,
                                  File baseDir)
        throws ZipException, IOException
    {
        try
        {
            File f = new File(baseDir.getAbsolutePath()
                + File.separator
                + zipEntry.getName());
            // refuse entries that would land outside the target directory
            String basePath = baseDir.getCanonicalPath() + File.separator;
            // The trailing separator stops a sibling such as /out2 from matching base /out. An
            // entry like "../x" resolves outside the base and is rejected before anything is
            // written.
            if (!f.getCanonicalPath().startsWith(basePath))
            {
                throw new IOException("Entry outside target directory: " + zipEntry.getName());
            }
            if (zipEntry.isDirectory())
            {
                f.mkdirs();
            }
            else
            {
                // Parent directories are created first because an entry can precede its directory
                // entry or have none.
                File parentDir = new File(f.getParent());
                parentDir.mkdirs();
                // The file is created empty first, then filled from the entry's stream.
                f.createNewFile();
                InputStream is = zf.getInputStream(zipEntry);
                OutputStream os = new FileOutputStream(f);
                try
                {
                    FileUtil.copy(is, os);
                }
                finally
                {
                    os.close();
                }
            }
        }
        catch (IOException e)
        {
            // The failure is logged with its stack trace and then rethrown, so unzip stops at the
            // first bad entry and still closes the zip file.
            e.printStackTrace();
            throw e;
        }
    }
}
