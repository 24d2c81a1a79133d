/*
 * Stand-in for the class loader of the maker's Java source model (JAM): one JClass per name,
 * unresolved when the compiler knows no such class.
 */
package com.bea.util.jam;

import com.bea.util.jam.internal.elements.ClassImpl;
import com.bea.util.jam.internal.elements.UnresolvedClassImpl;

import java.util.HashMap;
import java.util.Map;

import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;

public class JamClassLoader {

    private final Elements elements;
    private final Map<String, JClass> classes = new HashMap<String, JClass>();

    JamClassLoader(Elements elements) {
        this.elements = elements;
    }

    public JClass loadClass(String name) {
        JClass jClass = classes.get(name);
        if (jClass == null) {
            TypeElement element = elements.getTypeElement(name);
            jClass = element == null ? new UnresolvedClassImpl(this, name) : new ClassImpl(this, name, element);
            classes.put(name, jClass);
        }
        return jClass;
    }

    public Elements getElements() {
        return elements;
    }
}
