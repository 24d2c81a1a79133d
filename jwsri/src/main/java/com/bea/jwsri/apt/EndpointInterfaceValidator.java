/*
 * Checks a web service class against the declaration model built for it and reports each breach
 * through the context's messager with a numeric code. The visitor must reach the type first: that
 * visit records the type, indexes the service's web methods by Java method name and runs the
 * service-level checks. Method visits then look up their WebMethodDeclaration in that index, so a
 * method visited before the type would find no entry. Element names of bare document inputs and
 * results accumulate across all methods seen by one instance, so duplicates are caught between
 * methods, not only within one.
 */
package com.bea.jwsri.apt;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.WebServiceDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.VoidType;
import com.sun.mirror.util.SimpleDeclarationVisitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jws.HandlerChain;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.soap.SOAPMessageHandlers;
import javax.xml.namespace.QName;

/**
 * Validates a class annotated with javax.jws.WebService and its web methods
 */
class EndpointInterfaceValidator extends SimpleDeclarationVisitor {

    private WebServiceDeclaration webService = null;
    private ProcessContext ctx = null;
    private TypeDeclaration typeDecl = null;
    /**
     * Keyed by Java method name, so overloads sharing a name keep only the last one put.
     */
    private Map<String, WebMethodDeclaration> webMethods = new HashMap<String, WebMethodDeclaration>();
    /**
     * Filled only for document bare bindings and shared across methods, so a reused element name
     * in any later method is reported.
     */
    private Set<QName> inputElementNames = new HashSet<QName>();
    private Set<QName> resultElementNames = new HashSet<QName>();


    EndpointInterfaceValidator(WebServiceDeclaration webServiceDeclaration, ProcessContext ctx) {
        this.webService = webServiceDeclaration;
        this.ctx = ctx;
    }

    public void visitTypeDeclaration(TypeDeclaration typeDecl) {
        this.typeDecl = typeDecl;
        checkDuplicateOperations();
        checkSOAPBinding();
        checkHandlerChain();
    }

    private void checkHandlerChain() {
        HandlerChain handlerChain = this.typeDecl.getAnnotation(HandlerChain.class);
        // Reported only when both handler annotations are present on the type.
        if (handlerChain != null && this.typeDecl.getAnnotation(SOAPMessageHandlers.class) != null) {
            this.ctx.getMessager().error(typeDecl, 122);
        }
    }

    private void checkDuplicateOperations() {
        // vet out duplicate operations
        Set<String> names = new HashSet<String>();
        for (WebMethodDeclaration webMethod : this.webService.getWebMethods()) {
            // Each repeat is reported, so a name used three times yields two errors.
            if (names.contains(webMethod.getName())) {
                this.ctx.getMessager().error(this.typeDecl, 106, webMethod.getName());
            }
            names.add(webMethod.getName());

            // cache webMethodDecl for method decl lookup
            webMethods.put(webMethod.getMethodName(), webMethod);
        }
    }

    public void visitMethodDeclaration(MethodDeclaration methodDecl) {
        // Runs for every method, annotated or not, before the WebMethod check.
        checkFinalize(methodDecl);
        WebMethod webMethodAnn = methodDecl.getAnnotation(WebMethod.class);
        if (webMethodAnn != null) {
            // Looks up by simple name in the index from checkDuplicateOperations; methods without
            // WebMethod get no further checks.
            WebMethodDeclaration webMethod = webMethods.get(methodDecl.getSimpleName());
            checkPublic(methodDecl);
            checkWrapped(methodDecl, webMethod);
            checkExceptions(methodDecl);
            checkOneway(methodDecl, webMethod);
            checkResult(methodDecl, webMethod);
            checkParams(methodDecl, webMethod);
        }
    }

    private void checkParams(MethodDeclaration methodDecl, WebMethodDeclaration webMethod) {

        for (WebParamDeclaration webParam : webMethod.getWebParams()) {
            if (webService.getSoapBinding().isDocumentStyle()) {
                // In document style a non-header parameter must be IN; header parameters may have
                // any mode.
                if (!webParam.isHeader() && webParam.getMode() != WebParam.Mode.IN) {
                    ctx.getMessager().error(methodDecl, 117);
                }
                if (!webService.getSoapBinding().isWrapped()) {
                    QName elementQName = webParam.getElementQName();
                    if (inputElementNames.contains(elementQName)) {
                        ctx.getMessager().error(methodDecl, 124, elementQName);
                    }
                    inputElementNames.add(elementQName);
                }
            }
            // One-way methods reject every non-IN parameter, whatever the binding or header flag.
            if (webMethod.isOneway() && webParam.getMode() != WebParam.Mode.IN) {
                ctx.getMessager().error(methodDecl, 121);
            }
        }
    }

    private void checkResult(MethodDeclaration methodDecl, WebMethodDeclaration webMethod) {
        // Results and inputs use separate sets, so an input element and a result element with the
        // same QName are not reported as a clash.
        if (webService.getSoapBinding().isDocumentStyle() &&
            !webService.getSoapBinding().isWrapped()) {
            QName qName = webMethod.getWebResult().getQName();
            if (resultElementNames.contains(qName)) {
                ctx.getMessager().error(methodDecl, 123, qName);
            }
            resultElementNames.add(qName);
        }
    }

    private void checkFinalize(MethodDeclaration methodDecl) {
        // Only the no-argument finalize is rejected; overloads with parameters pass.
        if (methodDecl.getSimpleName().equals("finalize") &&
            methodDecl.getParameters().size() == 0) {
            ctx.getMessager().error(methodDecl, 109);
        }
    }

    private void checkPublic(MethodDeclaration methodDecl) {
        if (!methodDecl.getModifiers().contains(Modifier.PUBLIC)) {
            ctx.getMessager().error(methodDecl, 110, methodDecl.getSimpleName());
        }
    }

    private void checkWrapped(MethodDeclaration methodDecl, WebMethodDeclaration webMethod) {
        // Counts non-header parameters only: a bare document method may have any number of headers
        // but exactly one body parameter. For example, two body parameters plus one header give a
        // count of 2 and an error.
        if (webService.getSoapBinding().isDocumentStyle() &&
            !webService.getSoapBinding().isWrapped() &&
            webMethod.getNonHeaderParams().size() != 1) {
            ctx.getMessager().error(methodDecl, 111);
        }
    }

    private void checkSOAPBinding() {
        // Any use other than literal is reported.
        if (!webService.getSoapBinding().isLiteral()) {
            this.ctx.getMessager().error(this.typeDecl, 112);
        }

        // reject the invalid combination of non-document style and wrapped
        if (!webService.getSoapBinding().isDocumentStyle() &&
            webService.getSoapBinding().isWrapped()) {
            this.ctx.getMessager().error(this.typeDecl, 113);
        }
    }


    private void checkOneway(MethodDeclaration methodDecl, WebMethodDeclaration webMethod) {

        // A one-way method must return void and declare no thrown types; a request-response method
        // must not return void.
        boolean voidReturn = methodDecl.getReturnType() instanceof VoidType;
        if (webMethod.isOneway()) {
            if (!voidReturn) {
                this.ctx.getMessager().error(methodDecl, 114);
            }
            if (methodDecl.getThrownTypes().size() > 0) {
                this.ctx.getMessager().error(methodDecl, 115);
            }
        }
        else {
            if (voidReturn) {
                ctx.getMessager().error(methodDecl, 125);
            }
        }
    }

    /**
     * Reports an error if the method declares a thrown type that is an Error or RuntimeException
     * or a subclass of either.
     */
    private void checkExceptions(MethodDeclaration methodDecl) {
        // For each thrown type, walks up the superclass chain comparing qualified names. For
        // example, IllegalArgumentException reaches RuntimeException one level up and is reported.
        // The scan stops at the first unchecked type found.
        boolean foundUnchecked = false;
        Collection<ReferenceType> thrownTypes = methodDecl.getThrownTypes();
        Iterator<ReferenceType> iterator = thrownTypes.iterator();
        while (!foundUnchecked && iterator.hasNext()) {
            ReferenceType referenceType = iterator.next();
            assert referenceType instanceof ClassType;
            ClassType classType = (ClassType) referenceType;
            while (!foundUnchecked && classType != null) {
                ClassDeclaration classDecl = classType.getDeclaration();
                // An unresolved declaration ends the whole check at once with no report, even if
                // later thrown types remain.
                if (classDecl == null) return;
                if (classDecl.getQualifiedName().equals(Error.class.getName()) ||
                    classDecl.getQualifiedName().equals(RuntimeException.class.getName())) {
                    foundUnchecked = true;
                    break;
                }
                classType = classDecl.getSuperclass();
            }
        }
        if (foundUnchecked) {
            ctx.getMessager().error(methodDecl, 116);
        }
    }
}
