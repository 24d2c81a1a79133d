/*
 * Models one method and prints its optional Javadoc, signature, parameter list and one-line body.
 * Parameters are kept by name in insertion order. The static factories build JavaBean accessors
 * for a MemberSource: the getter returns the underscored field and carries an @xsdgen:element.name
 * doc naming the element, and the setter assigns a parameter of the same underscored name to that
 * field.
 */
package com.bea.jwsri.source;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

public class MethodSource extends SourceImpl
{
    private String type = null;

    /**
     * Written verbatim as the whole method body, on a single line indented by two tabs.
     */
    private String body = null;

    /**
     * Keyed by name, so each parameter name can be added only once; written in the order added.
     */
    private Map<String, ParameterSource> parameterSources = new LinkedHashMap<String, ParameterSource>();

    public MethodSource(String name, String returnType, String body)
    {
        super(name);
        setModifiers(MODIFIERS_DEFAULT_PUBLIC);
        this.type = returnType;
        this.body = body;
    }

    public void addParameterSource(ParameterSource parameterSource)
    {
        if (parameterSources.containsKey(parameterSource.getName()))
        {
            throw new IllegalArgumentException("parameter " + parameterSource.getName() + " already exists.");
        }
        parameterSources.put(parameterSource.getName(), parameterSource);
    }

    public void writeTo(PrintWriter pw)
    {
        pw.write('\t');

        // The doc is written right after the asterisk, so it should begin with a space; "x" would
        // print as "*x".
        if (getDoc() != null)
        {
            pw.write("/**");
            pw.write('\n');
            pw.write('\t');
            pw.write('*');
            pw.write(getDoc());

            pw.write('\n');
            pw.write('\t');
            pw.write('*');
            pw.write('/');
            pw.write('\n');
            pw.write('\t');
        }

        pw.write(getModifiersText());
        pw.write(' ');
        // A null return type is how setters, and any other caller, get a "void" method.
        if (this.type != null)
        {
            pw.write(this.type);
        }
        else
        {
            pw.write("void");
        }

        pw.write(' ');
        pw.write(getName());
        pw.write('(');

        // Parameters are separated by ", ". Each one starts with a space from its empty modifier
        // text, so one int parameter _x prints as "( int _x )".
        for (Iterator iter = parameterSources.values().iterator(); iter.hasNext();)
        {
            ParameterSource parameterSource = (ParameterSource) iter.next();
            parameterSource.writeTo(pw);
            if (iter.hasNext())
            {
                pw.write(',');
                pw.write(' ');
            }
        }

        pw.write(' ');
        pw.write(')');
        pw.write('\n');
        pw.write('\t');

        pw.write('{');
        pw.write('\n');
        pw.write('\t');
        pw.write('\t');

        pw.write(this.body);

        pw.write('\n');
        pw.write('\t');

        pw.write('}');
        pw.write('\n');
    }

    public static MethodSource createGetter(MemberSource memberSource)
    {
        // For a member "total" the getter body is "return _total;".
        final String body = "return " + memberSource.getFieldName() + ";";

        MethodSource methodSource =
            new MethodSource(createGetName(memberSource.getType(), memberSource.getName()), memberSource.getType(), body);

        // Records the member's plain name as an XML element name in the generated Javadoc.
        methodSource.setDoc(" @xsdgen:element.name " + memberSource.getName());

        return methodSource;
    }

    public static MethodSource createSetter(MemberSource memberSource)
    {
        // The parameter shares the field's underscored name, so "this." is needed to reach the
        // field: "this._total = _total;".
        final String body = "this." + memberSource.getFieldName() + " = " + memberSource.getFieldName() + ";";

        MethodSource methodSource = new MethodSource(createSetName(memberSource.getName()), null, body);

        ParameterSource parameterSource = new ParameterSource(memberSource.getFieldName(), memberSource.getType());
        methodSource.addParameterSource(parameterSource);

        return methodSource;
    }

    public static String createSetName(String name)
    {
        return "set" + getMethodName(name);
    }

    public static String createGetName(String type, String name)
    {
        final String methodName = getMethodName(name);
        String getterName = "get" + methodName;
        // Both the wrapper type "java.lang.Boolean" and the primitive "boolean" get the "is"
        // prefix: member "active" gives "isActive", while type "int" gives "getActive".
        if (type.equals(Boolean.class.getName()) || type.equals(Boolean.TYPE.getName()))
        {
            getterName = "is" + methodName;
        }
        return getterName;
    }

    private static String getMethodName(String name)
    {
        // Upper-cases only the first character, so "total" becomes "Total". SourceImpl has already
        // rejected empty names.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}
