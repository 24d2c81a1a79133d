/*
 * Describes a method's result element as a name, a namespace and a type, where a null type means
 * there is no return value. accept visits only this node.
 */
package com.bea.jwsri;

import com.bea.jwsri.util.JWSDeclarationVisitor;

import javax.xml.namespace.QName;

public class WebResultDeclaration implements JWSNamedDeclaration {
    /**
     * Result name for callers that have none; the field is not final, so it can be reassigned.
     */
    public static String DEFAULT_NAME = "return";

    // name of the result
    private String name = null;
    // namespace uri of this result
    private String targetNamespace = null;
    // type of the result
    private String type = null;

    public WebResultDeclaration(String name, String targetNamespace, String type) {
        this.name = name;
        this.targetNamespace = targetNamespace;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    /**
     * Built fresh on each call from the current namespace and name.
     */
    public QName getQName() {
        return new QName(targetNamespace, getName());
    }

    public String getType() {
        return type;
    }

    /**
     * A result can still carry a name and namespace while reporting no return.
     */
    public boolean hasReturn() {
        return type != null;
    }

    public void accept(JWSDeclarationVisitor visitor) throws Exception {
        visitor.visit(this);
    }


}
