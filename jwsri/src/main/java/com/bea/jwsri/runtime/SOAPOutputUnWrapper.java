/*
 * Wraps another SOAPOutput bound to one operation and changes only the body: setOutput pulls the
 * single result out of the output wrapper object by reflection and passes it on under the result's
 * element name, with the type the tylar gives that element. Header output, both kinds of fault and
 * the finished response go to the wrapped output unchanged.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebResultDeclaration;
import com.bea.jwsri.source.MethodSource;
import com.bea.jwsri.util.BindingHelper;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

/**
 * Adapts output for document/literal bare: of the output wrapper only the result is written, as
 * the result element with the result's own type. Headers and faults pass through. The twin of
 * SOAPInputWrapper.
 */
class SOAPOutputUnWrapper implements SOAPOutput {

    private SOAPOutput soapOutput = null;
    private JWSOperation jwsOper = null;

    SOAPOutputUnWrapper(SOAPOutput soapOutput, JWSOperation jwsOper) {
        this.soapOutput = soapOutput;
        this.jwsOper = jwsOper;
    }

    public void setOutput(Object o, QName elementName, QName type) throws SOAPException {
        WebMethodDeclaration webMethod = jwsOper.getWebMethod();
        WebResultDeclaration webResult = webMethod.getWebResult();
        Object result;
        QName resultType;
        try {
            // The getter name comes from MethodSource.createGetName with the result's type and
            // name, the same rule SimpleParameter uses to read parameters, so the elementName and
            // type passed in for the wrapper are not used.
            result = o.getClass().getMethod(MethodSource.createGetName(webResult.getType(), webResult.getName())).invoke(o);
            // The type is looked up for the result element inside the output wrapper class, so the
            // bare element keeps the schema type it had as a wrapper property.
            resultType = BindingHelper.getTypeQNameForElement(jwsOper.getJws().getTylar(),
                webMethod.getFullyQualifiedOutputName(), webResult.getQName());
        } catch (Exception e) {
            // A missing getter, a throwing getter or a failed type lookup all surface as one
            // SOAPException.
            throw new SOAPException(e);
        }
        soapOutput.setOutput(result, webResult.getQName(), resultType);
    }

    public void setHeaderOutput(Object o, QName elementName, QName type) throws SOAPException {
        soapOutput.setHeaderOutput(o, elementName, type);
    }

    public SOAPFault addFault(QName type, QName element, Exception e) throws SOAPException {
        return soapOutput.addFault(type, element, e);
    }

    public SOAPFault addFault(Throwable t) throws SOAPException {
        return soapOutput.addFault(t);
    }

    public SOAPMessage getResponse() throws SOAPException {
        return soapOutput.getResponse();
    }
}
