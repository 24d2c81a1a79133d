/*
 * Describes a method parameter printed as modifiers, type and name. Its modifiers are empty, so
 * output starts with a space, as in " int _x".
 */
package com.bea.jwsri.source;

import java.io.PrintWriter;

public class ParameterSource extends SourceImpl
{
    private String type = null;

    public ParameterSource(String name, String type)
    {
        super(name);
        this.type = type;
        setModifiers(MODIFIERS_EMPTY);
    }

    public void writeTo(PrintWriter pw)
    {
        pw.write(getModifiersText());
        pw.write(' ');
        pw.write(this.type);
        pw.write(' ');
        pw.write(getName());
    }

}
