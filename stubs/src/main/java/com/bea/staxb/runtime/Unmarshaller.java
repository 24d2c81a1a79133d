/*
 * Stand-in for the unmarshaller of the maker's binding library, which is not used here. Reads an
 * element into a new instance of a bound bean through its setters, or into a built-in value. A
 * value that does not convert, an unknown child element and (with validation) a missing element
 * of a primitive property go into the error listener; what could be read is still returned.
 */
package com.bea.staxb.runtime;

import com.bea.staxb.buildtime.internal.bts.BindingLoader;
import com.bea.staxb.buildtime.internal.bts.BindingType;
import com.bea.staxb.buildtime.internal.bts.BuiltinBindingLoader;
import com.bea.staxb.buildtime.internal.bts.ByNameBean;
import com.bea.staxb.buildtime.internal.bts.JavaTypeName;
import com.bea.staxb.buildtime.internal.bts.QNameProperty;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Unmarshaller {

    private final BindingLoader loader;
    private final ClassLoader classLoader;

    Unmarshaller(BindingLoader loader, ClassLoader classLoader) {
        this.loader = loader;
        this.classLoader = classLoader;
    }

    public Object unmarshalType(XMLStreamReader reader, QName schemaType, String javaType,
                                UnmarshalOptions options) throws XMLStreamException {
        while (!reader.isStartElement()) {
            reader.next();
        }
        BindingType type = loader.getBindingType(loader.lookupTypeFor(JavaTypeName.forString(javaType)));
        if (type == null) {
            options.error("No binding for " + javaType + " (element " + reader.getName() + ")");
            skip(reader);
            return null;
        }
        return read(reader, type, options);
    }

    private Object read(XMLStreamReader reader, BindingType type, UnmarshalOptions options) throws XMLStreamException {
        QName element = reader.getName();
        String javaType = type.getName().getJavaName().toString();
        if (!(type instanceof ByNameBean)) {
            String text = reader.getElementText();
            try {
                return BuiltinBindingLoader.parse(javaType, text);
            } catch (IllegalArgumentException e) {
                options.error("Invalid " + type.getName().getXmlName() + " value '" + text + "' in element " + element);
                return null;
            }
        }
        ByNameBean bean = (ByNameBean) type;
        Object object;
        try {
            object = Class.forName(javaType, true, classLoader).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new XMLStreamException("Cannot create " + javaType, e);
        }
        Set<QNameProperty> read = new HashSet<QNameProperty>();
        while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
            QNameProperty property = bean.getPropertyForElement(reader.getName());
            if (property == null || property.getSetterName() == null) {
                options.error("Unexpected element " + reader.getName() + " in element " + element);
                skip(reader);
                continue;
            }
            read.add(property);
            Object value = read(reader, loader.getBindingType(property.getTypeName()), options);
            if (value != null) {
                set(object, property.getSetterName(), value);
            }
        }
        if (options.isValidation()) {
            for (QNameProperty property : bean.getProperties()) {
                String propertyType = property.getTypeName().getJavaName().toString();
                if (!read.contains(property) && !propertyType.contains(".")) {
                    options.error("Missing element " + property.getQName() + " in element " + element);
                }
            }
        }
        return object;
    }

    private static void set(Object object, String setterName, Object value) throws XMLStreamException {
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                try {
                    method.invoke(object, value);
                    return;
                } catch (Exception e) {
                    throw new XMLStreamException("Cannot call " + setterName + " of " + object.getClass().getName(), e);
                }
            }
        }
        throw new XMLStreamException("No " + setterName + " in " + object.getClass().getName());
    }

    /** Skips the current element and its content. */
    private static void skip(XMLStreamReader reader) throws XMLStreamException {
        int depth = 1;
        while (depth > 0) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                depth++;
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
        }
    }
}
