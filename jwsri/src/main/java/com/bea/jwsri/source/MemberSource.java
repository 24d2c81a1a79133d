/*
 * Describes one field of a generated class, stored under the bean name but written with a leading
 * underscore. A member "total" of type "int" prints as "\tprivate int _total;".
 */
package com.bea.jwsri.source;

import java.io.PrintWriter;

public class MemberSource extends SourceImpl
{
    private String type = null;
    private String fieldName = null;

    public MemberSource(String name, String type)
    {
        super(name);
        this.type = type;
        // The underscore name is also what the generated getter and setter bodies refer to.
        this.fieldName = "_" + name;

        setModifiers(MODIFIERS_DEFAULT_PRIVATE);
    }

    public String getType()
    {
        return this.type;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void writeTo(PrintWriter pw)
    {
        pw.write("\t");
        pw.write(getModifiersText());
        pw.write(' ');
        pw.write(this.type);
        pw.write(' ');
        pw.write(getFieldName());
        pw.write(";");
        pw.write("\n");
    }
}
