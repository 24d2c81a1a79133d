package com.bea.jwsri.wsdl;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.util.BindingHelper;
import com.bea.jwsri.util.DefaultJWSDeclarationVisitor;
import com.bea.staxb.buildtime.internal.tylar.Tylar;

import java.util.List;

import javax.jws.WebParam;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

/**
 * Checks the deployed WSDL against the declaration: the port type, the service and its port, and
 * for each web method an operation whose messages have the parts and element (document) or type
 * (rpc) names that the declaration and the tylar give.
 */
public class WSDLValidator extends DefaultJWSDeclarationVisitor {

    private Tylar tylar = null;
    private Definition definition = null;
    private PortType portType = null;

    public WSDLValidator(Tylar tylar, Definition definition) {
        this.tylar = tylar;
        this.definition = definition;
    }

    public void visit(WebServiceDeclaration webService) throws WSDLValidationException {
        portType = definition.getPortType(new QName(webService.getTargetNamespace(), webService.getName()));
        if (portType == null) {
            throw new WSDLValidationException("portType " + webService.getName());
        }
        Service service = definition.getService(webService.getServiceQName());
        if (service == null) {
            throw new WSDLValidationException("service " + webService.getServiceQName());
        }
        if (service.getPort(webService.getServiceName() + "Port") == null) {
            throw new WSDLValidationException("port " + webService.getServiceName() + "Port");
        }
    }

    public void visit(WebMethodDeclaration webMethod) throws WSDLValidationException {
        // wsdl4j adds an operation without input for a binding operation whose input name the
        // port type does not give, so the operation sought is the first with that name and an input
        Operation operation = null;
        for (Object o : portType.getOperations()) {
            if (operation == null && ((Operation) o).getName().equals(webMethod.getName()) && ((Operation) o).getInput() != null) {
                operation = (Operation) o;
            }
        }
        if (operation == null) {
            throw new WSDLValidationException("input of operation " + webMethod.getName());
        }
        Message input = operation.getInput().getMessage();
        Message output = operation.getOutput() == null ? null : operation.getOutput().getMessage();
        if (webMethod.isOneway() != (output == null)) {
            throw new WSDLValidationException("operation " + webMethod.getName() + " is one-way",
                webMethod.isOneway(), output == null);
        }
        if (webMethod.getWebService().getSoapBinding().isDocumentStyle()) {
            checkElement(input, webMethod.getOperationQName());
            if (output != null) {
                checkElement(output, webMethod.getOperationOutputQName());
            }
        } else {
            checkTypes(input, webMethod, WebParam.Mode.OUT, webMethod.getFullyQualifiedInputName());
            if (output != null) {
                checkTypes(output, webMethod, WebParam.Mode.IN, webMethod.getFullyQualifiedOutputName());
            }
        }
    }

    /**
     * A document message has one part, which names the element.
     */
    private void checkElement(Message message, QName element) throws WSDLValidationException {
        List parts = message.getOrderedParts(null);
        if (parts.size() != 1) {
            throw new WSDLValidationException("parts of message " + message.getQName(), 1, parts.size());
        }
        QName actual = ((Part) parts.get(0)).getElementName();
        if (!element.equals(actual)) {
            throw new WSDLValidationException("element of message " + message.getQName(), element, String.valueOf(actual));
        }
    }

    /**
     * An rpc message has a part of the wrapper's property type for each body parameter that does
     * not have the left-out mode; the output message also has the result.
     */
    private void checkTypes(Message message, WebMethodDeclaration webMethod, WebParam.Mode leftOut,
                            String wrapperClass) throws WSDLValidationException {
        int expected = 0;
        for (WebParamDeclaration webParam : webMethod.getNonHeaderParams()) {
            if (webParam.getMode() != leftOut) {
                checkType(message, webParam.getName(), wrapperClass, webParam.getElementQName());
                expected++;
            }
        }
        if (leftOut == WebParam.Mode.IN) {
            checkType(message, webMethod.getWebResult().getName(), wrapperClass, webMethod.getWebResult().getQName());
            expected++;
        }
        if (message.getParts().size() != expected) {
            throw new WSDLValidationException("parts of message " + message.getQName(), expected, message.getParts().size());
        }
    }

    private void checkType(Message message, String partName, String wrapperClass, QName element)
            throws WSDLValidationException {
        Part part = message.getPart(partName);
        if (part == null) {
            throw new WSDLValidationException("part " + partName + " of message " + message.getQName());
        }
        QName type = BindingHelper.getTypeQNameForElement(tylar, wrapperClass, element);
        if (!type.equals(part.getTypeName())) {
            throw new WSDLValidationException("type of part " + partName, type, String.valueOf(part.getTypeName()));
        }
    }
}
