/*
 * Callback contract with one visit method for each JWS declaration kind: web service, web method,
 * SOAP binding, web result and web param. Every handler may throw any Exception back to the code
 * that drives the visit.
 */
package com.bea.jwsri.util;

import com.bea.jwsri.SOAPBindingDeclaration;
import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.WebResultDeclaration;
import com.bea.jwsri.WebServiceDeclaration;

public interface JWSDeclarationVisitor
{
    public void visit(WebServiceDeclaration webService) throws Exception;

    public void visit(WebMethodDeclaration webMethod) throws Exception;

    public void visit(SOAPBindingDeclaration soapBinding) throws Exception;

    public void visit(WebResultDeclaration webResult) throws Exception;

    public void visit(WebParamDeclaration webParam) throws Exception;

}
