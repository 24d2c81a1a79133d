package com.bea.jwsri.runtime.handler;

import java.io.Serializable;

/**
 * Makes the handler chain of a service. It is kept in the serialized declaration, so it holds names
 * only; the chain is made when the service is deployed, from the service's class loader.
 */
public interface HandlerChainFactory extends Serializable {

    HandlerChain newInstance(ClassLoader classLoader) throws Exception;
}
