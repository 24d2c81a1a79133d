/*
 * Stand-in for a binding of the maker's binding library, which is not used here. A plain
 * BindingType binds a built-in simple type; ByNameBean binds a bean.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;

public class BindingType implements Serializable {

    private final BindingTypeName name;

    public BindingType(BindingTypeName name) {
        this.name = name;
    }

    public BindingTypeName getName() {
        return name;
    }
}
