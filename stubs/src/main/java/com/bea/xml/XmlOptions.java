/*
 * Stand-in for the options class of the maker's XML library, which is not used here: the named
 * options set on it.
 */
package com.bea.xml;

import java.util.HashMap;
import java.util.Map;

public class XmlOptions {

    private final Map<String, Object> options = new HashMap<String, Object>();

    public XmlOptions setUseDefaultNamespace() {
        options.put("USE_DEFAULT_NAMESPACE", Boolean.TRUE);
        return this;
    }
}
