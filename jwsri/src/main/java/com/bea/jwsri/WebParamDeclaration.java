package com.bea.jwsri;

import com.bea.jwsri.util.JWSDeclarationVisitor;

import javax.jws.WebParam;
import javax.xml.namespace.QName;

/**
 * One parameter of a web method. The IN default for mode is always overwritten by the constructor
 * argument.
 */
public class WebParamDeclaration implements JWSNamedDeclaration {

    // name of the parameter
    private String name = null;
    // namespace uri of this parameter
    private String targetNamespace = null;
    // mode of the parameter
    private WebParam.Mode mode = WebParam.Mode.IN;
    // is this a soap header parameter
    private boolean header = false;
    // type of the parameter
    private String type = null;
    // full parameter type
    private String parameterType = null;

    /**
     * mode is stored as given, so a null mode replaces the IN default.
     */
    public WebParamDeclaration(String name, String targetNamespace, String type, String parameterType, WebParam.Mode mode, boolean header) {
        this.name = name;
        this.targetNamespace = targetNamespace;
        this.mode = mode;
        this.header = header;
        this.parameterType = parameterType;
        this.type = type;
    }

    /**
     * Returns the name of the parameter
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the mode of the parameter
     */
    public WebParam.Mode getMode() {
        return mode;
    }

    /**
     * Indicates whether this is a SOAP header parameter
     */
    public boolean isHeader() {
        return header;
    }

    /**
     * Returns the type of the parameter
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the namespace URI of the parameter
     */
    public String getTargetNamespace() {
        return targetNamespace;
    }


    /**
     * Builds a new QName on each call. It is the element name of a bare document request. A null
     * name makes the QName constructor throw IllegalArgumentException. A null namespace becomes
     * the empty namespace.
     */
    public QName getElementQName() {
        return new QName(targetNamespace, name);
    }


    public String getParameterType() {
        return parameterType;
    }

    public void accept(JWSDeclarationVisitor visitor) throws Exception {
        visitor.visit(this);
    }


}
