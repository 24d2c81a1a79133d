/*
 * Stand-in for a Java type name of the maker's binding library, which is not used here.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;

public class JavaTypeName implements Serializable {

    private final String className;

    private JavaTypeName(String className) {
        this.className = className;
    }

    public static JavaTypeName forString(String className) {
        return new JavaTypeName(className);
    }

    public boolean equals(Object o) {
        return o instanceof JavaTypeName && ((JavaTypeName) o).className.equals(className);
    }

    public int hashCode() {
        return className.hashCode();
    }

    public String toString() {
        return className;
    }
}
