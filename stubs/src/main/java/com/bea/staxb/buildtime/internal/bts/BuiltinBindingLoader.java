/*
 * Stand-in for the built-in bindings of the maker's binding library, which is not used here: the
 * Java primitives, their boxes, String, BigDecimal and BigInteger, each bound to its XML Schema
 * type, and the conversion of their values from XML text.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public class BuiltinBindingLoader implements BindingLoader {

    private static final BuiltinBindingLoader INSTANCE = new BuiltinBindingLoader();

    private final Map<JavaTypeName, BindingType> types = new HashMap<JavaTypeName, BindingType>();

    private BuiltinBindingLoader() {
        add("boolean", Boolean.class, "boolean");
        add("byte", Byte.class, "byte");
        add("short", Short.class, "short");
        add("char", Character.class, "unsignedShort");
        add("int", Integer.class, "int");
        add("long", Long.class, "long");
        add("float", Float.class, "float");
        add("double", Double.class, "double");
        add(null, String.class, "string");
        add(null, BigDecimal.class, "decimal");
        add(null, BigInteger.class, "integer");
    }

    private void add(String primitive, Class<?> type, String xsdType) {
        XmlTypeName xmlName = XmlTypeName.forTypeNamed(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, xsdType));
        for (String javaName : new String[]{primitive, type.getName()}) {
            if (javaName != null) {
                JavaTypeName name = JavaTypeName.forString(javaName);
                types.put(name, new BindingType(new BindingTypeName(name, xmlName)));
            }
        }
    }

    public static BuiltinBindingLoader getInstance() {
        return INSTANCE;
    }

    public BindingTypeName lookupTypeFor(JavaTypeName javaName) {
        BindingType type = types.get(javaName);
        return type == null ? null : type.getName();
    }

    public BindingType getBindingType(BindingTypeName name) {
        BindingType type = name == null ? null : types.get(name.getJavaName());
        return type != null && type.getName().equals(name) ? type : null;
    }

    /** The value of XML text for a built-in Java type; IllegalArgumentException when it does not convert. */
    public static Object parse(String javaType, String text) {
        String s = text.trim();
        switch (javaType) {
            case "boolean": case "java.lang.Boolean":
                if (s.equals("true") || s.equals("1")) {
                    return Boolean.TRUE;
                } else if (s.equals("false") || s.equals("0")) {
                    return Boolean.FALSE;
                }
                throw new IllegalArgumentException("not a boolean: " + s);
            case "byte": case "java.lang.Byte": return Byte.valueOf(s);
            case "short": case "java.lang.Short": return Short.valueOf(s);
            case "char": case "java.lang.Character": return (char) Integer.parseInt(s);
            case "int": case "java.lang.Integer": return Integer.valueOf(s);
            case "long": case "java.lang.Long": return Long.valueOf(s);
            case "float": case "java.lang.Float": return Float.valueOf(s);
            case "double": case "java.lang.Double": return Double.valueOf(s);
            case "java.math.BigDecimal": return new BigDecimal(s);
            case "java.math.BigInteger": return new BigInteger(s);
            default: return text;
        }
    }

    /** The XML text of a built-in value. */
    public static String print(Object value) {
        return value instanceof Character ? String.valueOf((int) (Character) value) : value.toString();
    }
}
