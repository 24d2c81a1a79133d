/*
 * Looks up XML schema type names for Java classes in the binding metadata of a Tylar, or in the
 * built-in binding loader. Each lookup maps a Java class name to a binding type name, then to a
 * binding type, and reads its XML QName.
 */
package com.bea.jwsri.util;

import com.bea.staxb.buildtime.internal.bts.BindingType;
import com.bea.staxb.buildtime.internal.bts.BindingTypeName;
import com.bea.staxb.buildtime.internal.bts.BuiltinBindingLoader;
import com.bea.staxb.buildtime.internal.bts.ByNameBean;
import com.bea.staxb.buildtime.internal.bts.JavaTypeName;
import com.bea.staxb.buildtime.internal.bts.QNameProperty;
import com.bea.staxb.buildtime.internal.tylar.Tylar;

import javax.xml.namespace.QName;

public class BindingHelper
{
    private BindingHelper()
    {
    }

    public static boolean isBuiltInType(String className)
    {

        // A class counts as built in when the shared built-in loader maps its Java name to a
        // binding type, for example a primitive or standard type with a predefined schema mapping.
        BindingTypeName btName = BuiltinBindingLoader.getInstance().lookupTypeFor(JavaTypeName.forString(className));
        return btName != null;
    }

    public static QName getTypeQNameForElement(Tylar tylar, String className, QName elementName)
    {
        BindingType bt = getBindingType(tylar, className);
        // The cast assumes the class is bound as a by-name bean, that is, a complex type with
        // named element properties, and fails with ClassCastException otherwise.
        ByNameBean bnb = (ByNameBean)bt;

        // Only the local part of elementName is used; the namespace comes from the bean's own XML
        // type, so a caller's namespace never affects the match.
        QName fullElementName = new QName(bnb.getName().getXmlName().getQName().getNamespaceURI(), elementName.getLocalPart());

        QNameProperty prop = bnb.getPropertyForElement(fullElementName);
        if (prop == null)
        {
            System.out.println("className = " + className + ", elementName = " + fullElementName);
        }
        return prop.getTypeName().getXmlName().getQName();
    }

    public static QName getTypeQName(Tylar tylar, String className)
    {
        BindingType bt = getBindingType(tylar, className);

        return bt.getName().getXmlName().getQName();
    }

    private static BindingType getBindingType(Tylar tylar, String className)
    {
        // Java class name to binding type name to binding type, both resolved through the same
        // Tylar loader.
        BindingTypeName btName = tylar.getBindingLoader()
                .lookupTypeFor(JavaTypeName.forString(className));
        return tylar.getBindingLoader().getBindingType(btName);
    }
}
