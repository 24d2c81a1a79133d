/*
 * Stand-in for the marshalling options of the maker's binding library, which is not used here:
 * the collection that takes the binding errors, and whether to validate.
 */
package com.bea.staxb.runtime;

import java.util.Collection;

public class MarshalOptions {

    private Collection errorListener = null;
    private boolean validation = false;

    public void setErrorListener(Collection errorListener) {
        this.errorListener = errorListener;
    }

    public void setValidation(boolean validation) {
        this.validation = validation;
    }

    boolean isValidation() {
        return validation;
    }

    void error(String message) {
        if (errorListener != null) {
            errorListener.add(message);
        }
    }
}
