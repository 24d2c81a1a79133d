package com.bea.jwsri.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.util.StreamReaderDelegate;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * A StAX reader over a DOM element and its content. The JDK's StAX does not read a DOMSource, so
 * the element is written out as XML text, with the namespaces it uses declared, and read back.
 */
public class DOMStreamReader extends StreamReaderDelegate {

    public DOMStreamReader(Element element) throws XMLStreamException {
        super(XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(toXML(element))));
    }

    private static String toXML(Element element) throws XMLStreamException {
        try {
            StringWriter xml = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(element), new StreamResult(xml));
            return xml.toString();
        } catch (TransformerException e) {
            throw new XMLStreamException(e);
        }
    }
}
