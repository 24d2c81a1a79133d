package com.bea.jwsri.runtime;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.source.MethodSource;

import java.lang.reflect.Method;

/**
 * A body parameter: its value is read from the input wrapper through the wrapper's getter.
 */
class SimpleParameter implements Parameter {

    private Method getter = null;

    SimpleParameter(JWS jws, WebMethodDeclaration webMethod, WebParamDeclaration webParam) throws Exception {
        Class inputClass = jws.loadClass(webMethod.getFullyQualifiedInputName());
        this.getter = inputClass.getMethod(MethodSource.createGetName(webParam.getType(), webParam.getName()));
    }

    public Object getValue(SOAPInput soapInput, Object input) throws Exception {
        return getter.invoke(input);
    }
}
