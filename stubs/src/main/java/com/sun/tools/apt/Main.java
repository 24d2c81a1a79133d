/*
 * Stand-in for apt, the annotation processing tool that is no longer part of the JDK. It hands the
 * work to the JDK's compiler: the sources are compiled with javax.tools, and in each round a
 * javax.annotation.processing processor runs the -factory apt processor over com.sun.mirror views
 * (dynamic proxies) of the round's javax.lang.model declarations. Only the members that the jwsri
 * processor and the mirror scanners call are backed; the others throw UnsupportedOperationException.
 */
package com.sun.tools.apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeParameterDeclaration;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.PrimitiveType;
import com.sun.mirror.type.TypeVariable;
import com.sun.mirror.type.VoidType;
import com.sun.mirror.type.WildcardType;
import com.sun.mirror.util.SourcePosition;
import com.sun.mirror.util.Types;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.Parameterizable;
import javax.lang.model.element.QualifiedNameable;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class Main {

    private static final Set<String> VALUED =
        new HashSet<String>(Arrays.asList("-d", "-s", "-cp", "-classpath", "-sourcepath", "-factory"));

    public static void main(String[] args) throws Exception {
        System.exit(process(args));
    }

    /**
     * Options as apt takes them: -d, -s, -cp (or -classpath), -sourcepath, -factory and -Akey[=value],
     * then the source files. Returns the exit code: 0 when everything compiled without errors.
     */
    public static int process(String[] args) throws Exception {
        Map<String, String> options = new LinkedHashMap<String, String>();
        List<String> javacOptions = new ArrayList<String>();
        List<File> sources = new ArrayList<File>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-A")) {
                int eq = arg.indexOf('=');
                options.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? null : arg.substring(eq + 1));
            } else if (VALUED.contains(arg) && i + 1 < args.length) {
                String name = arg.equals("-classpath") ? "-cp" : arg;
                options.put(name, args[++i]);
                if (!name.equals("-factory")) {
                    javacOptions.add(name);
                    javacOptions.add(args[i]);
                }
                if (name.equals("-d") || name.equals("-s")) {
                    new File(args[i]).mkdirs();
                }
            } else if (arg.startsWith("-")) {
                // Any other flag is refused here. apt itself also took its own -factorypath,
                // -nocompile and -print, and it passed the remaining javac options on to the
                // compiler.
                return usage("invalid flag: " + arg);
            } else {
                sources.add(new File(arg));
            }
        }
        // A -factory is required here. apt run without one looked for factories through the
        // service files named after AnnotationProcessorFactory on the factory path.
        if (sources.isEmpty() || options.get("-factory") == null) {
            return usage("no source files or no -factory");
        }
        AnnotationProcessorFactory factory = (AnnotationProcessorFactory)
            Class.forName(options.get("-factory")).getDeclaredConstructor().newInstance();
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager fileManager = javac.getStandardFileManager(null, null, null);
        JavaCompiler.CompilationTask task = javac.getTask(null, fileManager, null, javacOptions, null,
            fileManager.getJavaFileObjectsFromFiles(sources));
        task.setProcessors(Collections.singletonList(new Rounds(factory, options)));
        return task.call() ? 0 : 1;
    }

    private static int usage(String error) {
        System.err.println("Usage: apt <apt and javac options> <source files>");
        System.err.println("  -factory <class>  the AnnotationProcessorFactory to run");
        System.err.println("  -s <dir>          where to place generated source files");
        System.err.println("  -A[key[=value]]   options passed to the annotation processor");
        System.err.println("See javac -help for -d, -cp and -sourcepath.");
        System.err.println("apt: " + error);
        return 2;
    }

    /** Runs the apt factory's processor in every round that holds one of its annotation types. */
    @SupportedAnnotationTypes("*")
    static class Rounds extends AbstractProcessor {
        private final AnnotationProcessorFactory factory;
        private final Map<String, String> options;
        private RoundEnvironment round = null;

        Rounds(AnnotationProcessorFactory factory, Map<String, String> options) {
            this.factory = factory;
            this.options = options;
        }

        ProcessingEnvironment env() {
            return processingEnv;
        }

        @Override
        public SourceVersion getSupportedSourceVersion() {
            return SourceVersion.latestSupported();
        }

        @Override
        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
            this.round = round;
            Set<AnnotationTypeDeclaration> supported = new HashSet<AnnotationTypeDeclaration>();
            for (TypeElement annotation : annotations) {
                if (supports(annotation.getQualifiedName().toString())) {
                    supported.add((AnnotationTypeDeclaration) declaration(annotation));
                }
            }
            if (!supported.isEmpty()) {
                factory.getProcessorFor(supported, proxy(AnnotationProcessorEnvironment.class, this)).process();
            }
            return false;
        }

        private boolean supports(String name) {
            for (String type : factory.supportedAnnotationTypes()) {
                if (type.equals("*") || type.equals(name)
                    || (type.endsWith(".*") && name.startsWith(type.substring(0, type.length() - 1)))) {
                    return true;
                }
            }
            return false;
        }

        <T> T proxy(Class<T> type, Object target) {
            return type.cast(Proxy.newProxyInstance(Main.class.getClassLoader(), new Class<?>[]{type},
                new Mirror(this, target)));
        }

        Object declaration(Element e) {
            if (e == null) {
                return null;
            }
            switch (e.getKind()) {
                // Enums are given as plain ClassDeclaration views here, where apt gave
                // EnumDeclaration.
                case CLASS: case ENUM: case RECORD: return proxy(ClassDeclaration.class, e);
                case INTERFACE: return proxy(InterfaceDeclaration.class, e);
                case ANNOTATION_TYPE: return proxy(AnnotationTypeDeclaration.class, e);
                // Members of an annotation type come out as plain MethodDeclaration views, where
                // apt gave AnnotationTypeElementDeclaration.
                case METHOD: return proxy(MethodDeclaration.class, e);
                case CONSTRUCTOR: return proxy(ConstructorDeclaration.class, e);
                // Enum constants come out as FieldDeclaration views, where apt gave
                // EnumConstantDeclaration.
                case FIELD: case ENUM_CONSTANT: return proxy(FieldDeclaration.class, e);
                case PARAMETER: return proxy(ParameterDeclaration.class, e);
                case TYPE_PARAMETER: return proxy(TypeParameterDeclaration.class, e);
                case PACKAGE: return proxy(PackageDeclaration.class, e);
                default: return proxy(Declaration.class, e);
            }
        }

        Object type(TypeMirror t) {
            switch (t.getKind()) {
                case NONE: return null;
                case VOID: return proxy(VoidType.class, t);
                case ARRAY: return proxy(ArrayType.class, t);
                case TYPEVAR: return proxy(TypeVariable.class, t);
                case WILDCARD: return proxy(WildcardType.class, t);
                case DECLARED:
                    ElementKind kind = processingEnv.getTypeUtils().asElement(t).getKind();
                    if (kind.isInterface()) {
                        return proxy(InterfaceType.class, t);
                    }
                    return proxy(ClassType.class, t);
                case ERROR: return proxy(ClassType.class, t);
                default: return proxy(PrimitiveType.class, t);
            }
        }

        List<Object> declarations(Collection<? extends Element> elements, Set<ElementKind> kinds) {
            List<Object> list = new ArrayList<Object>();
            for (Element e : elements) {
                if (kinds == null || kinds.contains(e.getKind())) {
                    list.add(declaration(e));
                }
            }
            return list;
        }

        List<Object> types(Collection<? extends TypeMirror> types) {
            List<Object> list = new ArrayList<Object>();
            for (TypeMirror t : types) {
                list.add(type(t));
            }
            return list;
        }
    }

    /** A com.sun.mirror view of a javax.lang.model element or type, or of the tool itself. */
    private static class Mirror implements InvocationHandler {
        private static final Set<ElementKind> TYPES = new HashSet<ElementKind>(Arrays.asList(
            ElementKind.CLASS, ElementKind.ENUM, ElementKind.RECORD, ElementKind.INTERFACE,
            ElementKind.ANNOTATION_TYPE));

        private final Rounds apt;
        private final Object target;

        Mirror(Rounds apt, Object target) {
            this.apt = apt;
            this.target = target;
        }

        private static Object unwrap(Object proxy) {
            return ((Mirror) Proxy.getInvocationHandler(proxy)).target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            Class<?> owner = method.getDeclaringClass();
            if (name.equals("equals")) {
                return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                    && (target == unwrap(args[0]) || target instanceof TypeMirror && unwrap(args[0]) instanceof TypeMirror
                        && apt.env().getTypeUtils().isSameType((TypeMirror) target, (TypeMirror) unwrap(args[0])));
            } else if (name.equals("hashCode")) {
                return target.hashCode();
            } else if (name.equals("toString")) {
                return target.toString();
            } else if (name.equals("accept")) {
                // each mirror interface has its visitor method: ClassDeclaration -> visitClassDeclaration
                Class<?> type = proxy.getClass().getInterfaces()[0];
                method.getParameterTypes()[0].getMethod("visit" + type.getSimpleName(), type).invoke(args[0], proxy);
                return null;
            } else if (owner == AnnotationProcessorEnvironment.class) {
                return environment(name, args);
            } else if (owner == Messager.class) {
                Diagnostic.Kind kind = name.equals("printError") ? Diagnostic.Kind.ERROR
                    : name.equals("printWarning") ? Diagnostic.Kind.WARNING : Diagnostic.Kind.NOTE;
                String message = (String) args[args.length - 1];
                Element at = args.length == 2 && args[0] != null ? (Element) unwrap(args[0]) : null;
                apt.env().getMessager().printMessage(kind, message, at);
                return null;
            } else if (owner == Filer.class && name.equals("createSourceFile")) {
                return new PrintWriter(apt.env().getFiler().createSourceFile((String) args[0]).openWriter());
            } else if (owner == Types.class) {
                return types(name, args);
            } else if (owner == SourcePosition.class) {
                return position(name);
            } else if (target instanceof Element) {
                return declaration(name, args, (Element) target);
            } else if (target instanceof TypeMirror) {
                return type(name, (TypeMirror) target);
            }
            throw new UnsupportedOperationException(owner.getName() + "." + name);
        }

        private Object environment(String name, Object[] args) {
            if (name.equals("getOptions")) {
                return apt.options;
            } else if (name.equals("getMessager")) {
                return apt.proxy(Messager.class, apt);
            } else if (name.equals("getFiler")) {
                return apt.proxy(Filer.class, apt);
            } else if (name.equals("getTypeUtils")) {
                return apt.proxy(Types.class, apt);
            } else if (name.equals("getTypeDeclaration")) {
                return apt.declaration(apt.env().getElementUtils().getTypeElement((String) args[0]));
            } else if (name.equals("getTypeDeclarations")) {
                return apt.declarations(apt.round.getRootElements(), TYPES);
            }
            throw new UnsupportedOperationException("AnnotationProcessorEnvironment." + name);
        }

        private Object types(String name, Object[] args) {
            javax.lang.model.util.Types types = apt.env().getTypeUtils();
            if (name.equals("getDeclaredType") && args.length == 2) {
                Object[] arguments = (Object[]) args[1];
                TypeMirror[] typeArgs = new TypeMirror[arguments.length];
                for (int i = 0; i < arguments.length; i++) {
                    typeArgs[i] = (TypeMirror) unwrap(arguments[i]);
                }
                return apt.type(types.getDeclaredType((TypeElement) unwrap(args[0]), typeArgs));
            } else if (name.equals("isAssignable")) {
                return types.isAssignable((TypeMirror) unwrap(args[0]), (TypeMirror) unwrap(args[1]));
            }
            throw new UnsupportedOperationException("Types." + name);
        }

        private Object position(String name) {
            Trees trees = Trees.instance(apt.env());
            TreePath path = trees.getPath((Element) target);
            if (path == null) {
                return name.equals("file") ? null : (Object) 0;
            }
            CompilationUnitTree unit = path.getCompilationUnit();
            long at = trees.getSourcePositions().getStartPosition(unit, path.getLeaf());
            if (name.equals("file")) {
                return new File(unit.getSourceFile().toUri());
            } else if (name.equals("line")) {
                return (int) unit.getLineMap().getLineNumber(at);
            }
            return (int) unit.getLineMap().getColumnNumber(at);
        }

        private Object declaration(String name, Object[] args, Element e) {
            if (name.equals("getAnnotation")) {
                return e.getAnnotation((Class<? extends java.lang.annotation.Annotation>) args[0]);
            } else if (name.equals("getSimpleName")) {
                return e.getSimpleName().toString();
            } else if (name.equals("getQualifiedName")) {
                return ((QualifiedNameable) e).getQualifiedName().toString();
            } else if (name.equals("getModifiers")) {
                Set<com.sun.mirror.declaration.Modifier> modifiers = new HashSet<com.sun.mirror.declaration.Modifier>();
                for (Modifier modifier : e.getModifiers()) {
                    for (com.sun.mirror.declaration.Modifier m : com.sun.mirror.declaration.Modifier.values()) {
                        if (m.name().equals(modifier.name())) {
                            modifiers.add(m);
                        }
                    }
                }
                return modifiers;
            } else if (name.equals("getPosition")) {
                // A position view is always returned here, even for a declaration with no source
                // tree, where apt's getPosition gave null. Such a view answers file() with null
                // and line() and column() with 0.
                return apt.proxy(SourcePosition.class, e);
            } else if (name.equals("getMethods")) {
                return apt.declarations(e.getEnclosedElements(), Collections.singleton(ElementKind.METHOD));
            } else if (name.equals("getConstructors")) {
                return apt.declarations(e.getEnclosedElements(), Collections.singleton(ElementKind.CONSTRUCTOR));
            } else if (name.equals("getFields")) {
                return apt.declarations(e.getEnclosedElements(), Collections.singleton(ElementKind.FIELD));
            } else if (name.equals("getNestedTypes")) {
                return apt.declarations(e.getEnclosedElements(), TYPES);
            } else if (name.equals("getFormalTypeParameters")) {
                return apt.declarations(((Parameterizable) e).getTypeParameters(), null);
            } else if (name.equals("getParameters")) {
                return apt.declarations(((ExecutableElement) e).getParameters(), null);
            } else if (name.equals("getThrownTypes")) {
                return apt.types(((ExecutableElement) e).getThrownTypes());
            } else if (name.equals("getReturnType")) {
                return apt.type(((ExecutableElement) e).getReturnType());
            } else if (name.equals("getType")) {
                return apt.type(e.asType());
            } else if (name.equals("getSuperclass")) {
                return apt.type(((TypeElement) e).getSuperclass());
            }
            throw new UnsupportedOperationException(name);
        }

        private Object type(String name, TypeMirror t) {
            if (name.equals("getDeclaration")) {
                return t.getKind() == TypeKind.ERROR ? null : apt.declaration(apt.env().getTypeUtils().asElement(t));
            }
            throw new UnsupportedOperationException(name);
        }
    }
}
