/*
 * Builds the WebServiceDeclaration for an implementation class whose @WebService names an endpoint
 * interface, by visiting that interface. Name, wsdlLocation and targetNamespace come from the
 * interface's @WebService, while serviceName, SOAP binding and handler chain come from the class.
 * Every visited interface method becomes a web method, and parameter handling is inherited
 * unchanged.
 */
package com.bea.jwsri.apt;

import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.util.StringUtil;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;

import javax.jws.WebMethod;
import javax.jws.WebService;

class WebServiceEndpointBuilder
        extends WebServiceBuilder
{
    /**
     * Kept because the visitor walks the interface, yet service name, binding and handler chain
     * are read from the class.
     */
    private ClassDeclaration classDeclaration = null;

    public WebServiceEndpointBuilder(ClassDeclaration classDeclaration, ProcessContext ctx)
    {
        super(ctx);
        this.classDeclaration = classDeclaration;
    }

    /**
     * A serviceName or endpointInterface set on the interface is reported as error 102 or 103, but
     * the declaration is still built. An empty interface targetNamespace falls back to the package
     * of the implementation class, not of the interface.
     */
    public void visitInterfaceDeclaration(InterfaceDeclaration interfaceDeclaration)
    {
        // check the WebService annotation for disallowed values

        WebService webServiceEndpointAnn =
                interfaceDeclaration.getAnnotation(WebService.class);

        WebService webServiceAnn =
                classDeclaration.getAnnotation(WebService.class);
        // Asserts run only when assertions are enabled; without them a class lacking @WebService
        // fails on the next line with a NullPointerException.
        assert (webServiceAnn != null);
        String endPointInterface = webServiceAnn.endpointInterface();
        assert (! StringUtil.isEmpty(endPointInterface));

        String className = classDeclaration.getQualifiedName();

        String name = webServiceEndpointAnn.name();
        if (StringUtil.isEmpty(name))
        {
            name = interfaceDeclaration.getSimpleName();
        }

        String targetNamespace = webServiceEndpointAnn.targetNamespace();
        if (StringUtil.isEmpty(targetNamespace))
        {
            targetNamespace = StringUtil.getPackage(className);
        }

        String serviceName = webServiceEndpointAnn.serviceName();
        if (! StringUtil.isEmpty(serviceName))
        {
            ctx.getMessager().error(interfaceDeclaration, 102);
        }

        if (! StringUtil.isEmpty(webServiceEndpointAnn.endpointInterface()))
        {
            ctx.getMessager().error(interfaceDeclaration, 103);
        }

        serviceName = webServiceAnn.serviceName();
        if (StringUtil.isEmpty(serviceName))
        {
            serviceName = classDeclaration.getSimpleName()+"Service";
        }

        String wsdlLocation = webServiceEndpointAnn.wsdlLocation();

        webServiceDecl = new WebServiceDeclaration(name, targetNamespace, serviceName,
          className, wsdlLocation, endPointInterface, buildSoapBinding(classDeclaration),
          buildHandlerChainFactory(classDeclaration));
    }

    /**
     * Overrides base method so every method of the endpoint interface
     * becomes a web method, using its WebMethod annotation when present.
     * @param methodDeclaration
     */
    @Override
    public void visitMethodDeclaration(MethodDeclaration methodDeclaration)
    {
        // An unannotated method gets buildMethod's defaults, so webMethodDecl is always set here
        // and the method's parameters are always recorded.
        webMethodDecl = null;

        WebMethod webMethodAnn = methodDeclaration.getAnnotation(WebMethod.class);
        if (webMethodAnn != null)
        {
            webMethodDecl = buildWebMethod(webMethodAnn, methodDeclaration);
        }
        else
        {
            // @WebMethod is not required here so call shared method to allow
            // the default annotation values to be set for the method.
            webMethodDecl = buildMethod(methodDeclaration);
        }
        if (webMethodDecl != null)
        {
            webServiceDecl.getWebMethods().add(webMethodDecl);
        }
    }
}
