/*
 * Stand-in for the binding runtime of the maker's binding library, which is not used here: makes
 * a binding context from the tylar found on a class path.
 */
package com.bea.staxb.runtime;

import com.bea.staxb.buildtime.internal.tylar.DefaultTylarLoader;

import java.io.IOException;

public class BindingContextFactory {

    public static BindingContextFactory newInstance() {
        return new BindingContextFactory();
    }

    public BindingContext createBindingContext(ClassLoader classLoader) throws IOException {
        return new BindingContext(DefaultTylarLoader.getInstance().load(classLoader).getBindingLoader(), classLoader);
    }
}
