package com.bea.jwsri;

import com.bea.jwsri.runtime.handler.HandlerChainFactory;
import com.bea.jwsri.util.JWSDeclarationVisitor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Root of the declaration tree. It holds the SOAP binding, the handler chain factory and the web
 * methods.
 */
public class WebServiceDeclaration implements JWSNamedDeclaration {

    private String name = null;

    private String targetNamespace = null;
    private String serviceName = null;
    private String className = null;
    private String wsdlLocation = null;
    private String endPointInterface = null;

    /**
     * Starts empty and is filled through getWebMethods(). Its order is the visit order of the
     * methods.
     */
    private List<WebMethodDeclaration> webMethods = new ArrayList<WebMethodDeclaration>();
    private SOAPBindingDeclaration soapBinding = null;
    private HandlerChainFactory handlerChainFactory = null;

    public WebServiceDeclaration(String name,
                                 String targetNamespace,
                                 String serviceName,
                                 String className,
                                 String wsdlLocation,
                                 String endPointInterface,
                                 SOAPBindingDeclaration soapBinding,
                                 HandlerChainFactory handlerChainFactory) {
        this.name = name;
        this.targetNamespace = targetNamespace;
        this.serviceName = serviceName;
        this.className = className;
        this.wsdlLocation = wsdlLocation;
        this.endPointInterface = endPointInterface;
        this.soapBinding = soapBinding;
        this.handlerChainFactory = handlerChainFactory;
    }

    /**
     * Returns the name of the {@code javax.jws.WebService} annotated class
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the target namespace where the {@code javax.jws.WebService} is located
     */
    public String getTargetNamespace() {
        return targetNamespace;
    }

    /**
     * Returns the service name
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Returns the URL that points to the WSDL describing this service
     */
    public String getWsdlLocation() {
        return wsdlLocation;
    }

    /**
     * Returns the QName for the WebService
     */
    public QName getServiceQName() {
        // Builds a new QName on each call. A null serviceName makes the QName constructor throw
        // IllegalArgumentException.
        return new QName(targetNamespace, serviceName);
    }

    /**
     * Returns the {@code SOAPBindingDeclaration} for this webservice
     */
    public SOAPBindingDeclaration getSoapBinding() {
        return soapBinding;
    }

    /**
     * Returns the {@code HandlerChainFactory} for this WebService
     */
    public HandlerChainFactory getHandlerChainFactory() {
        return handlerChainFactory;
    }

    /**
     * Returns the list of {@code WebMethodDeclaration} objects that are processed from the {@code javax.jws.WebService} annotated class
     */
    public List<WebMethodDeclaration> getWebMethods() {
        // Returns the live list, so adding to it adds methods to this service.
        return webMethods;
    }

    /**
     * Returns the class name where the javax.jws.WebService annotation was processed.
     */
    public String getClassName() {
        return className;
    }


    public String getEndPointInterface() {
        return endPointInterface;
    }

    public void accept(JWSDeclarationVisitor visitor) throws Exception {
        // Visit order is the service, then the binding, then each method with its parameters and
        // result. soapBinding must be non-null.
        visitor.visit(this);
        this.soapBinding.accept(visitor);
        for (WebMethodDeclaration webMethodDeclaration : webMethods) {
            webMethodDeclaration.accept(visitor);
        }
    }
}
