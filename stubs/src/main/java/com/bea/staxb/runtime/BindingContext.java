/*
 * Stand-in for a binding context of the maker's binding library, which is not used here: the
 * bindings of one tylar and the class loader of the bound classes.
 */
package com.bea.staxb.runtime;

import com.bea.staxb.buildtime.internal.bts.BindingLoader;

public class BindingContext {

    private final BindingLoader loader;
    private final ClassLoader classLoader;

    BindingContext(BindingLoader loader, ClassLoader classLoader) {
        this.loader = loader;
        this.classLoader = classLoader;
    }

    public Marshaller createMarshaller() {
        return new Marshaller(loader);
    }

    public Unmarshaller createUnmarshaller() {
        return new Unmarshaller(loader, classLoader);
    }
}
