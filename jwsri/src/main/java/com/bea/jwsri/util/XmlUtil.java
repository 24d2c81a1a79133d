/*
 * Parses XML streams into DOM documents and writes DOM elements as text. parse turns off external
 * entities and external DTD loading, reports every failure as IOException, and always closes the
 * input.
 */
package com.bea.jwsri.util;

import com.bea.xml.XmlOptions;
import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.util.DOMElementWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtil
{
    private XmlUtil()
    {
    }

    public static void writeElement(Element elm, ByteArrayOutputStream baos)
        throws IOException
    {
        XmlOptions xmlOptions = new XmlOptions();
        xmlOptions.setUseDefaultNamespace();
        DOMElementWriter domWriter = new DOMElementWriter();
        // The element is serialised by Ant's DOMElementWriter into the caller's byte buffer.
        domWriter.write(elm, baos);
    }

    public static Document parse(InputStream inStream)
        throws IOException
    {
        Document d = null;
        try
        {
            DocumentBuilderFactory dbf = new DocumentBuilderFactoryImpl();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            d = db.parse(inStream);
        }
        catch (IOException io)
        {
            throw io;
        }
        catch (Exception e)
        {
            // Parser configuration and parse errors all become one IOException with a fixed
            // message, so callers handle a single exception type.
            throw new IOException("Error parsing stream");

        }
        finally
        {
            // The stream is closed here even when parsing succeeds, so callers must not reuse it;
            // errors during close are ignored.
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException io)
                {
                }
            }
        }
        return d;
    }
}
