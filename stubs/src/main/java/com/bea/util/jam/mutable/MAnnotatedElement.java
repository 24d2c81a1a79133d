/*
 * Stand-in for an annotated element of the maker's Java source model (JAM) that takes annotations
 * added by the program.
 */
package com.bea.util.jam.mutable;

import com.bea.util.jam.JAnnotatedElement;

public interface MAnnotatedElement extends JAnnotatedElement {

    /** The annotation of that name, new or already added. */
    MAnnotation addLiteralAnnotation(String name);
}
