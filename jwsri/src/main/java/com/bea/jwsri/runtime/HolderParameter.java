/*
 * Wraps a parameter whose mode is not IN in a holder object that has a public "value" field. On
 * input, each call gets a fresh holder kept per thread; for INOUT it is filled from the wrapped
 * parameter. After the service method returns, setValue must run on the same thread. It reads the
 * holder's value back and writes it either as a SOAP header or through a setter on the output
 * wrapper bean.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.util.BindingHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.jws.WebParam;
import javax.xml.namespace.QName;

class HolderParameter implements Parameter {

    private JWS jws = null;

    private WebParamDeclaration webParam = null;

    private Field holderField = null;

    private ThreadLocal<Object> holder = new ThreadLocal<Object>();

    private Method outputMethod = null;

    private Parameter parameter = null;

    HolderParameter(Parameter parameter, JWS jws, WebMethodDeclaration webMethod,
            WebParamDeclaration webParam) throws Exception {
        this.jws = jws;
        this.webParam = webParam;
        this.parameter = parameter;

        // The declared parameter type is the holder class; getField needs a public field named
        // "value" or construction fails.
        Class holderClass = jws.loadClass(webParam.getParameterType());
        this.holderField = holderClass.getField("value");
        // A setter is looked up only for non-header parameters that are not IN; header outputs go
        // through setHeaderOutput instead.
        if (webParam.getMode() != WebParam.Mode.IN && !webParam.isHeader()) {
            this.outputMethod = jws.getSetMethod(webMethod
                    .getFullyQualifiedOutputName(), webParam.getName(), webParam.getType());
        }
    }

    public Object getValue(SOAPInput soapInput, Object input) throws Exception {
        // A new holder is made for each call and kept for the calling thread, so setValue on that
        // thread reads it back while other calls on the same operation keep their own.
        Object holder = holderField.getDeclaringClass().newInstance();
        this.holder.set(holder);
        // OUT holders keep the value the holder class gives by default; for an OUT body parameter
        // JWSOperation passes no wrapped parameter, so only INOUT reads one.
        if (webParam.getMode() == WebParam.Mode.INOUT) {
            this.holderField.set(holder, parameter.getValue(soapInput, input));
        }
        return holder;
    }

    public void setValue(SOAPOutput soapOutput, Object output) throws Exception {
        // Uses this thread's holder; if getValue never ran on this thread, the holder is null and
        // Field.get throws NullPointerException.
        Object value = this.holderField.get(this.holder.get());
        if (webParam.isHeader()) {
            QName type = BindingHelper.getTypeQName(jws.getTylar(), webParam.getType());
            soapOutput.setHeaderOutput(value, webParam.getElementQName(), type);
        } else {
            assert this.outputMethod != null;
            this.outputMethod.invoke(output, value);
        }
    }

}
