package com.bea.jwsri.runtime.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * The JAX-RPC handlers of a service. Requests pass through them in order, responses and faults in
 * reverse order; each pass stops at the first handler that returns false.
 */
public class HandlerChain {

    private List<Handler> handlers = new ArrayList<Handler>();

    /**
     * Makes the handler with its public no-argument constructor and initializes it with its
     * configuration.
     */
    void addHandler(ClassLoader classLoader, String className, Map<String, String> config, QName[] headers)
            throws Exception {
        Class<?> handlerClass = classLoader.loadClass(className);
        Handler handler = (Handler) handlerClass.getDeclaredConstructor().newInstance();
        handler.init(new HandlerInfo(handlerClass, config, headers));
        handlers.add(handler);
    }

    public boolean handleRequest(SOAPMessageContext ctx) {
        for (Handler handler : handlers) {
            if (!handler.handleRequest(ctx)) {
                return false;
            }
        }
        return true;
    }

    public boolean handleResponse(SOAPMessageContext ctx) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (!handlers.get(i).handleResponse(ctx)) {
                return false;
            }
        }
        return true;
    }

    public boolean handleFault(SOAPMessageContext ctx) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (!handlers.get(i).handleFault(ctx)) {
                return false;
            }
        }
        return true;
    }
}
