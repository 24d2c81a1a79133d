/*
 * Stand-in for a class of the maker's Java source model (JAM), over the compiler's TypeElement.
 */
package com.bea.util.jam.internal.elements;

import com.bea.util.jam.JClass;
import com.bea.util.jam.JamClassLoader;
import com.bea.util.jam.mutable.MAnnotatedElement;
import com.bea.util.jam.mutable.MAnnotation;

import java.util.HashMap;
import java.util.Map;

import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

public class ClassImpl implements JClass, MAnnotatedElement {

    private final JamClassLoader loader;
    private final String name;
    private final TypeElement element;
    private final Map<String, MAnnotation> annotations = new HashMap<String, MAnnotation>();

    public ClassImpl(JamClassLoader loader, String name, TypeElement element) {
        this.loader = loader;
        this.name = name;
        this.element = element;
    }

    public JClass getSuperclass() {
        TypeMirror superclass = element == null ? null : element.getSuperclass();
        if (superclass == null || superclass.getKind() != TypeKind.DECLARED) {
            return null;
        }
        return loader.loadClass(((TypeElement) ((DeclaredType) superclass).asElement()).getQualifiedName().toString());
    }

    public String getQualifiedName() {
        return name;
    }

    public String getSimpleName() {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public JClass forName(String name) {
        return loader.loadClass(name);
    }

    public MAnnotation addLiteralAnnotation(String name) {
        MAnnotation annotation = annotations.get(name);
        if (annotation == null) {
            annotation = new MAnnotation();
            annotations.put(name, annotation);
        }
        return annotation;
    }

    /** The "value" of the named annotation, or null. */
    public Object getAnnotationValue(String name) {
        MAnnotation annotation = annotations.get(name);
        return annotation == null ? null : annotation.getValue("value");
    }

    /** The compiler's model of the class; null when it is unresolved. */
    public TypeElement getElement() {
        return element;
    }

    public JamClassLoader getLoader() {
        return loader;
    }
}
