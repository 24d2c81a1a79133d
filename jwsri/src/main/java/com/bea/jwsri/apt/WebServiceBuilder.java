/*
 * A mirror declaration visitor that turns a JWS implementation class into a WebServiceDeclaration.
 * visitClassDeclaration has to come first: it fixes the all-web-methods flag and creates
 * webServiceDecl, to which visitMethodDeclaration and visitParameterDeclaration then append. Each
 * method visit resets webMethodDecl, and the parameter visits that follow attach their
 * WebParamDeclarations to it, so parameters of a method that is not a web method are dropped.
 * Names, namespaces and binding settings fall back from annotation values to defaults derived from
 * the class, and holder type problems are reported through the context's messager rather than
 * thrown.
 */
package com.bea.jwsri.apt;

import com.bea.jwsri.SOAPBindingDeclaration;
import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.WebResultDeclaration;
import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.runtime.handler.HandlerChainClassFactory;
import com.bea.jwsri.runtime.handler.HandlerChainFactory;
import com.bea.jwsri.runtime.handler.HandlerChainFileFactory;
import com.bea.jwsri.util.StringUtil;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.type.VoidType;
import com.sun.mirror.util.SimpleDeclarationVisitor;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.jws.HandlerChain;
import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

class WebServiceBuilder
  extends SimpleDeclarationVisitor
{
  protected WebServiceDeclaration webServiceDecl = null;
  protected WebMethodDeclaration webMethodDecl = null;
  protected ProcessContext ctx = null;
  private boolean allWebMethods = true;

  WebServiceBuilder(ProcessContext ctx)
  {
    this.ctx = ctx;
  }

  WebServiceDeclaration getWebServiceDeclaration()
  {
    return webServiceDecl;
  }

  /**
   * Must be visited before any method or parameter, since those visits add to the webServiceDecl
   * created here. Empty annotation values fall back: name to the simple class name,
   * targetNamespace to StringUtil.getPackage of the qualified name, serviceName to the simple name
   * plus Service, so com.acme.Calc gets CalcService. The endpointInterface assert is checked only
   * when assertions are enabled.
   */
  public void visitClassDeclaration(ClassDeclaration classDeclaration)
  {
    // make note whether every method is to be treated as a web method
    setAllWebMethodsFlag(classDeclaration);

    // check the WebService annotation
    WebService webServiceAnn =
                classDeclaration.getAnnotation(WebService.class);

    String endPointInterface = webServiceAnn.endpointInterface();
    assert (StringUtil.isEmpty(endPointInterface));

    String className = classDeclaration.getQualifiedName();

    String name = webServiceAnn.name();
    if (StringUtil.isEmpty(name))
    {
      name = classDeclaration.getSimpleName();
    }

    String targetNamespace = webServiceAnn.targetNamespace();
    if (StringUtil.isEmpty(targetNamespace))
    {
      targetNamespace = StringUtil.getPackage(className);
    }

    String serviceName = webServiceAnn.serviceName();
    if (StringUtil.isEmpty(serviceName))
    {
      serviceName = classDeclaration.getSimpleName()+"Service";
    }

    String wsdlLocation = webServiceAnn.wsdlLocation();

    webServiceDecl = new WebServiceDeclaration(name, targetNamespace, serviceName,
      className, wsdlLocation, endPointInterface, buildSoapBinding(classDeclaration),
      buildHandlerChainFactory(classDeclaration));
  }

  private void setAllWebMethodsFlag(ClassDeclaration classDeclaration)
  {
    Collection<MethodDeclaration> methods = classDeclaration.getMethods();
    Iterator<MethodDeclaration> iterator = methods.iterator();
    // Stops scanning at the first annotated method, since one is enough to clear the flag.
    while(allWebMethods && iterator.hasNext())
    {
      MethodDeclaration methodDeclaration = iterator.next();
      if(methodDeclaration.getAnnotation(WebMethod.class)!=null)
      {
        // once any method is annotated with @WebMethod, only
        // annotated methods are treated as web methods
        allWebMethods = false;
      }
    }
  }

  public void visitMethodDeclaration(MethodDeclaration methodDeclaration)
  {
    // Reset first so that, for a method that is not a web method, visitParameterDeclaration sees
    // null and skips its parameters instead of adding them to the previous method.
    webMethodDecl = null;
    if(allWebMethods)
    {
      webMethodDecl = buildMethod(methodDeclaration);
    }
    else
    {
      WebMethod webMethodAnn = methodDeclaration.getAnnotation(WebMethod.class);
      if(webMethodAnn!=null)
      {
        webMethodDecl = buildWebMethod(webMethodAnn, methodDeclaration);
      }
    }
    
    if(webMethodDecl!=null)
    {
      webServiceDecl.getWebMethods().add(webMethodDecl);
    }
  }

  protected WebMethodDeclaration buildMethod(MethodDeclaration methodDeclaration)
  {
    String methodName = methodDeclaration.getSimpleName();
    String operationName = methodName;
    String action = "";
    boolean oneway = false;
    return new WebMethodDeclaration(webServiceDecl, operationName, methodName,
                        action, buildWebResult(methodDeclaration), oneway, 
                        getThrownSet(methodDeclaration));
  }

  /**
   * Thrown types are kept in their toString form, the names TylarBuilder later loads; the set
   * drops repeats and keeps no declaration order.
   */
  protected static Set<String> getThrownSet(MethodDeclaration methodDeclaration)
  {
    Set<String> thrownSet = new HashSet<String>();
    Collection<ReferenceType> thrownTypes = methodDeclaration.getThrownTypes();
    for(ReferenceType referenceType : thrownTypes)
    {
      thrownSet.add(referenceType.toString());
    }
    return thrownSet;
  }

  protected WebMethodDeclaration buildWebMethod(WebMethod webMethodAnn, MethodDeclaration methodDeclaration)
  {
    String methodName = methodDeclaration.getSimpleName();
    String operationName = webMethodAnn.operationName();
    if (StringUtil.isEmpty(operationName))
    {
      operationName = methodName;
    }
    String action = webMethodAnn.action();
    if (StringUtil.isEmpty(action))
    {
      action = "";
    }
    boolean oneway = methodDeclaration.getAnnotation(Oneway.class) != null;
    return new WebMethodDeclaration(webServiceDecl, operationName, methodName,
                              action, buildWebResult(methodDeclaration), oneway,
                              getThrownSet(methodDeclaration));
  }

  public void visitParameterDeclaration(ParameterDeclaration parameterDeclaration)
  {
    if (webMethodDecl != null)
    {
      String name = null;
      String targetNamespace = null;
      WebParam.Mode mode = WebParam.Mode.IN;
      boolean header = false;

      WebParam webParamAnn = parameterDeclaration.getAnnotation(WebParam.class);
      if (webParamAnn != null)
      {
        name = webParamAnn.name();
        targetNamespace = webParamAnn.targetNamespace();
        mode = webParamAnn.mode();
        header = webParamAnn.header();
      }

      if (StringUtil.isEmpty(name))
      {
        name = parameterDeclaration.getSimpleName();
      }

      targetNamespace = getTargetNamespace(targetNamespace,
                                           parameterDeclaration,
                                           WebParam.class, header);

      String parameterType = parameterDeclaration.getType().toString();
      String type = parameterType;

      if ((!webServiceDecl.getSoapBinding().isDocumentStyle() || header) &&
        mode != WebParam.Mode.IN)
      {
        type = getType(parameterDeclaration);
      }

      WebParamDeclaration webParamDecl =
        new WebParamDeclaration(name, targetNamespace, type, parameterType, mode, header);

      webMethodDecl.getWebParams().add(webParamDecl);
    }
  }

  private String getTargetNamespace(String targetNamespace, Declaration decl,
                                    Class<? extends Annotation> annotationClass,
                                    boolean header)
  {
    // unless header, for rpc or wrapped bindings the targetnamespace comes from WS
    if (!header && (!webServiceDecl.getSoapBinding().isDocumentStyle() ||
        webServiceDecl.getSoapBinding().isWrapped()))
    {
      if (!StringUtil.isEmpty(targetNamespace))
      {
        ctx.getMessager().warn(decl, 126, annotationClass.getName());
      }
      targetNamespace = webServiceDecl.getTargetNamespace();
    }
    else
    {
      if (StringUtil.isEmpty(targetNamespace))
      {
        targetNamespace = webServiceDecl.getTargetNamespace();
      }
    }

    return targetNamespace;
  }

  /**
   * For a parameter whose mode is not IN, checks that its type is a Holder class with a public
   * "value" field, a public no-arg constructor and a public one-arg constructor taking the value
   * type. Failures are reported through the messager. Returns the value field type as a string,
   * e.g. "int" for an int holder. Returns null if the type is not a class, Holder cannot be
   * found or the class has no field named value.
   */
  private String getType(ParameterDeclaration webParamDeclaration)
  {
    TypeMirror typeMirror = webParamDeclaration.getType();
    // Only class types pass, so a primitive parameter is reported as error 118 and yields null.
    if (!(typeMirror instanceof ClassType))
    {
      ctx.getMessager().error(webParamDeclaration, 118);
      return null;
    }

    ClassType classType = (ClassType)typeMirror;
    ClassDeclaration classDeclaration = classType.getDeclaration();

    // ClassType class must implement Holder interface

    TypeDeclaration typeDecl =
      ctx.getEnvironment().getTypeDeclaration("javax.xml.rpc.holders.Holder");
    // Holder has to be known to the processing environment, or the assignability test below cannot
    // be made.
    if (typeDecl == null)
    {
      ctx.getMessager().error(webParamDeclaration, 118);
      return null;
    }

    DeclaredType declaredType =
      ctx.getEnvironment().getTypeUtils().getDeclaredType(typeDecl, new TypeMirror[]{});
    // A non-Holder is reported but the field and constructor checks still run, so several errors
    // can appear for one parameter.
    if (!ctx.getEnvironment().getTypeUtils().isAssignable(typeMirror, declaredType))
    {
      ctx.getMessager().error(webParamDeclaration, 118);
    }

    // ClassType class must have a public field named "value" of type T

    FieldDeclaration valueField = null;
    Collection<FieldDeclaration> fieldDeclarations = classDeclaration.getFields();
    Iterator<FieldDeclaration> iterator = fieldDeclarations.iterator();
    // Takes the first field named value.
    while (valueField == null && iterator.hasNext())
    {
      FieldDeclaration fieldDeclaration = iterator.next();
      if (fieldDeclaration.getSimpleName().equals("value"))
      {
        valueField = fieldDeclaration;
      }
    }
    if (valueField == null)
    {
      ctx.getMessager().error(webParamDeclaration, 119);
      return null;
    }

    String type = valueField.getType().toString();

    Collection<Modifier> modifiers = valueField.getModifiers();
    // A non-public value field is reported, yet its type is still returned.
    if (!modifiers.contains(Modifier.PUBLIC))
    {
      ctx.getMessager().error(webParamDeclaration, 119);
    }

    // ClassType must implement default and value-based constructors

    boolean defaultPub = false;
    boolean valuePub = false;

    Collection<ConstructorDeclaration> constructors = classDeclaration.getConstructors();
    Iterator<ConstructorDeclaration> constructorIterator = constructors.iterator();
    // Stops as soon as both public constructors have been found.
    while (!(defaultPub && valuePub) && constructorIterator.hasNext())
    {
      ConstructorDeclaration constructor = constructorIterator.next();
      if (constructor.getModifiers().contains(Modifier.PUBLIC))
      {
        if (constructor.getParameters().size() == 0)
        {
          defaultPub = true;
        }
        else if (constructor.getParameters().size() == 1)
        {
          // Types are compared as strings, so a value field of type int matches a public
          // constructor whose only parameter prints as int.
          if (constructor.getParameters().iterator().next().getType().toString().equals(type))
          {
            valuePub = true;
          }
        }
      }
    }

    // Missing either constructor gives a single error 120.
    if (!defaultPub || !valuePub)
    {
      ctx.getMessager().error(webParamDeclaration, 120);
    }

    return type;
  }

  protected SOAPBindingDeclaration buildSoapBinding(TypeDeclaration typeDecl)
  {
    SOAPBinding.Style style = null;
    SOAPBinding.Use use = null;
    SOAPBinding.ParameterStyle parameterStyle = null;

    SOAPBinding soapBindingAnn = typeDecl.getAnnotation(SOAPBinding.class);
    if (soapBindingAnn != null)
    {
      style = soapBindingAnn.style();
      use = soapBindingAnn.use();
      parameterStyle = soapBindingAnn.parameterStyle();
    }

    // set to default values if not set in annotation
    if (style == null)
    {
      style = SOAPBinding.Style.DOCUMENT;
    }
    if (use == null)
    {
      use = SOAPBinding.Use.LITERAL;
    }
    if (parameterStyle == null)
    {
      parameterStyle = style == SOAPBinding.Style.DOCUMENT ?
      SOAPBinding.ParameterStyle.WRAPPED : SOAPBinding.ParameterStyle.BARE;
    }

    // the parameter style is always BARE for RPC
    if (style == SOAPBinding.Style.RPC)
    {
      parameterStyle = SOAPBinding.ParameterStyle.BARE;
    }

    return new SOAPBindingDeclaration(style, use, parameterStyle);
  }

  protected HandlerChainFactory buildHandlerChainFactory(ClassDeclaration classDecl)
  {
    HandlerChain handlerChainAnn = classDecl.getAnnotation(HandlerChain.class);
    if (handlerChainAnn != null)
    {
      return new HandlerChainFileFactory(
        classDecl.getQualifiedName(), handlerChainAnn.file(), handlerChainAnn.name());
    }
    return new HandlerChainClassFactory(classDecl.getQualifiedName());
  }

  /**
   * The name falls back to WebResultDeclaration.DEFAULT_NAME, the namespace follows the non-header
   * rule of getTargetNamespace, and the type stays null for a void method.
   */
  protected WebResultDeclaration buildWebResult(MethodDeclaration methodDecl)
  {
    String name = null;
    String targetNamespace = null;
    String type = null;

    WebResult webResultAnn = methodDecl.getAnnotation(WebResult.class);
    if (webResultAnn != null)
    {
      name = webResultAnn.name();
      targetNamespace = webResultAnn.targetNamespace();
    }

    if (StringUtil.isEmpty(name))
    {
      name = WebResultDeclaration.DEFAULT_NAME;
    }

    targetNamespace = getTargetNamespace(targetNamespace, methodDecl,
                                          WebResult.class, false);

    if (!(methodDecl.getReturnType() instanceof VoidType))
    {
      type = methodDecl.getReturnType().toString();
    }

    return new WebResultDeclaration(name, targetNamespace, type);
  }
}
