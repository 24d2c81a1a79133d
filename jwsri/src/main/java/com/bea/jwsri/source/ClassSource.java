/*
 * Models a Java class as data and prints it as source text. Callers add fields as MemberSource and
 * methods as MethodSource, or use addJavaBeanMember, which adds a private field plus its getter
 * and setter in one step. writeTo then prints the package line and class header, then every field,
 * then every method, in the order each was added. Output depends only on what has been added when
 * writeTo is called, so all members should be registered first.
 */
package com.bea.jwsri.source;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClassSource extends SourceImpl
{
    private String packageName = null;

    /**
     * Both maps are keyed by name, so a duplicate name is rejected rather than silently replaced,
     * and LinkedHashMap keeps insertion order for writeTo.
     */
    private Map<String, MemberSource> memberSources = new LinkedHashMap<String, MemberSource>();
    private Map<String, MethodSource> methodSources = new LinkedHashMap<String, MethodSource>();

    public ClassSource(String packageName, String name)
    {
        super(name);
        this.packageName = packageName;
        setModifiers(MODIFIERS_DEFAULT_PUBLIC);
    }

    /**
     * Joins the package and class name, for example "com.acme" and "Order" give "com.acme.Order".
     */
    public String getFullyQualifiedName()
    {
        return packageName + "." + getName();
    }

    public void addMemberSource(MemberSource memberSource)
    {
        if (memberSources.containsKey(memberSource.getName()))
        {
            throw new IllegalArgumentException("member " + memberSource.getName() + " already exists.");
        }
        memberSources.put(memberSource.getName(), memberSource);
    }

    public void addMethodSource(MethodSource methodSource)
    {
        if (methodSources.containsKey(methodSource.getName()))
        {
            throw new IllegalArgumentException("method " + methodSource.getName() + " already exists.");
        }
        methodSources.put(methodSource.getName(), methodSource);
    }

    public void writeTo(PrintWriter pw)
    {
        pw.write("package ");
        pw.write(packageName);
        pw.write(";");
        pw.write("\n");

        // The empty line separates the package declaration from the class header, which prints as
        // "public class Order" by default.
        pw.write("\n");

        pw.write(getModifiersText());
        pw.write(' ');
        pw.write("class");
        pw.write(' ');
        pw.write(getName());
        pw.write("\n");
        pw.write("{");
        pw.write("\n");

        // Fields are written first, each on its own tab-indented line, followed by one blank line
        // before the methods.
        for (Iterator iter = memberSources.values().iterator(); iter.hasNext();)
        {
            MemberSource memberSource = (MemberSource) iter.next();
            memberSource.writeTo(pw);
        }

        pw.write("\n");
        for (Iterator iter = methodSources.values().iterator(); iter.hasNext();)
        {
            MethodSource methodSource = (MethodSource) iter.next();
            methodSource.writeTo(pw);
            // A newline goes only between methods, so no blank line is left after the last one
            // before the closing brace.
            if (iter.hasNext())
            {
                pw.write("\n");
            }
        }

        // No newline follows the closing brace.
        pw.write("}");
    }

    /**
     * This will add private field and getter/setter.
     *
     * @param type
     * @param memberName
     */
    public void addJavaBeanMember(String type, String memberName)
    {
        // The member is registered before its accessors, so a duplicate member name throws before
        // any method is added. Names "value" and "Value" are distinct members but both yield
        // getValue, so the second call throws from addMethodSource after its field was already
        // added.
        MemberSource memberSource = new MemberSource(memberName, type);
        addMemberSource(memberSource);

        addMethodSource(MethodSource.createGetter(memberSource));
        addMethodSource(MethodSource.createSetter(memberSource));
    }

    /**
     * Counts fields only, not the generated accessor methods.
     */
    public int memberSize()
    {
        return memberSources.size();
    }
}
