/*
 * Matches a web service declaration against a parsed WSDL definition and copies wrapper element
 * names from the WSDL onto the method declarations. Visiting the service must come first: it looks
 * up the portType named by the service's target namespace and name and keeps it for the method
 * visits. If no portType is found, the error is reported and every later method visit does
 * nothing. For each method, an operation with the same name is looked up. Only when the binding is
 * document style and wrapped is the element of the single part of the input and output messages
 * stored on the method. Problems are reported through the context's messager against the class
 * declaration rather than thrown.
 */
package com.bea.jwsri.apt;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.util.DefaultJWSDeclarationVisitor;
import com.sun.mirror.declaration.ClassDeclaration;

import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

/**
 * used by the wsdl processor to associate wsdl portType to webservice
 */
class WebServiceWSDLMerger extends DefaultJWSDeclarationVisitor {

    private ClassDeclaration classDecl = null;

    private ProcessContext ctx = null;

    private Definition definition = null;

    private PortType portType = null;

    WebServiceWSDLMerger(ProcessContext ctx, ClassDeclaration classDecl,
            Definition definition) {
        this.ctx = ctx;
        this.classDecl = classDecl;
        this.definition = definition;
    }

    public void visit(WebServiceDeclaration webService) throws Exception {

        QName qName = new QName(webService.getTargetNamespace(), webService.getName());
        // Returns null when the WSDL has no portType with this QName, which the check below turns
        // into error 130.
        this.portType = definition.getPortType(qName);

        if (this.portType == null) {
            ctx.getMessager().error(classDecl, 130,
                    qName);
        }
    }

    public void visit(WebMethodDeclaration webMethod) throws Exception {

        if (portType != null) {
            Operation op = null;
            List list = portType.getOperations();
            // Stops at the first operation, in portType order, whose name matches and which has an
            // input, so later operations with the same name are never considered.
            for (int i = 0; op == null && i < list.size(); i++) {
                Operation operation = (Operation) list.get(i);
                if (operation.getName().equals(webMethod.getName())
                        && operation.getInput() != null) {
                    op = operation;
                }
            }
            if (op == null) {
                ctx.getMessager().error(classDecl, 131,
                        webMethod.getName());
            } else if (webMethod.getWebService().getSoapBinding().isDocumentStyle()
                    && webMethod.getWebService().getSoapBinding().isWrapped()) {
                setInputElementQName(webMethod, op);
                setOutputElementQName(webMethod, op);
            }
        }
    }

    private void setInputElementQName(WebMethodDeclaration webMethod, Operation op) {
        Input input = op.getInput();
        if (input == null) {
            ctx.getMessager().error(classDecl, 132,
                    op.getName(), "input");
        } else {
            Map map = input.getMessage().getParts();
            // The message must have exactly one part, since that part's element is the wrapper; a
            // null parts map is reported as a count of 0, and two parts give error 133 with
            // "input" and 2.
            if (map == null || map.size() != 1) {
                ctx.getMessager().error(classDecl, 133,
                        op.getName(), "input", map == null ? 0 : map.size());
            } else {
                // With exactly one entry, map iteration order does not matter.
                Part part = (Part) map.values().iterator().next();
                webMethod.setInputQName(part.getElementName());
            }
        }
    }

    private void setOutputElementQName(WebMethodDeclaration webMethod, Operation op) {
        Output output = op.getOutput();
        // A missing output is reported as error 132 with "output", in the same way as a missing
        // input.
        if (output == null) {
            ctx.getMessager().error(classDecl, 132,
                    op.getName(), "output");
        } else {
            Map map = output.getMessage().getParts();
            if (map == null || map.size() != 1) {
                ctx.getMessager().error(classDecl, 133,
                        op.getName(), "output", map == null ? 0 : map.size());
            } else {
                Part part = (Part) map.values().iterator().next();
                webMethod.setOutputQName(part.getElementName());
            }
        }
    }

}
