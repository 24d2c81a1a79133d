/*
 * Stand-in for the binding file of a tylar of the maker's binding library, which is not used
 * here: the bindings made for the bound classes, with the built-in ones behind them.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BindingFile implements BindingLoader, Serializable {

    private final Map<JavaTypeName, BindingType> types = new LinkedHashMap<JavaTypeName, BindingType>();

    public void addBindingType(BindingType type) {
        types.put(type.getName().getJavaName(), type);
    }

    public BindingTypeName lookupTypeFor(JavaTypeName javaName) {
        BindingType type = types.get(javaName);
        return type == null ? BuiltinBindingLoader.getInstance().lookupTypeFor(javaName) : type.getName();
    }

    public BindingType getBindingType(BindingTypeName name) {
        BindingType type = name == null ? null : types.get(name.getJavaName());
        return type != null && type.getName().equals(name) ? type : BuiltinBindingLoader.getInstance().getBindingType(name);
    }
}
