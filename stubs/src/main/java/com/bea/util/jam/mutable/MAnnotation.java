/*
 * Stand-in for an annotation of the maker's Java source model (JAM): its named values.
 */
package com.bea.util.jam.mutable;

import com.bea.util.jam.JClass;

import java.util.HashMap;
import java.util.Map;

public class MAnnotation {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void setSimpleValue(String name, Object value, JClass type) {
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }
}
