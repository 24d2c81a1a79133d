package com.bea.jwsri.util;

public class StringUtil
{
    private StringUtil()
    {
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * The package part of a class name: "a.b.Foo" gives "a.b", and "Foo" gives "".
     */
    public static String getPackage(String className)
    {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    /**
     * The class name without its package: "a.b.Foo" gives "Foo".
     */
    public static String getSimpleClassName(String className)
    {
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
