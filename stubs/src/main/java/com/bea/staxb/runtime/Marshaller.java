/*
 * Stand-in for the marshaller of the maker's binding library, which is not used here. Writes an
 * object as the given element: a bean's non-null properties as child elements in sequence order, a
 * built-in value as text. A child in its parent's namespace takes its parent's prefix; a new
 * namespace gets a new prefix. A type without binding goes into the error listener.
 */
package com.bea.staxb.runtime;

import com.bea.staxb.buildtime.internal.bts.BindingLoader;
import com.bea.staxb.buildtime.internal.bts.BindingType;
import com.bea.staxb.buildtime.internal.bts.BuiltinBindingLoader;
import com.bea.staxb.buildtime.internal.bts.ByNameBean;
import com.bea.staxb.buildtime.internal.bts.JavaTypeName;
import com.bea.staxb.buildtime.internal.bts.QNameProperty;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Marshaller {

    private final BindingLoader loader;

    Marshaller(BindingLoader loader) {
        this.loader = loader;
    }

    public void marshalType(XMLStreamWriter writer, Object object, QName elementName, QName schemaType,
                            String javaType, MarshalOptions options) throws XMLStreamException {
        BindingType type = loader.getBindingType(loader.lookupTypeFor(JavaTypeName.forString(javaType)));
        if (type == null) {
            options.error("No binding for " + javaType + " (element " + elementName + ")");
            return;
        }
        write(writer, object, elementName, type, options);
    }

    private void write(XMLStreamWriter writer, Object object, QName elementName, BindingType type,
                       MarshalOptions options) throws XMLStreamException {
        start(writer, elementName);
        if (type instanceof ByNameBean) {
            for (QNameProperty property : ((ByNameBean) type).getProperties()) {
                Object value;
                try {
                    value = object.getClass().getMethod(property.getGetterName()).invoke(object);
                } catch (Exception e) {
                    throw new XMLStreamException("Cannot read " + property.getGetterName() + " of " + object.getClass().getName(), e);
                }
                if (value != null) {
                    write(writer, value, property.getQName(), loader.getBindingType(property.getTypeName()), options);
                }
            }
        } else {
            writer.writeCharacters(BuiltinBindingLoader.print(object));
        }
        writer.writeEndElement();
    }

    private static void start(XMLStreamWriter writer, QName name) throws XMLStreamException {
        String namespace = name.getNamespaceURI();
        String prefix = namespace.length() == 0 ? "" : writer.getPrefix(namespace);
        if (prefix != null) {
            writer.writeStartElement(prefix, name.getLocalPart(), namespace);
            return;
        }
        int i = 0;
        while (!isUnbound(writer.getNamespaceContext().getNamespaceURI("ns" + i))) {
            i++;
        }
        writer.writeStartElement("ns" + i, name.getLocalPart(), namespace);
        writer.writeNamespace("ns" + i, namespace);
    }

    private static boolean isUnbound(String namespace) {
        return namespace == null || namespace.length() == 0;
    }
}
