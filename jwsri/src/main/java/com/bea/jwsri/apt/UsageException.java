/*
 * Exception whose message is the text of the usage.txt resource beside this class, read once when
 * the class initializes, or a fixed notice when the resource is missing or cannot be read.
 */
package com.bea.jwsri.apt;

import com.bea.jwsri.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UsageException
  extends Exception
{
  static String usage = null;
  static
  {
    try
    {
      InputStream is = UsageException.class.getResourceAsStream("usage.txt");
      if(is==null)
        usage = "usage.txt not found.";
      else
      {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        FileUtil.copy(is, os);
        // new String without a charset decodes the bytes with the platform default encoding.
        usage = new String(os.toByteArray());
      }
    }
    catch(Exception e)
    {
      usage = "error loading usage.txt";
    }
  }

  UsageException()
  {
    super(usage);
  }
}
