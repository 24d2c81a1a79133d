package com.bea.jwsri.runtime;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.util.BindingHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.jws.WebParam;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

/**
 * This is internal class to JWS. This represents an operation
 * within a web service.
 * @see HolderParameter
 * @see HeaderParameter
 * @see SimpleParameter
 */
public class JWSOperation {

    protected WebMethodDeclaration webMethod = null;

    private Object service = null;

    private Method serviceMethod = null;

    private Method resultMethod = null;

    // if the method has any body input.
    private boolean hasBodyInput = false;

    protected JWS jws = null;

    // parameters of the method keyed by name
    private Map<String, Parameter> paramMap = new HashMap<String, Parameter>();

    // constructor
    JWSOperation(JWS jws, Object service, WebMethodDeclaration webMethodDecl)
            throws JWSException {
        this.jws = jws;
        this.service = service;
        this.webMethod = webMethodDecl;

        try {
            initServiceMethod();
            initParameters();
        } catch (Exception e) {
            throw new JWSException(e);
        }
    }

    /**
     * whether this operation is one-way.
     * @return true if the operation is one-way
     */
    boolean isOneway() {
        return webMethod.isOneway();
    }

    /**
     * returns the declaration of this operation.
     * @return webMethod
     */
    public WebMethodDeclaration getWebMethod() {
        return webMethod;
    }

    /**
     * returns the context into which this operation is loaded.
     * @return jws
     */
    public JWS getJws() {
        return jws;
    }

    /**
     * initialize this service's method.
     * @throws ClassNotFoundException couldnt load parameter class
     * @throws NoSuchMethodException couldn't load method
     */
    private void initServiceMethod() throws ClassNotFoundException, NoSuchMethodException {

        // Types are taken in declaration order from getParameterType. For example, an OUT String
        // parameter contributes its holder class here, not String. They must match the service
        // method exactly.
        Class[] classes = new Class[webMethod.getWebParams().size()];
        int i = 0;
        for (WebParamDeclaration webParam : webMethod.getWebParams()) {
            classes[i++] = jws.loadClass(webParam.getParameterType());
        }
        serviceMethod = service.getClass().getMethod(webMethod.getMethodName(), classes);
    }
    
    /**
     * A header parameter becomes a HeaderParameter. A body parameter that is not OUT becomes a
     * SimpleParameter and marks that body input exists. Any parameter that is not IN is then
     * wrapped in a HolderParameter, whose inner parameter stays null for body OUT.
     */
    private void initParameters() 
                              throws Exception {
        Parameter parameter = null;
        for (WebParamDeclaration webParam : webMethod.getWebParams()) {
            parameter = null;
            if(webParam.isHeader()) {
                parameter = new HeaderParameter(jws, webParam);
            }else if(webParam.getMode() != WebParam.Mode.OUT) {
                hasBodyInput = true;
                parameter = new SimpleParameter(jws, webMethod, webParam);
            }
            
            if(webParam.getMode() != WebParam.Mode.IN) {
                parameter = new HolderParameter(parameter, jws, webMethod, webParam);
            }
            assert parameter != null;
            // Parameters are keyed by name, so two parameters with the same name would share one
            // entry.
            this.paramMap.put(webParam.getName(), parameter);
        }
        //out method.
        if (!webMethod.isOneway()) {
            // A one-way method has no result setter, so marshall must never run for it.
            resultMethod = jws.getSetMethod(webMethod.getFullyQualifiedOutputName(),
                    webMethod.getWebResult().getName(), webMethod.getWebResult()
                            .getType());
        }
    }

    /**
     * asynchronously call the service method.
     * 
     * @param soapInput
     *            xmlbean based input
     */
    void asyncInvoke(final SOAPInput soapInput) {
        // Each one-way call gets its own thread. Unmarshalling happens there, after the request
        // has returned, and errors are only logged.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Processor.logger.info("Oneway operation  " + webMethod.getName()
                            + ":Started ");
                    Object[] params = unmarshall(soapInput);
                    serviceMethod.invoke(service, params);
                } catch (Exception e) {
                    Processor.logger.info("Oneway operation " + webMethod.getName()
                            + ":Error " + e.getMessage());
                }
                Processor.logger.info("Oneway operation  " + webMethod.getName()
                        + ":Completed ");
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * synchronously call the service method.
     * 
     * @param soapInput
     *            xmlbean based input
     * @param soapOutput
     *            xmlbean based output
     * @return the xmlbean based output.
     * @throws SOAPException
     *             on any problem
     */
    SOAPOutput syncInvoke(SOAPInput soapInput, SOAPOutput soapOutput) throws SOAPException {
        Processor.logger.info("Invoking " + jws.getWebService().getName() + ":"
                + webMethod.getOperationQName());
        try {
            Object[] params = unmarshall(soapInput);
            Object result = null;
            try {
                result = serviceMethod.invoke(service, params);
                marshall(soapOutput, result, params);
                return soapOutput;
            } catch (InvocationTargetException e) {
                Throwable te = e.getTargetException();
                // Every exception from the service is rethrown. Only those in the declared thrown
                // set first get a typed fault added with their fault element.
                if (webMethod.getThrownSet().contains(te.getClass().getName())) {
                    soapOutput.addFault(BindingHelper.getTypeQName(jws.getTylar(), te
                            .getClass().getName()), webMethod.getFaultElementQName(te
                            .getClass().getName()), (Exception) te);
                }
                throw te;
            }
        } catch (Throwable t) {
            // Any throwable, including errors raised by the service, leaves as a SOAPException.
            throw new SOAPException(t);
        }
    }

    /**
     * unmarshall the request to java objects.
     * 
     * @param rawInput
     *            xmlbean based soap request
     * @return array of java objects
     * @throws Exception
     *             on any problem.
     */
    Object[] unmarshall(SOAPInput rawInput) throws Exception {
        SOAPInput soapInput = rawInput;
        // Document bare messages are read through SOAPInputWrapper. Wrapped and RPC input are used
        // as given.
        if (webMethod.getWebService().getSoapBinding().isDocumentStyle()
                && !webMethod.getWebService().getSoapBinding().isWrapped()) {
            soapInput = new SOAPInputWrapper(rawInput, this);
        }
        Object[] params = new Object[webMethod.getWebParams().size()];
        // A method with no parameters gets an empty array, and the body is not read.
        if (params.length > 0) {
            Object input = null;
            // The body wrapper is read only when some body parameter is IN or INOUT. Otherwise
            // every parameter receives a null input.
            if(hasBodyInput) {
                input = soapInput.getBodyInput(BindingHelper.getTypeQName(jws
                        .getTylar(), webMethod.getFullyQualifiedInputName()), jws
                        .loadClass(webMethod.getFullyQualifiedInputName()));
            }
            int i = 0;
            for (WebParamDeclaration webParam : webMethod.getWebParams()) {
                // Values are placed in declaration order, matching the types found in
                // initServiceMethod.
                Parameter parameter = paramMap.get(webParam.getName());
                params[i++] = parameter.getValue(soapInput, input);
            }
        }
        return params;
    }

    /**
     * marshalls the response to actual output.
     * @param rawOutput soap output
     * @param result result type
     * @param params input parameters
     * @throws Exception on marshalling error.
     */
    protected void marshall(SOAPOutput rawOutput, Object result, Object[] params)
            throws Exception {
        SOAPOutput soapOutput = rawOutput;
        if (webMethod.getWebService().getSoapBinding().isDocumentStyle()
                && !webMethod.getWebService().getSoapBinding().isWrapped()) {
            soapOutput = new SOAPOutputUnWrapper(rawOutput, this);
        }

        Object output = jws.loadClass(webMethod.getFullyQualifiedOutputName())
                .newInstance();
        // copy holder values into the output
        for (WebParamDeclaration webParam : webMethod.getWebParams()) {
            // The cast holds because initParameters wraps every parameter that is not IN in a
            // HolderParameter. Holder values are copied into a new output wrapper before the
            // result setter runs.
            if (webParam.getMode() != WebParam.Mode.IN) {
                HolderParameter parameter =
                    (HolderParameter)paramMap.get(webParam.getName());
                parameter.setValue(soapOutput, output);
            }
        }
        //result
        resultMethod.invoke(output, result);
        //set the output element
        String elementName = webMethod.getOutputName();
        QName type = BindingHelper.getTypeQName(jws.getTylar(), webMethod
                .getFullyQualifiedOutputName());

        // Document style uses the result's namespace, and RPC uses the service's target namespace.
        // The local name is always the output name.
        String ns = webMethod.getWebResult().getTargetNamespace();
        if (!webMethod.getWebService().getSoapBinding().isDocumentStyle()) {
            ns = webMethod.getWebService().getTargetNamespace();
        }
        QName resultElement = new QName(ns, elementName);
        soapOutput.setOutput(output, resultElement, type);

    }
}
