/*
 * Adds a name accessor to declarations that carry one.
 */
package com.bea.jwsri;

public interface JWSNamedDeclaration extends JWSDeclaration {

    String getName();
}
