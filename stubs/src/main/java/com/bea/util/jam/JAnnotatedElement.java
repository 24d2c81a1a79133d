/*
 * Stand-in for an annotated element of the maker's Java source model (JAM).
 */
package com.bea.util.jam;

public interface JAnnotatedElement {
}
