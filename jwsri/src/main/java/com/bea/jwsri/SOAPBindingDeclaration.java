/*
 * Holds a service's SOAP binding settings (style, use and parameter style) exactly as given at
 * construction, and answers yes/no questions about them for code that chooses message shapes. The
 * settings have no setters. accept hands only this object to the visitor.
 */
package com.bea.jwsri;

import com.bea.jwsri.util.JWSDeclarationVisitor;

import javax.jws.soap.SOAPBinding;

public class SOAPBindingDeclaration implements JWSDeclaration {

    public static final String SOAP_HTTP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";

    private SOAPBinding.Style style = null;
    private SOAPBinding.Use use = null;
    private SOAPBinding.ParameterStyle parameterStyle = null;

    /**
     * Creates a new SOAPBindingDeclaration with the specified {@code style}, {@code use} and {@code parameterStyle}
     */
    public SOAPBindingDeclaration(SOAPBinding.Style style,
                                  SOAPBinding.Use use,
                                  SOAPBinding.ParameterStyle parameterStyle) {
        this.style = style;
        this.use = use;
        this.parameterStyle = parameterStyle;
    }

    public SOAPBinding.Style getStyle() {
        return style;
    }

    public SOAPBinding.Use getUse() {
        return use;
    }

    /**
     * Checks to see if the binding is document style
     */
    public boolean isDocumentStyle() {
        // style, use and parameterStyle must be non-null before the matching predicate is called,
        // since each predicate calls equals on the stored value.
        return style.equals(SOAPBinding.Style.DOCUMENT);
    }

    public boolean isWrapped() {
        return parameterStyle.equals(SOAPBinding.ParameterStyle.WRAPPED);
    }

    public boolean isLiteral() {
        return use.equals(SOAPBinding.Use.LITERAL);
    }

    /**
     * Visits only this node; a binding has no child declarations.
     */
    public void accept(JWSDeclarationVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
