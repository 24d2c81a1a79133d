/*
 * Stand-in for a by-name bean binding of the maker's binding library, which is not used here: a
 * Java bean bound to a complex type whose sequence has one element per property.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class ByNameBean extends BindingType {

    private final List<QNameProperty> properties = new ArrayList<QNameProperty>();

    public ByNameBean(BindingTypeName name) {
        super(name);
    }

    public void addProperty(QNameProperty property) {
        properties.add(property);
    }

    /** In sequence order. */
    public List<QNameProperty> getProperties() {
        return properties;
    }

    public QNameProperty getPropertyForElement(QName element) {
        for (QNameProperty property : properties) {
            if (property.getQName().equals(element)) {
                return property;
            }
        }
        return null;
    }
}
