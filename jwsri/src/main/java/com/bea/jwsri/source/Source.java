package com.bea.jwsri.source;

import java.io.PrintWriter;

/**
 * A named piece of generated code with doc text and modifiers that writes itself to a PrintWriter.
 */
public interface Source
{
    public String getName();

    /**
     * JavaDoc text
     */
    public String getDoc();

    /**
     * JavaDoc text
     *
     * @param doc
     */
    public void setDoc(String doc);

    /**
     * Generate access
     *
     * @param modifiers
     */
    public void setModifiers(int modifiers);

    public void writeTo(PrintWriter pw);
}
