/*
 * Reads one SOAP header parameter: its Java class and schema type QName are resolved once at
 * construction, and each call looks the header up by the parameter's element QName.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.util.BindingHelper;

import javax.xml.namespace.QName;

class HeaderParameter implements Parameter {

    private WebParamDeclaration webParam = null;

    private Class clazz = null;

    private QName type = null;

    HeaderParameter(JWS jws, WebParamDeclaration webParam) throws Exception {
        this.webParam = webParam;
        this.clazz = jws.loadClass(webParam.getType());
        this.type = BindingHelper.getTypeQName(jws.getTylar(), webParam.getType());
    }

    /**
     * The body input argument is not used, since header values never come from the body wrapper.
     */
    public Object getValue(SOAPInput soapInput, Object input) throws Exception {
        return soapInput.getHeaderInput(webParam.getElementQName(), type, clazz);
    }

}
