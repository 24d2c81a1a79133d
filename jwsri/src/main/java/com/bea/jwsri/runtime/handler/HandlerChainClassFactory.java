/*
 * Reads @SOAPMessageHandlers from the service class and adds each listed handler, in annotation
 * order, to a new HandlerChain. Each handler gets its init params as a config map and its header
 * strings parsed as QNames. Only the class name is stored, so the factory stays serializable and
 * the annotation is read when newInstance runs.
 */
package com.bea.jwsri.runtime.handler;

import java.util.HashMap;
import java.util.Map;

import javax.jws.soap.InitParam;
import javax.jws.soap.SOAPMessageHandler;
import javax.jws.soap.SOAPMessageHandlers;
import javax.xml.namespace.QName;

/**
 * The chain of the handlers that the service class names with @SOAPMessageHandlers, in their
 * order; an empty chain without that annotation.
 */
public class HandlerChainClassFactory implements HandlerChainFactory {

    private String className = null;

    public HandlerChainClassFactory(String className) {
        this.className = className;
    }

    public HandlerChain newInstance(ClassLoader classLoader) throws Exception {
        HandlerChain handlerChain = new HandlerChain();
        // The class is loaded through the given loader, so the annotation is read from the
        // deployed service class.
        SOAPMessageHandlers handlers = classLoader.loadClass(className).getAnnotation(SOAPMessageHandlers.class);
        if (handlers != null) {
            for (SOAPMessageHandler handler : handlers.value()) {
                Map<String, String> config = new HashMap<String, String>();
                for (InitParam initParam : handler.initParams()) {
                    // A repeated init-param name keeps the last value, since a later put
                    // overwrites an earlier one.
                    config.put(initParam.name(), initParam.value());
                }
                QName[] headers = new QName[handler.headers().length];
                for (int i = 0; i < headers.length; i++) {
                    // QName.valueOf takes "{namespace}local", or a bare local name, which then
                    // gets no namespace.
                    headers[i] = QName.valueOf(handler.headers()[i]);
                }
                handlerChain.addHandler(classLoader, handler.className(), config, headers);
            }
        }
        return handlerChain;
    }
}
