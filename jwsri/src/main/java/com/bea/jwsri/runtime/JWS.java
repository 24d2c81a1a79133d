package com.bea.jwsri.runtime;

import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.runtime.handler.HandlerChain;
import com.bea.jwsri.runtime.handler.SOAPMessageContextImpl;
import com.bea.jwsri.source.MethodSource;
import com.bea.jwsri.wsdl.WSDLValidator;
import com.bea.staxb.buildtime.internal.tylar.DefaultTylarLoader;
import com.bea.staxb.buildtime.internal.tylar.Tylar;
import com.bea.staxb.runtime.BindingContext;
import com.bea.staxb.runtime.BindingContextFactory;
import com.bea.staxb.runtime.Marshaller;
import com.bea.staxb.runtime.Unmarshaller;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.xml.sax.InputSource;

/**
 * This class represents a Web Service.
 */
public class JWS {

	private Unmarshaller unmarshaller = null;

	private Marshaller marshaller = null;

	// the web service declaration that describes this web service.
	private WebServiceDeclaration webService = null;

	/**
	 * Operations are keyed by operation QName. A second method with the same QName replaces the
	 * first.
	 */
	private Map<QName, JWSOperation> operations = new HashMap<QName, JWSOperation>();

	// The user class that is being managed via this JWS.
	private Object service = null;

	private ClassLoader classLoader = null;

	private Tylar tylar = null;

	// Handler chain for this service.
	private HandlerChain handlerChain = null;

	// WSDL declaration.
	private Definition definition = null;

	/**
	 * List of primitive class to name mapping. This is used by
	 * loadClass(String).
	 */
	private static final Map<String, Class> primMap = new HashMap<String, Class>(8);

	static {
		// Keys are names such as "int". ClassLoader.loadClass cannot load primitive types, so
		// loadClass looks them up here first.
		primMap.put(boolean.class.getName(), boolean.class);
		primMap.put(char.class.getName(), char.class);
		primMap.put(byte.class.getName(), byte.class);
		primMap.put(short.class.getName(), short.class);
		primMap.put(int.class.getName(), int.class);
		primMap.put(long.class.getName(), long.class);
		primMap.put(float.class.getName(), float.class);
		primMap.put(double.class.getName(), double.class);
	}

	/**
	 * creates an instance of JWS based on the arguments
	 * 
	 * @param webService
	 *            service declaration that declares this service (generated from
	 *            APT) or constructed using the control file.
	 * @param classLoader
	 *            the class loader that has been used to load the user service.
	 * @throws JWSException
	 *             on any problem
	 */
	JWS(WebServiceDeclaration webService, ClassLoader classLoader) throws JWSException {
		// set the instance variables.
		this.classLoader = classLoader;
		this.webService = webService;
		// Order matters. The service instance must exist before operations are built around it.
		// The tylar must be loaded before loadOperations and loadDefinition, because parameter and
		// validator set-up read it.
		try {
			// load the service.
			loadService();
			// create handler chain and initialize it
			handlerChain = webService.getHandlerChainFactory().newInstance(classLoader);
			BindingContext bindingContext = BindingContextFactory.newInstance().createBindingContext(classLoader);
			unmarshaller = bindingContext.createUnmarshaller();
			marshaller = bindingContext.createMarshaller();
			tylar = DefaultTylarLoader.getInstance().load(classLoader);
			
			loadOperations();
			loadDefinition();
		} catch (JWSException e) {
			// A JWSException passes through unchanged. Any other throwable, errors included, is
			// wrapped.
			throw e;
		} catch (Throwable e) {
			throw new JWSException(e);
		}

	}

	/**
	 * initialize all operations
	 * 
	 * @throws JWSException
	 *             on any error.
	 */
	private void loadOperations() throws JWSException {
		for (WebMethodDeclaration webMethod : webService.getWebMethods()) {
			JWSOperation op = new JWSOperation(this, service, webMethod);
			Processor.logger.info("Registering operation " + webService.getName() + ":" + webMethod.getOperationQName());
			// map the operations via qualified name.
			operations.put(webMethod.getOperationQName(), op);
		}
	}

	/**
	 * loads the service class and initializes it.
	 * 
	 * @throws ClassNotFoundException
	 *             failed to load the implementation.
	 * @throws InstantiationException
	 *             fails to instantiate the object
	 * @throws IllegalAccessException
	 *             failed to access the class.
	 */
	private void loadService() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class serviceClass = classLoader.loadClass(webService.getClassName());
		service = serviceClass.newInstance();
	}

	/**
	 * invokes the web service.
	 * 
	 * @param soapMessage
	 *            the soap request message
	 * @return the SOAPMessage
	 * @throws SOAPException
	 *             on any problem.
	 */
	SOAPMessage invoke(SOAPMessage soapMessage) throws SOAPException {
		// create the input.
		SOAPInput soapInput = null;
		// The binding style decides how the operation name and the body are read from the request.
		if (webService.getSoapBinding().isDocumentStyle()) {
			soapInput = new SOAPInputImpl(unmarshaller, soapMessage);
		} else {
			soapInput = new RPCSOAPInput(unmarshaller, soapMessage);
		}
		// get the operation and invoke it.
		JWSOperation operation = operations.get(soapInput.getOperationName());
		// An unknown operation fails before any handler runs.
		if (operation == null) {
			throw new SOAPException("unknown operation: " + soapInput.getOperationName());
		}

		SOAPMessageContext ctx = new SOAPMessageContextImpl();
		ctx.setMessage(soapMessage);
		// switch class loader
		Thread.currentThread().setContextClassLoader(classLoader);
		if (operation.isOneway()) {
			invokeOneway(operation, soapInput, ctx);
			// A one-way call produces no response message.
			return null;
		} else {
			SOAPMessage response = invoke(operation, soapInput, ctx);
			// saveChanges is called only when the message reports pending changes.
			if (response.saveRequired()) {
				response.saveChanges();
			}
			return response;
		}
	}

	/**
	 * invoke operation and return response
	 * 
	 * @param operation
	 * @param soapInput
	 * @param ctx
	 * @return
	 * @throws SOAPException
	 */
	private SOAPMessage invoke(JWSOperation operation, SOAPInput soapInput, SOAPMessageContext ctx) throws SOAPException {
		SOAPOutput soapOutput = null;
		try {
			// If a request handler returns false, the service is not called. Whatever message the
			// context holds then goes through handleResponse.
			if (handlerChain.handleRequest(ctx)) {
				if (webService.getSoapBinding().isDocumentStyle()) {
					soapOutput = new SOAPOutputImpl(marshaller);
				} else {
					soapOutput = new RPCSOAPOutput(marshaller);
				}
				operation.syncInvoke(soapInput, soapOutput);
				ctx.setMessage(soapOutput.getResponse());
			}
			handlerChain.handleResponse(ctx);
			return ctx.getMessage();
		} catch (Exception e) {
			// debugging information
			if (RuntimeProperties.getInstance().isDebug()) {
				e.printStackTrace();
			}
			// if output is initialized, add fault into it.
			if (soapOutput != null) {
				soapOutput.addFault(e);
				ctx.setMessage(soapOutput.getResponse());
				handlerChain.handleFault(ctx);
				return ctx.getMessage();
			} else {
				throw new SOAPException(e);
			}
		}
	}

	/**
	 * asynchronously invoke the operation.
	 * 
	 * @param operation
	 * @param soapInput
	 * @param ctx
	 */
	private void invokeOneway(JWSOperation operation, SOAPInput soapInput, SOAPMessageContext ctx) {
		// Failures of a one-way call are only logged and never reach the caller.
		try {
			if (handlerChain.handleRequest(ctx)) {
				operation.asyncInvoke(soapInput);
			}
		} catch (Exception e) {
			Processor.logger.info("Error Invoking " + webService.getName() + ":" + soapInput.getOperationName() + " " + e.getMessage());
		}
	}

	/**
	 * returns the service declaration.
	 * 
	 * @return Returns the webService.
	 */
	public WebServiceDeclaration getWebService() {
		return webService;
	}

	/**
	 * returns the type system assembled for this web service.
	 * 
	 * @return
	 */
	Tylar getTylar() {
		return tylar;
	}

	/**
	 * load the object for the name.
	 * 
	 * @param name
	 *            name of the class to load
	 * @return the loaded class
	 * @throws ClassNotFoundException
	 *             couldn't load the class
	 */
	Class loadClass(String name) throws ClassNotFoundException {
		// for primitives return from primMap.
		if (primMap.containsKey(name)) {
			return primMap.get(name);
		}
		return classLoader.loadClass(name);
	}

	/**
	 * get the WSDL defintion.
	 * 
	 * @return the wsdl definition
	 * @throws WSDLException
	 *             on any problem.
	 */
	Definition getDefinition() throws WSDLException {
		return this.definition;
	}

	/**
	 * load the definition and validate it. this reads a wsdl file,
	 * it does not generate from the webservice declaration automatically.
	 * 
	 * @throws JWSException
	 *             on any problem.
	 */
	private void loadDefinition() throws JWSException {
		try {
			// The WSDL is read from the class path as "<service name>.wsdl", relative to its root.
			try (InputStream is = classLoader.getResourceAsStream(webService.getName() + ".wsdl")) {
				InputSource inputSource = new InputSource(is);
				WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
				definition = reader.readWSDL(null, inputSource);
			}
			// validate the wsdl against tylar.
			WSDLValidator wsdlValidator = new WSDLValidator(tylar, definition);
			webService.accept(wsdlValidator);
		} catch (Exception e) {
			e.printStackTrace();
			// The new exception carries only the message, not the cause. The stack trace is
			// printed above instead.
			throw new JWSException(e.getMessage());
		}
	}

	/**
	 * returns the set class method
	 * 
	 * @param className
	 *            name of output or input class
	 * @param name
	 *            name of the field
	 * @param type
	 *            type of the field
	 * @return
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 */
	Method getSetMethod(String className, String name, String type) throws ClassNotFoundException, NoSuchMethodException {
		Class outputClass = loadClass(className);
		String setName = MethodSource.createSetName(name);
		Class resultClass = loadClass(type);
		// The setter name comes from MethodSource.createSetName. Its single parameter type must
		// match the loaded type exactly, and only public methods are found.
		return outputClass.getMethod(setName, new Class[] { resultClass });
	}

	/**
	 * returns the marshaller
	 * 
	 * @return
	 */
	Marshaller getMarshaller() {
		return marshaller;
	}

	/**
	 * returns all operations
	 * 
	 * @return
	 */
	public Map<QName, JWSOperation> getOperations() {
		// This is a read-only view of the live map. Operations are added only while the
		// constructor runs.
		return Collections.unmodifiableMap(operations);
	}
}
