/*
 * Stand-in for the Java-to-schema binder of the maker's binding library, which is not used here.
 * Each class bound becomes a by-name bean: a complex type whose sequence has one element per bean
 * property (a public getter), typed by a built-in XML Schema type or by the bound type of the
 * property's class, which is bound too. Its namespace and name come from the
 * xsdgen:complexType.targetNamespace and typeName annotations (else the package and the simple
 * name); xsdgen:complexType.ignoreSuper on a class leaves out the properties of its superclasses.
 * An element is named by the getter's @xsdgen:element.name doc tag, else by the property.
 */
package com.bea.staxb.buildtime.internal.mbean;

import com.bea.staxb.buildtime.internal.bts.BindingFile;
import com.bea.staxb.buildtime.internal.bts.BindingTypeName;
import com.bea.staxb.buildtime.internal.bts.BuiltinBindingLoader;
import com.bea.staxb.buildtime.internal.bts.ByNameBean;
import com.bea.staxb.buildtime.internal.bts.JavaTypeName;
import com.bea.staxb.buildtime.internal.bts.QNameProperty;
import com.bea.staxb.buildtime.internal.bts.XmlTypeName;
import com.bea.staxb.buildtime.internal.tylar.Tylar;
import com.bea.util.jam.JClass;
import com.bea.util.jam.internal.elements.ClassImpl;
import com.bea.xbean.xb.xsdschema.SchemaDocument;
import com.bea.xbean.xb.xsdschema.TopLevelComplexType;

import java.beans.Introspector;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.xml.namespace.QName;

public class MBeanJava2Schema {

    private static final Pattern ELEMENT_NAME = Pattern.compile("@xsdgen:element\\.name\\s+(\\S+)");

    private final List<JClass> classes = new ArrayList<JClass>();
    private boolean orderPropertiesBySource = false;

    private final BindingFile bindingFile = new BindingFile();
    private final Map<String, SchemaDocument> schemas = new LinkedHashMap<String, SchemaDocument>();

    public void addClassToBind(JClass jClass) {
        classes.add(jClass);
    }

    /** Otherwise the properties are ordered by element name. */
    public void setOrderPropertiesBySource(boolean orderPropertiesBySource) {
        this.orderPropertiesBySource = orderPropertiesBySource;
    }

    public Tylar bindAsExplodedTylar(File dir) throws IOException {
        for (JClass jClass : classes) {
            bind((ClassImpl) jClass);
        }
        Tylar tylar = new Tylar(bindingFile, schemas.values().toArray(new SchemaDocument[schemas.size()]));
        tylar.write(dir);
        return tylar;
    }

    private BindingTypeName bind(ClassImpl jClass) throws IOException {
        JavaTypeName javaName = JavaTypeName.forString(jClass.getQualifiedName());
        BindingTypeName name = bindingFile.lookupTypeFor(javaName);
        if (name != null) {
            return name;
        }
        if (jClass.getElement() == null) {
            throw new IOException("Cannot bind " + jClass.getQualifiedName() + ": class not found");
        }
        String namespace = annotation(jClass, "xsdgen:complexType.targetNamespace", packageOf(jClass.getElement()));
        String typeName = annotation(jClass, "xsdgen:complexType.typeName", jClass.getSimpleName());
        name = new BindingTypeName(javaName, XmlTypeName.forTypeNamed(new QName(namespace, typeName)));
        ByNameBean bean = new ByNameBean(name);
        bindingFile.addBindingType(bean);

        TopLevelComplexType complexType = schema(namespace).addNewComplexType();
        complexType.setName(typeName);
        for (ExecutableElement getter : getters(jClass)) {
            TypeMirror type = getter.getReturnType();
            String typeClass = type.getKind() == TypeKind.DECLARED
                ? ((TypeElement) ((DeclaredType) type).asElement()).getQualifiedName().toString() : type.toString();
            BindingTypeName propertyType = BuiltinBindingLoader.getInstance().lookupTypeFor(JavaTypeName.forString(typeClass));
            if (propertyType == null && type.getKind() == TypeKind.DECLARED) {
                propertyType = bind((ClassImpl) jClass.forName(typeClass));
            }
            String getterName = getter.getSimpleName().toString();
            String suffix = suffix(getter);
            if (propertyType == null) {
                System.err.println("Not bound: property " + suffix + " of type " + type + " in " + jClass.getQualifiedName());
                continue;
            }
            String element = Introspector.decapitalize(suffix);
            Matcher tag = ELEMENT_NAME.matcher(String.valueOf(jClass.getLoader().getElements().getDocComment(getter)));
            if (tag.find()) {
                element = tag.group(1);
            }
            String setterName = hasSetter(getter, "set" + suffix) ? "set" + suffix : null;
            bean.addProperty(new QNameProperty(new QName(namespace, element), propertyType, getterName, setterName));
            complexType.addElement(element, propertyType.getXmlName().getQName(), !type.getKind().isPrimitive());
        }
        return name;
    }

    private static String annotation(ClassImpl jClass, String name, String defaultValue) {
        Object value = jClass.getAnnotationValue(name);
        return value == null ? defaultValue : value.toString();
    }

    private static String packageOf(Element element) {
        while (element.getKind() != ElementKind.PACKAGE) {
            element = element.getEnclosingElement();
        }
        return element.toString();
    }

    private SchemaDocument.Schema schema(String namespace) {
        SchemaDocument schemaDocument = schemas.get(namespace);
        if (schemaDocument == null) {
            schemaDocument = SchemaDocument.Factory.newInstance();
            SchemaDocument.Schema schema = SchemaDocument.Schema.Factory.newInstance();
            schema.setTargetNamespace(namespace);
            schemaDocument.setSchema(schema);
            schemas.put(namespace, schemaDocument);
        }
        return schemaDocument.getSchema();
    }

    /**
     * The public instance getters of the class and of its superclasses below java.lang.Object, up
     * to one marked ignoreSuper; superclass properties first.
     */
    private List<ExecutableElement> getters(ClassImpl jClass) {
        List<ClassImpl> chain = new ArrayList<ClassImpl>();
        for (ClassImpl c = jClass; c != null && c.getElement() != null
             && !c.getQualifiedName().equals(Object.class.getName()); c = (ClassImpl) c.getSuperclass()) {
            chain.add(0, c);
            if (Boolean.TRUE.equals(c.getAnnotationValue("xsdgen:complexType.ignoreSuper"))) {
                break;
            }
        }
        List<ExecutableElement> getters = new ArrayList<ExecutableElement>();
        for (ClassImpl c : chain) {
            for (Element member : c.getElement().getEnclosedElements()) {
                if (member.getKind() == ElementKind.METHOD && isGetter((ExecutableElement) member)) {
                    getters.add((ExecutableElement) member);
                }
            }
        }
        if (!orderPropertiesBySource) {
            Collections.sort(getters, (a, b) -> suffix(a).compareTo(suffix(b)));
        }
        return getters;
    }

    private static String suffix(ExecutableElement getter) {
        String name = getter.getSimpleName().toString();
        return name.substring(name.startsWith("is") ? 2 : 3);
    }

    /** getX(), or isX() of boolean or Boolean. */
    private static boolean isGetter(ExecutableElement method) {
        String name = method.getSimpleName().toString();
        TypeMirror type = method.getReturnType();
        boolean isBoolean = type.getKind() == TypeKind.BOOLEAN || type.toString().equals(Boolean.class.getName());
        return method.getModifiers().contains(Modifier.PUBLIC) && !method.getModifiers().contains(Modifier.STATIC)
            && method.getParameters().isEmpty() && type.getKind() != TypeKind.VOID
            && ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2 && isBoolean));
    }

    private static boolean hasSetter(ExecutableElement getter, String setterName) {
        for (Element member : getter.getEnclosingElement().getEnclosedElements()) {
            if (member.getKind() == ElementKind.METHOD && member.getSimpleName().contentEquals(setterName)
                && ((ExecutableElement) member).getParameters().size() == 1) {
                return true;
            }
        }
        return false;
    }
}
