/*
 * Stand-in for a bean property of the maker's binding library, which is not used here: the
 * element it is written as, its bound type, and its getter and setter (null when read-only).
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;

import javax.xml.namespace.QName;

public class QNameProperty implements Serializable {

    private final QName qName;
    private final BindingTypeName typeName;
    private final String getterName;
    private final String setterName;

    public QNameProperty(QName qName, BindingTypeName typeName, String getterName, String setterName) {
        this.qName = qName;
        this.typeName = typeName;
        this.getterName = getterName;
        this.setterName = setterName;
    }

    public QName getQName() {
        return qName;
    }

    public BindingTypeName getTypeName() {
        return typeName;
    }

    public String getGetterName() {
        return getterName;
    }

    public String getSetterName() {
        return setterName;
    }
}
