/*
 * Stand-in for a binding loader of the maker's binding library, which is not used here: finds the
 * binding of a Java type.
 */
package com.bea.staxb.buildtime.internal.bts;

public interface BindingLoader {

    /** Null when the type is not bound. */
    BindingTypeName lookupTypeFor(JavaTypeName javaName);

    /** Null for a null or unknown name. */
    BindingType getBindingType(BindingTypeName name);
}
