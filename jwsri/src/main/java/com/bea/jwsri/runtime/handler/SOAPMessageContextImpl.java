/*
 * Holds one replaceable message and a map of named properties that handlers read and change as a
 * request passes through the chain. The message stays null until setMessage is called.
 */
package com.bea.jwsri.runtime.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * The context one request shares with its handlers: the current message and named properties. It
 * plays no SOAP actor roles.
 */
public class SOAPMessageContextImpl implements SOAPMessageContext {

    private SOAPMessage message = null;
    /**
     * getProperty returns null both for an absent name and for a stored null. containsProperty
     * tells these two cases apart.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    public SOAPMessage getMessage() {
        return message;
    }

    public void setMessage(SOAPMessage message) {
        this.message = message;
    }

    public String[] getRoles() {
        // A new empty array is returned on each call.
        return new String[0];
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public boolean containsProperty(String name) {
        return properties.containsKey(name);
    }

    /**
     * The iterator is a view of the live key set. Adding or removing properties during iteration,
     * other than through the iterator, makes it fail.
     */
    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }
}
