/*
 * Root of the declaration model: serializable nodes that accept a visitor.
 */
package com.bea.jwsri;

import com.bea.jwsri.util.JWSDeclarationVisitor;

import java.io.Serializable;

public interface JWSDeclaration extends Serializable {
    void accept(JWSDeclarationVisitor visitor) throws Exception;

}
