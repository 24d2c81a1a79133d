package com.bea.jwsri.apt;

import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.util.FileUtil;
import com.bea.jwsri.util.StringUtil;
import com.bea.jwsri.wsdl.WSDLGenerator;
import com.bea.staxb.buildtime.internal.tylar.Tylar;
import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.DeclarationVisitors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jws.HandlerChain;
import javax.jws.WebService;
import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;

/**
 * Turns each class annotated with javax.jws.WebService into a web service in apt's -d folder: the
 * compiled wrappers, the tylar, "<name>.wsdl", a @HandlerChain file beside the class, and the
 * declaration serialized as "webService.ser", which the run time reads.
 */
class JWSProcessor implements AnnotationProcessor {

    private final AnnotationProcessorEnvironment env;

    JWSProcessor(AnnotationProcessorEnvironment env) {
        this.env = env;
    }

    public void process() {
        for (TypeDeclaration typeDecl : env.getTypeDeclarations()) {
            if (typeDecl instanceof ClassDeclaration && typeDecl.getAnnotation(WebService.class) != null) {
                try {
                    process((ClassDeclaration) typeDecl);
                } catch (Exception e) {
                    e.printStackTrace();
                    env.getMessager().printError(typeDecl.getPosition(), e.toString());
                }
            }
        }
    }

    /**
     * Builds and checks the declaration, merges a given WSDL, then writes the wrappers, the tylar,
     * the WSDL and the declaration. Stops after any step that reported an error.
     */
    private void process(ClassDeclaration classDecl) throws Exception {
        ProcessContext ctx = new ProcessContext(env);

        // the declaration comes from the endpoint interface when one is named
        String endpointInterface = classDecl.getAnnotation(WebService.class).endpointInterface();
        TypeDeclaration serviceDecl = classDecl;
        WebServiceBuilder builder = new WebServiceBuilder(ctx);
        if (!StringUtil.isEmpty(endpointInterface)) {
            serviceDecl = env.getTypeDeclaration(endpointInterface);
            if (!(serviceDecl instanceof InterfaceDeclaration)) {
                env.getMessager().printError(classDecl.getPosition(), "endpoint interface " + endpointInterface + " not found");
                return;
            }
            builder = new WebServiceEndpointBuilder(classDecl, ctx);
        }
        serviceDecl.accept(DeclarationVisitors.getDeclarationScanner(builder, DeclarationVisitors.NO_OP));
        WebServiceDeclaration webService = builder.getWebServiceDeclaration();
        serviceDecl.accept(DeclarationVisitors.getDeclarationScanner(
            new EndpointInterfaceValidator(webService, ctx), DeclarationVisitors.NO_OP));
        if (ctx.hasErrors()) {
            return;
        }

        // a wsdlLocation is taken relative to the folder of the source that names it
        URL wsdl = null;
        if (!StringUtil.isEmpty(webService.getWsdlLocation())) {
            wsdl = new URL(getFolder(serviceDecl).toURI().toURL(), webService.getWsdlLocation());
            Definition definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(wsdl.toString());
            webService.accept(new WebServiceWSDLMerger(ctx, classDecl, definition));
            if (ctx.hasErrors()) {
                return;
            }
        }

        webService.accept(new WrapperBuilder(ctx));

        Arguments arguments = new Arguments(getArgs());
        File dir = new File(arguments.getOutputDir());
        File sourceDir = arguments.getSourceDir() == null ? getFolder(classDecl) : new File(arguments.getSourceDir());
        Tylar tylar = TylarBuilder.createTylar(webService, new File(arguments.getArg("-s")), sourceDir, dir, arguments);

        if (wsdl == null) {
            WSDLGenerator.createWSDL(webService, tylar, dir);
        } else {
            save(wsdl, new File(dir, webService.getName() + ".wsdl"));
        }

        // a handler chain file named by a relative path goes beside the class
        HandlerChain handlerChain = classDecl.getAnnotation(HandlerChain.class);
        if (handlerChain != null && !new URI(handlerChain.file()).isAbsolute()) {
            File packageDir = new File(dir, StringUtil.getPackage(webService.getClassName()).replace('.', File.separatorChar));
            save(new File(getFolder(classDecl), handlerChain.file()).toURI().toURL(), new File(packageDir, handlerChain.file()));
        }

        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "webService.ser")));
        try {
            out.writeObject(webService);
        } finally {
            out.close();
        }
    }

    /**
     * apt's options as arguments again, so that Arguments reads them as jwsc built them.
     */
    private String[] getArgs() {
        List<String> args = new ArrayList<String>();
        for (Map.Entry<String, String> option : env.getOptions().entrySet()) {
            args.add(option.getKey());
            if (option.getValue() != null) {
                args.add(option.getValue());
            }
        }
        return args.toArray(new String[args.size()]);
    }

    private static File getFolder(Declaration decl) {
        File file = decl.getPosition().file();
        return file == null ? new File(".") : file.getAbsoluteFile().getParentFile();
    }

    private static void save(URL from, File to) throws Exception {
        to.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(to);
        try {
            FileUtil.copy(from.openStream(), out);
        } finally {
            out.close();
        }
    }
}
