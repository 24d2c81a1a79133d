/*
 * Describes one web operation: its names, action, one-way flag, parameters, result, declared
 * exceptions and owning service. The request and response element names are derived at
 * construction and can be replaced later through the two setters. The operation-name getters
 * consult the owning service's SOAP binding and choose the wrapper element, the first parameter's
 * element or the plain operation name, so the service must carry a binding before they are called.
 * accept walks the method, then its parameters in order, then its result.
 */
package com.bea.jwsri;

import com.bea.jwsri.util.JWSDeclarationVisitor;
import com.bea.jwsri.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public class WebMethodDeclaration implements JWSNamedDeclaration {
    // name of the webMethod	
    private String operationName = null;
    // name of the method
    private String methodName = null;
    private String action = null;
    private boolean oneway = false;
    // list of params
    private List<WebParamDeclaration> webParams = new ArrayList<WebParamDeclaration>();
    // result
    private WebResultDeclaration webResult = null;
    // hosting service
    private WebServiceDeclaration webService = null;
    // set of thrown exceptions
    private Set<String> thrownSet = new HashSet<String>();
    /**
     * Element names of the request and response messages, seeded in the constructor and
     * replaceable through setInputQName and setOutputQName.
     */
    private QName inputQName = null;
    private QName outputQName = null;


    /**
     * Creates a new WebMethodDeclaration
     */
    public WebMethodDeclaration(WebServiceDeclaration webService,
                                String operationName,
                                String methodName,
                                String action,
                                WebResultDeclaration webResult,
                                boolean oneway,
                                Set<String> thrownSet) {
        this.webService = webService;
        this.operationName = operationName;
        this.methodName = methodName;
        this.action = action;
        this.webResult = webResult;
        this.oneway = oneway;
        // Copies the caller's set, so later changes to that set are not seen here.
        this.thrownSet.addAll(thrownSet);
        // Both names need non-null webService and webResult. For operation "add" the input becomes
        // addRequest in the service namespace and the output addResponse in the result's
        // namespace, not the service's.
        this.inputQName = new QName(webService.getTargetNamespace(), getName() + "Request");
        this.outputQName = new QName(webResult.getTargetNamespace(), getName() + "Response");
    }

    /**
     * Returns the input name for this specified method
     */
    public String getInputName() {
        return inputQName.getLocalPart();
    }

    public void setInputQName(QName inputQName) {
        this.inputQName = inputQName;
    }

    public String getOutputName() {
        return outputQName.getLocalPart();
    }

    public void setOutputQName(QName outputQName) {
        this.outputQName = outputQName;
    }

    /**
     * return the fully qualified name
     */
    public String getFullyQualifiedInputName() {
        // Joins what StringUtil.getPackage returns for the service class, a dot, and the input
        // local name, which reflects any replacement made by setInputQName.
        String packageName = StringUtil.getPackage(webService.getClassName());
        return packageName + "." + getInputName();
    }

    /**
     * return the fully qualified name
     */
    public String getFullyQualifiedOutputName() {
        String packageName = StringUtil.getPackage(webService.getClassName());
        return packageName + "." + getOutputName();
    }

    /**
     * The namespace comes from the service and the local part is the simple class name that
     * StringUtil derives.
     */
    public QName getFaultElementQName(String className) {
        return new QName(webService.getTargetNamespace(), StringUtil.getSimpleClassName(className));
    }

    public String getOperationName() {
        // Document wrapped gives the input element name, e.g. "addRequest". Document bare gives
        // the name of the first entry in the parameter list, so at least one parameter must exist.
        // RPC gives the operation name itself, e.g. "add".
        if (webService.getSoapBinding().isDocumentStyle()) {
            if (webService.getSoapBinding().isWrapped()) {
                return getInputName();
            } else {
                return getWebParams().get(0).getName();
            }
        } else {
            return getName();
        }
    }

    /**
     * Same three cases as getOperationName but as QNames; the RPC case builds a name in the
     * service namespace rather than using inputQName.
     */
    public QName getOperationQName() {
        if (webService.getSoapBinding().isDocumentStyle()) {
            if (webService.getSoapBinding().isWrapped()) {
                return inputQName;
            } else {
                return getWebParams().get(0).getElementQName();
            }
        } else {
            return new QName(webService.getTargetNamespace(), getName());
        }
    }

    /**
     * Only document bare uses the result's own element; every other combination, including RPC,
     * uses outputQName.
     */
    public QName getOperationOutputQName() {
        if (webService.getSoapBinding().isDocumentStyle() &&
            !webService.getSoapBinding().isWrapped()) {
            return getWebResult().getQName();
        } else {
            return outputQName;
        }
    }

    /**
     * Returns the simple name of the webMethod
     */
    public String getName() {
        return operationName;
    }


    /**
     * Returns the name of the method
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * Returns the list of {@link com.bea.jwsri.WebParamDeclaration} objects for the parameters of this method
     */
    public List<WebParamDeclaration> getWebParams() {
        // Returns the live list, not a copy; no other method here adds parameters, so callers fill
        // it through this list.
        return webParams;
    }


    public List<WebParamDeclaration> getHeaderParams() {
        return getParamsInternal(true);
    }

    public List<WebParamDeclaration> getNonHeaderParams() {
        return getParamsInternal(false);
    }

    /**
     * Keeps parameters whose header flag equals the argument, in declaration order, and returns a
     * fresh read-only list, so later changes to webParams are not reflected in it.
     */
    private List<WebParamDeclaration> getParamsInternal(boolean header) {
        List<WebParamDeclaration> list = new ArrayList<WebParamDeclaration>();
        for (WebParamDeclaration webParam : this.webParams) {
            if (header == webParam.isHeader()) {
                list.add(webParam);
            }
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns the result for this method
     */
    public WebResultDeclaration getWebResult() {
        return webResult;
    }

    /**
     * Returns the action for this method
     */
    public String getAction() {
        return action;
    }

    /**
     * Returns if this method is one-way
     */
    public boolean isOneway() {
        return oneway;
    }

    /**
     * Returns the set of exceptions thrown by this method
     */
    public Set<String> getThrownSet() {
        return Collections.unmodifiableSet(thrownSet);
    }

    /**
     * Returns the {@code WebServiceDeclaration} that this belongs to
     */
    public WebServiceDeclaration getWebService() {
        return webService;
    }


    /**
     * The visitor sees the method before its parameters and result; webResult must be non-null
     * here.
     */
    public void accept(JWSDeclarationVisitor visitor) throws Exception {
        visitor.visit(this);
        for (WebParamDeclaration webParamDeclaration : webParams) {
            webParamDeclaration.accept(visitor);
        }
        this.webResult.accept(visitor);
    }


}
