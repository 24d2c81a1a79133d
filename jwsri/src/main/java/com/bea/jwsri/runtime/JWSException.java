package com.bea.jwsri.runtime;

/**
 * This is internal exception thats is caused by JWS. This can be ignored by 
 * users of JWS.
 *
 */
class JWSException extends Exception {
    
    /**
     * Any failure during deploy or service set-up is wrapped here, so callers handle one checked
     * type.
     */
    public JWSException(Throwable cause) {
        super(cause);
    }
    
    public JWSException(String message) {
        super(message);
    }
    
}
