/*
 * Stand-in for the marshalling options of the maker's binding library, which is not used here:
 * the collection that takes the binding errors.
 */
package com.bea.staxb.runtime;

import java.util.Collection;

public class MarshalOptions {

    private Collection errorListener = null;

    public void setErrorListener(Collection errorListener) {
        this.errorListener = errorListener;
    }

    void error(String message) {
        if (errorListener != null) {
            errorListener.add(message);
        }
    }
}
