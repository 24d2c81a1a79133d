package com.bea.jwsri.runtime;

import java.util.List;

/**
 * The binding errors of one message, thrown when XML validation is on.
 */
class ValidationException extends Exception {

    ValidationException(List errors) {
        super("XML validation failed: " + errors);
    }
}
