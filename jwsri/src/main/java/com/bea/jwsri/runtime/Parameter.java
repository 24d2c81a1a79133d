/*
 * Contract that yields a value from a SOAPInput and a given value.
 */
package com.bea.jwsri.runtime;

interface Parameter {

    public Object getValue(SOAPInput soapInput, Object value) throws Exception;

}
