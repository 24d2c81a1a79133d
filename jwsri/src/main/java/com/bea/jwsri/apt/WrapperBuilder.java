/*
 * Writes Java sources for the input and output wrapper beans of each web method through the
 * annotation-processing Filer. Visiting the service must come first, because the method visit
 * takes the package from the stored service's class name. The input bean gets a property for each
 * non-header IN or INOUT parameter. The output bean gets the result plus each non-header OUT or
 * INOUT parameter. The input bean is always written; the output bean is written only for methods
 * that are not one-way.
 */
package com.bea.jwsri.apt;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.source.ClassSource;
import com.bea.jwsri.util.DefaultJWSDeclarationVisitor;
import com.bea.jwsri.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.jws.WebParam;

/**
 * Generates the input and output wrapper bean sources for each web method.
 *
 */
class WrapperBuilder extends DefaultJWSDeclarationVisitor {

    private ProcessContext ctx = null;

    private WebServiceDeclaration webServiceDecl = null;

    WrapperBuilder(ProcessContext ctx) {
        this.ctx = ctx;
    }

    public void visit(WebServiceDeclaration webServiceDeclaration) throws Exception {
        this.webServiceDecl = webServiceDeclaration;
    }

    public void visit(WebMethodDeclaration webMethodDecl) throws Exception {
        // Wrappers are placed in the service class's own package, so their names come out as that
        // package plus the method's input or output name.
        String packageName = StringUtil.getPackage(webServiceDecl.getClassName());
        ClassSource inSource = new ClassSource(packageName, webMethodDecl.getInputName());
        ClassSource outSource = new ClassSource(packageName, webMethodDecl.getOutputName());

        // The result is added before any parameter; one-way methods have no result member.
        if (!webMethodDecl.isOneway()) {
            outSource.addJavaBeanMember(webMethodDecl.getWebResult().getType(),
                    webMethodDecl.getWebResult().getName());
        }
        for(WebParamDeclaration webParam: webMethodDecl.getNonHeaderParams()) {
            // An INOUT parameter becomes a property of both beans.
            if(webParam.getMode() == WebParam.Mode.IN || webParam.getMode() == WebParam.Mode.INOUT) {
                inSource.addJavaBeanMember(webParam.getType(), webParam.getName());
            }
            if(webParam.getMode() == WebParam.Mode.OUT || webParam.getMode() == WebParam.Mode.INOUT) {
                outSource.addJavaBeanMember(webParam.getType(), webParam.getName());
            }
        }
        // Written even when it has no members, so a method with no body parameters still gets an
        // empty input bean.
        createWrapper(inSource);

        if (!webMethodDecl.isOneway()) {
            createWrapper(outSource);
        }
    }

    /**
     * The writer is closed in finally even if writeTo fails; if createSourceFile itself throws,
     * nothing is open and the check below skips the close.
     */
    private void createWrapper(ClassSource classSource) throws IOException {
        PrintWriter printWriter = null;
        try {
            printWriter = ctx.getEnvironment().getFiler().createSourceFile(
                    classSource.getFullyQualifiedName());
            classSource.writeTo(printWriter);
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

}
