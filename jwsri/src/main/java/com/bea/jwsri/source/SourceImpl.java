/*
 * Holds the name, optional doc text and modifier bits shared by every source element, and turns
 * those bits into keyword text for the writeTo methods of subclasses.
 */
package com.bea.jwsri.source;

import java.lang.reflect.Modifier;

public abstract class SourceImpl implements Source
{
    private String name = null;
    private String doc = null;

    private int modifiers = MODIFIERS_EMPTY;

    public static final int MODIFIERS_EMPTY = 0;
    public static final int MODIFIERS_DEFAULT_PUBLIC = Modifier.PUBLIC;
    public static final int MODIFIERS_DEFAULT_PRIVATE = Modifier.PRIVATE;

    public SourceImpl(String name)
    {
        // Every element must have a non-empty name. This also lets MethodSource capitalise the
        // first character without a length check.
        if ((null == name) || (name.length() == 0))
        {
            throw new IllegalArgumentException("name");
        }
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getDoc()
    {
        return doc;
    }

    public void setDoc(String doc)
    {
        this.doc = doc;
    }

    public void setModifiers(int modifiers)
    {
        this.modifiers = modifiers;
    }

    protected String getModifiersText()
    {
        // Modifier.toString prints the set flag keywords, for example "public" or "private", and
        // prints an empty string for MODIFIERS_EMPTY.
        return Modifier.toString(modifiers);
    }

}
