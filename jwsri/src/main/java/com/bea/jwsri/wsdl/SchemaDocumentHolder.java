package com.bea.jwsri.wsdl;

import com.bea.jwsri.util.XmlUtil;
import com.bea.xbean.xb.xsdschema.SchemaDocument;
import com.ibm.wsdl.extensions.schema.SchemaImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An extensibility element that is used to hold inlined schema documents
 * in the WSDL <types> element. The getElement method will return the
 * schema element so it can be serialized into the wsdl <types> element.
 *
 */
public class SchemaDocumentHolder extends SchemaImpl {

  static final QName QNAME = new QName(WSDLGenerator.XSD_NS, "schema", WSDLGenerator.XSD_NS_PREFIX);

  private Element element = null;

  /**
   * Replaces the held element with one parsed from the serialized schema, so it belongs to a
   * document of its own. An IOException is rethrown as a WSDLException carrying only its message.
   */
  void setSchemaDocument(SchemaDocument schemaDocument) throws WSDLException {
    // round-trip the schema through a byte stream to get a standalone DOM element
    try
    {
      Document document = (Document) schemaDocument.newDomNode();
      Element elm = document.getDocumentElement();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XmlUtil.writeElement(elm, baos);
      InputStream is = new ByteArrayInputStream(baos.toByteArray());
      Document d = XmlUtil.parse(is);
      element = d.getDocumentElement();
    }
    catch (IOException e)
    {
      throw new WSDLException("Error writing schema.", e.getMessage());
    }
  }

  /**
   * Null until setSchemaDocument has completed.
   */
  public Element getElement() {
    return element;
  }

}
