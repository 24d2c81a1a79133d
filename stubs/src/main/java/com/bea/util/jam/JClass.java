/*
 * Stand-in for a class of the maker's Java source model (JAM).
 */
package com.bea.util.jam;

public interface JClass extends JAnnotatedElement {

    /** Null for java.lang.Object, an interface or an unresolved class. */
    JClass getSuperclass();

    String getQualifiedName();

    String getSimpleName();

    /** The class of that name, from the same model. */
    JClass forName(String name);
}
