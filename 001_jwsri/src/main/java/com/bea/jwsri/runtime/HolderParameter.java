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

    private Object holder = null;

    private Method outputMethod = null;

    private Parameter parameter = null;

    HolderParameter(Parameter parameter, JWS jws, WebMethodDeclaration webMethod,
            WebParamDeclaration webParam) throws Exception {
        this.jws = jws;
        this.webParam = webParam;
        this.parameter = parameter;

        // The declared parameter type is the holder class. Its public field "value" carries the
        // value in both directions.
        Class holderClass = jws.loadClass(webParam.getParameterType());
        this.holderField = holderClass.getField("value");
        // Only body parameters that are not IN need a setter on the output wrapper. Header values
        // go straight into the SOAP header in setValue.
        if (webParam.getMode() != WebParam.Mode.IN && !webParam.isHeader()) {
            this.outputMethod = jws.getSetMethod(webMethod
                    .getFullyQualifiedOutputName(), webParam.getName(), webParam.getType());
        }
    }

    public Object getValue(SOAPInput soapInput, Object input) throws Exception {
        // A new holder is made for each call and kept in this field so setValue can read it back.
        // The getValue and setValue of one call must not interleave with those of another call on
        // the same operation.
        this.holder = holderField.getDeclaringClass().newInstance();
        // For OUT the holder value keeps its default. Only INOUT fills it from the wrapped
        // parameter.
        if (webParam.getMode() == WebParam.Mode.INOUT) {
            this.holderField.set(holder, parameter.getValue(soapInput, input));
        }
        return holder;
    }

    public void setValue(SOAPOutput soapOutput, Object output) throws Exception {
        Object value = this.holderField.get(this.holder);
        if (webParam.isHeader()) {
            QName type = BindingHelper.getTypeQName(jws.getTylar(), webParam.getType());
            soapOutput.setHeaderOutput(value, webParam.getElementQName(), type);
        } else {
            assert this.outputMethod != null;
            this.outputMethod.invoke(output, value);
        }
    }

}
