/*
 * Checked exception whose messages all start with "WSDL validation: "; the one-argument form
 * reports that the named item is null, the others report actual and expected values.
 */
package com.bea.jwsri.wsdl;

public class WSDLValidationException extends Exception {

  public WSDLValidationException(String message) {
    super("WSDL validation: " + message + " is null");
  }

  public WSDLValidationException(String message, Object expected, Object actual) {
    super("WSDL validation: " + message + " was: " + actual.toString() +
            " expected: " + expected.toString());
  }

  public WSDLValidationException(String message, int expected, int actual) {
    super("WSDL validation: " + message + " was: " + actual +
            " expected: " + expected);
  }
}
