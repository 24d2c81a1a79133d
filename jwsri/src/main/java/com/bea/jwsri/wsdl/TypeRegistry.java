package com.bea.jwsri.wsdl;

import com.bea.staxb.buildtime.internal.tylar.Tylar;
import com.bea.xbean.xb.xsdschema.SchemaDocument;
import com.bea.xbean.xb.xsdschema.TopLevelElement;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Wrapper class to track element declarations that should be added to the wsdl
 * schemas.
 *
 */
class TypeRegistry {

  private Map<QName, QName> elements = new HashMap<QName, QName>();

  /**
   * Registering an element again with an equal type is a no-op. A different type throws
   * IllegalArgumentException and keeps the first mapping.
   */
  void registerElement(QName element, QName type) {
    if (!elements.containsKey(element) ||
        elements.containsKey(element) && elements.get(element).equals(type)) {
      elements.put(element, type);
    }
    else {
      throw new IllegalArgumentException(
          "Element " + element + " already registered as a different type.");
    }
  }

  /**
   * Adds a top-level element declaration for each registered element to the tylar schema with the
   * same target namespace. A namespace with no tylar schema gets a new, empty schema. If two tylar
   * schemas share a namespace, only the later one is kept.
   */
  SchemaDocument[] generateSchemas(Tylar tylar) {
    // need a list of the schemas from the tylar
    Map<String, SchemaDocument> schemas = new HashMap<String, SchemaDocument>();
    SchemaDocument[] schemaDocuments = tylar.getSchemas();
    for (SchemaDocument schemaDocument : schemaDocuments) {
      schemas.put(schemaDocument.getSchema().getTargetNamespace(), schemaDocument);
    }
    // now we make sure there is a schema for all of the elements
    for (QName name : elements.keySet()) {
      // if there is a schema for this type use it, else create a new one
      SchemaDocument schemaDocument = null;
      if (schemas.containsKey(name.getNamespaceURI())) {
        schemaDocument = schemas.get(name.getNamespaceURI());
      }
      else {
        schemaDocument = SchemaDocument.Factory.newInstance();
        SchemaDocument.Schema schema = SchemaDocument.Schema.Factory.newInstance();
        schema.setTargetNamespace(name.getNamespaceURI());
        schemaDocument.setSchema(schema);
        schemas.put(name.getNamespaceURI(), schemaDocument);
      }

      // now add the element declaration to this document
      TopLevelElement topLevelElement = schemaDocument.getSchema().addNewElement();
      topLevelElement.setName(name.getLocalPart());
      topLevelElement.setType(elements.get(name));

    }
    // Order follows HashMap iteration and is unspecified.
    return schemas.values().toArray(new SchemaDocument[schemas.size()]);
  }
}
