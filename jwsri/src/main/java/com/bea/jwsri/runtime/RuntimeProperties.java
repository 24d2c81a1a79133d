/*
 * Singleton that reads two JVM system properties on each call: jws.xml.validation, default true,
 * and jws.debug, default false. Any value other than "true", ignoring case, counts as false.
 */
package com.bea.jwsri.runtime;

public class RuntimeProperties {
	private static RuntimeProperties ourInstance = new RuntimeProperties();

	public static RuntimeProperties getInstance() {
		return ourInstance;
	}

	private RuntimeProperties() {
	}

	public boolean validateXML() {
		return Boolean.valueOf(System.getProperty("jws.xml.validation", "true"));
	}

	public boolean isDebug() {
		return Boolean.valueOf(System.getProperty("jws.debug", "false"));
	}
}
