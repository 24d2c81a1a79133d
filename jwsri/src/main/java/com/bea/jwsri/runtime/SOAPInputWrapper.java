/*
 * Adapts a SOAPInput for operations whose body element maps to a single wrapped parameter.
 * `getBodyInput` reads the body as the first declared parameter's own schema type and class. It
 * then creates an instance of the requested class and passes the value to that class's setter.
 * Header lookups and the operation name are passed through unchanged.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.source.MethodSource;
import com.bea.jwsri.util.BindingHelper;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

class SOAPInputWrapper implements SOAPInput {

    private SOAPInput soapInput = null;
    private QName innerType = null;
    private Class elementClass = null;
    private String name = null;

    SOAPInputWrapper(SOAPInput soapInput, JWSOperation jwsOper) throws ClassNotFoundException {
        // Only the first declared parameter is used, and an operation with no parameters fails
        // here.
        WebParamDeclaration webParam = jwsOper.getWebMethod().getWebParams().get(0);
        innerType = BindingHelper.getTypeQNameForElement(jwsOper.getJws().getTylar(), jwsOper.getWebMethod().getFullyQualifiedInputName(), webParam.getElementQName());
        elementClass = jwsOper.getJws().loadClass(webParam.getType());
        name = MethodSource.createSetName(webParam.getName());
        this.soapInput = soapInput;
    }

    public <T> T getBodyInput(QName type, Class<T> clazz) throws SOAPException {
        // The caller's type is ignored for reading, and the caller's class must have a public
        // no-argument constructor and a public setter taking exactly `elementClass`.
        Object input = soapInput.getBodyInput(innerType, elementClass);
        try {
            T t = clazz.newInstance();
            Method m = clazz.getMethod(name, new Class[]{elementClass});
            m.invoke(t, new Object[]{input});
            return t;
        } catch (Exception e) {
            throw new SOAPException(e);
        }
    }

    public <T> T getHeaderInput(QName elementName, QName type, Class<T> clazz) throws SOAPException {
        return soapInput.getHeaderInput(elementName, type, clazz);
    }

    public QName getOperationName() {
        return soapInput.getOperationName();
    }
}
