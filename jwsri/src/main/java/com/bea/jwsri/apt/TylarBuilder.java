/*
 * Collects every .java file from the source and generated directories, plus any extra classpath
 * entries from the arguments, into one JAM service, and loads through it the classes each web
 * method of the endpoint uses. Each loaded class gets a literal xsdgen:complexType.targetNamespace
 * annotation before it is passed to MBeanJava2Schema, which binds them as an exploded tylar in the
 * given directory. Thrown types also get ignoreSuper marks so inherited exception fields are left
 * out. The annotation helpers cast elements to the mutable JAM type, so a loaded class that is not
 * an MAnnotatedElement would raise a ClassCastException.
 */
package com.bea.jwsri.apt;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.util.BindingHelper;
import com.bea.jwsri.util.FileUtil;
import com.bea.jwsri.util.StringUtil;
import com.bea.staxb.buildtime.internal.mbean.MBeanJava2Schema;
import com.bea.staxb.buildtime.internal.tylar.Tylar;
import com.bea.util.jam.JAnnotatedElement;
import com.bea.util.jam.JClass;
import com.bea.util.jam.JamService;
import com.bea.util.jam.JamServiceFactory;
import com.bea.util.jam.JamServiceParams;
import com.bea.util.jam.internal.elements.UnresolvedClassImpl;
import com.bea.util.jam.mutable.MAnnotatedElement;
import com.bea.util.jam.mutable.MAnnotation;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The TylarBuilder class is responsible for creating a tylar containing 
 * the schemas needed by this JWS WebService endpoint instance.
 *
 */
class TylarBuilder
{
  /**
   * All source files and classpath entries must be added to params before createService runs,
   * because every class bound below is loaded only through the service built from those params.
   */
  static Tylar createTylar(WebServiceDeclaration webServiceDecl, 
                           File generatedDir,
                           File sourceDir, 
                           File dir, 
                           Arguments arguments)
    throws IOException
  {
    //
    // create JamService
    //

    JamServiceFactory jf = JamServiceFactory.getInstance();
    JamServiceParams params = jf.createServiceParams();

    // include all source files needed for this jam service
    addSourceFiles(sourceDir, params, arguments);
    addSourceFiles(generatedDir, params, arguments);

    // include classpath if specified
    String additionalCP = arguments.getTylarClasspath();
    if(!StringUtil.isEmpty(additionalCP))
    {
      // StringTokenizer skips empty tokens, so "a.jar::b.jar" on a platform using ':' yields just
      // a.jar and b.jar.
      StringTokenizer tokenizer = new StringTokenizer(additionalCP, File.pathSeparator);
      while(tokenizer.hasMoreTokens())
      {
        File cp = new File(tokenizer.nextToken());
        params.addClasspath(cp);
        if(arguments.isDebug())
          System.out.println("TylarBuilder adding classpath: "+cp.getAbsolutePath());
      }
    }

    JamService jamService = jf.createService(params);

    //
    // register the user defined interesting class declarations for this endpoint
    //
    Set<JClass> types = getJClasses(webServiceDecl, jamService);

    // create Java2Schema and add desired types
    MBeanJava2Schema java2Schema = new MBeanJava2Schema();

    for(JClass jClass : types)
    {
      java2Schema.addClassToBind(jClass);
    }
    java2Schema.setOrderPropertiesBySource(true);

    return java2Schema.bindAsExplodedTylar(dir);
  }

  private static void addSourceFiles(File sourceDir,
                                     JamServiceParams params,
                                     Arguments arguments)
  {
    // include all source files needed for this jam service
    File[] files = FileUtil.listAll(sourceDir, new FileUtil.ExtFilenameFilter(".java"));
    // Each file FileUtil.listAll returns for the .java filter is included; an empty result adds no
    // sources.
    for (int i = 0; i < files.length; i++)
    {
      File file = files[i];
      params.includeSourceFile(file);
      if(arguments.isDebug()) System.out.println("TylarBuilder including source: "+file.getAbsolutePath());
    }
  }

  /**
   * Gathers the classes to bind for every web method: the input class always, the output class
   * only when it resolves, parameter classes unless BindingHelper reports a built-in type, and
   * every thrown type. The HashSet keeps one entry when several methods share a type.
   */
  private static Set<JClass> getJClasses(WebServiceDeclaration webServiceDecl, JamService jamService)
  {
    Set<JClass> types = new HashSet<JClass>();

    for(WebMethodDeclaration webMethod : webServiceDecl.getWebMethods())
    {
      JClass inputClass = jamService.getClassLoader().loadClass(webMethod.getFullyQualifiedInputName());
      setAnnotationValue(inputClass, "xsdgen:complexType.targetNamespace", webServiceDecl.getTargetNamespace(), inputClass);
      types.add(inputClass);

      JClass outputClass = jamService.getClassLoader().loadClass(webMethod.getFullyQualifiedOutputName());
      // The loader hands back an UnresolvedClassImpl for a name it cannot find; such an output
      // class is left unbound, while the input class is bound without this check.
      if(!(outputClass instanceof UnresolvedClassImpl))
      {
        setAnnotationValue(outputClass, "xsdgen:complexType.targetNamespace", webServiceDecl.getTargetNamespace(), outputClass);
        types.add(outputClass);
      }

      for(WebParamDeclaration webParam : webMethod.getWebParams())
      {
        // only non built-in types are bound
        if(!BindingHelper.isBuiltInType(webParam.getType()))
        {
          JClass paramClass = jamService.getClassLoader().loadClass(webParam.getType());
          // Parameters use their own resolved namespace rather than the service's, because
          // WebServiceBuilder may keep a header or bare-document parameter's annotation value.
          setAnnotationValue(paramClass, "xsdgen:complexType.targetNamespace", webParam.getTargetNamespace(), paramClass);
          types.add(paramClass);
        }
      }

      for(String thrownType : webMethod.getThrownSet())
      {
        // remove standard super fields of Throwable from the thrown type
        //
        JClass thrownClass = ignoreThrowable(jamService, thrownType);
        setAnnotationValue(thrownClass, "xsdgen:complexType.targetNamespace", webServiceDecl.getTargetNamespace(), thrownClass);
        types.add(thrownClass);
      }
    }
    return types;
  }

  /**
   * Walks up the superclass chain of the thrown type. For MyFault extends RuntimeException, the
   * walk passes RuntimeException, reaches java.lang.Exception, marks that JClass with ignoreSuper
   * true and typeName JWSRI_Exception, and stops; MyFault itself gets no ignoreSuper mark.
   */
  private static JClass ignoreThrowable(JamService jamService, String thrownType)
  {
    // If the thrown type extends java.lang.Exception, mark Exception to
    // ignore its superclass fields and give it a distinct type name.
    //
    JClass thrownClass = jamService.getClassLoader().loadClass(thrownType);
    JClass curClass = thrownClass;
    while((curClass=curClass.getSuperclass())!=null)
    {
      if(curClass.getQualifiedName().equals(Exception.class.getName()))
      {
        setAnnotationValue(curClass, "xsdgen:complexType.ignoreSuper", true, curClass);
        setAnnotationValue(curClass, "xsdgen:complexType.typeName", "JWSRI_"+curClass.getSimpleName(), curClass);
        break;
      }
    }
    // just in case the passed in thrownType is weirdly setup and does not
    // extend the java.lang.Exception class, strip all fields
    if(curClass==null)
    {
      // curClass is null only when the walk ran past the top without meeting Exception, as for a
      // class extending Throwable directly, so the thrown class itself is marked instead.
      setAnnotationValue(thrownClass, "xsdgen:complexType.ignoreSuper", true, thrownClass);
    }
    return thrownClass;
  }

  /**
   * anyClass only resolves the value's type by name, java.lang.String here and boolean in the
   * overload; every caller passes the annotated class itself as both element and anyClass.
   */
  private static void setAnnotationValue(JAnnotatedElement element, String annotationName, String annotationStringValue, JClass anyClass)
  {
    MAnnotation annotation = ((MAnnotatedElement)element).addLiteralAnnotation(annotationName);
    annotation.setSimpleValue("value",annotationStringValue,anyClass.forName("java.lang.String"));
  }

  private static void setAnnotationValue(JAnnotatedElement element, String annotationName, boolean annotationBooleanValue, JClass anyClass)
  {
    MAnnotation annotation = ((MAnnotatedElement)element).addLiteralAnnotation(annotationName);
    annotation.setSimpleValue("value", annotationBooleanValue, anyClass.forName("boolean"));
  }
}
