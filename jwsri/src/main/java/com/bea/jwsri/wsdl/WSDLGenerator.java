/*
 * Builds a WSDL Definition for one web service by acting as a visitor over its declarations. The
 * constructor creates an unnamed port type, binding and service. visit(WebServiceDeclaration)
 * names them and adds a port, visit(SOAPBindingDeclaration) adds the soap:binding, and each
 * visit(WebMethodDeclaration) adds messages, a port type operation and a matching binding
 * operation. Element declarations needed by document-style, header and fault parts are collected
 * in a TypeRegistry, and generate() turns them into schemas inlined in the types section. The
 * method visits and generate() read webServiceDecl, so the service declaration must be visited
 * before any method and before generate(); createWSDL runs the whole sequence and writes the file.
 */
package com.bea.jwsri.wsdl;

import com.bea.jwsri.SOAPBindingDeclaration;
import com.bea.jwsri.WebMethodDeclaration;
import com.bea.jwsri.WebParamDeclaration;
import com.bea.jwsri.WebServiceDeclaration;
import com.bea.jwsri.util.BindingHelper;
import com.bea.jwsri.util.DefaultJWSDeclarationVisitor;
import com.bea.staxb.buildtime.internal.tylar.Tylar;
import com.bea.xbean.xb.xsdschema.SchemaDocument;
import com.bea.xbean.xb.xsdschema.TopLevelComplexType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jws.WebParam;
import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

/**
 * Generates a WSDL for a webService with no imports or http(s) binding.
 * The schemas are inlined through schema document holders in the types section.
 *
 */
public class WSDLGenerator extends DefaultJWSDeclarationVisitor {

  public static final String XSD_NS_PREFIX = "xs";
  public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
  private static final String SOAP_NS_PREFIX = "soap";
  public static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";

  private Definition definition = null;
  private PortType portType = null;
  private Binding binding = null;
  private Service service = null;
  private ExtensionRegistry extensionRegistry = null;
  private WSDLFactory wsdlFactory = null;
  private Types types = null;
  private TypeRegistry typeRegistry = null;

  private WebServiceDeclaration webServiceDecl = null;
  private Tylar tylar = null;

  /**
   * Source of generated "ns<N>" prefixes; it only grows and is shared by every addNamespace call,
   * so a prefix is never generated twice.
   */
  private int namespaceCounter = 0;

  public WSDLGenerator(Tylar tylar) throws WSDLException {
    wsdlFactory = WSDLFactory.newInstance();
    // The populated registry supplies the SOAP extensions created later (address, binding,
    // operation, body, header, fault), and the mapping added just below lets addTypes create
    // SchemaDocumentHolder instances under Types through createExtension.
    extensionRegistry = wsdlFactory.newPopulatedExtensionRegistry();

    // register the schema document to be used for the types
    extensionRegistry.mapExtensionTypes(
        Types.class,
        SchemaDocumentHolder.QNAME,
        SchemaDocumentHolder.class);

    definition = wsdlFactory.newDefinition();

    // setup the namespaces
    definition.addNamespace(XSD_NS_PREFIX, XSD_NS);
    // The "tns" prefix is added later in visit(WebServiceDeclaration), once the target namespace
    // is known.
    definition.addNamespace(SOAP_NS_PREFIX, SOAP_NS);

    // create the types extension
    types = definition.createTypes();
    // The types element is attached now but stays empty until generate() adds the inlined schemas.
    definition.setTypes(types);

    // The single port type, binding and service are created without names;
    // visit(WebServiceDeclaration) gives them their QNames, and every operation is added to this
    // one port type and binding.
    portType = definition.createPortType();
    portType.setUndefined(false);
    definition.addPortType(portType);

    binding = definition.createBinding();
    binding.setPortType(portType);
    binding.setUndefined(false);
    definition.addBinding(binding);

    service = definition.createService();
    definition.addService(service);

    // create our type registry
    typeRegistry = new TypeRegistry();
    // The tylar supplies the schemas extended in addTypes and the class-to-type lookups used
    // through BindingHelper.
    this.tylar = tylar;
  }

  @Override
  public void visit(WebServiceDeclaration webService) throws WSDLException {
    // Kept because the message, binding and type steps read its SOAP binding and target namespace;
    // visiting a method before this leaves the field null and throws NullPointerException.
    webServiceDecl = webService;
    // a service declaration gives us the definitions name, portType qname,
    // binding qname and service qname
    // now set them up
    definition.setQName(new QName(webService.getName()));
    definition.setTargetNamespace(webService.getTargetNamespace());
    definition.addNamespace("tns", webService.getTargetNamespace());
    
    // For a service named "Echo" in namespace "urn:x" the port type is {urn:x}Echo and the binding
    // {urn:x}EchoBinding.
    portType.setQName(new QName(webService.getTargetNamespace(), 
        webService.getName()));
    binding.setQName(new QName(webService.getTargetNamespace(), 
        webService.getName() + "Binding"));
    service.setQName(webService.getServiceQName());

    Port port = definition.createPort();
    port.setName(webService.getServiceName() + "Port");
    port.setBinding(binding);
    // create the SOAPAddress element with a placeholder location
    SOAPAddress soapAddress = (SOAPAddress) extensionRegistry.createExtension(
        Port.class, new QName(SOAP_NS, "address"));
    // The address is the literal "REPLACE"; no real endpoint location is known at this point.
    soapAddress.setLocationURI("REPLACE");
    port.addExtensibilityElement(soapAddress);
    service.addPort(port);
  }

  @Override
  public void visit(WebMethodDeclaration webMethod) throws WSDLException {
    // webMethod gives us name -> operation name, action,
    // input, output and result params, and faultQNames
    Operation operation = definition.createOperation();
    // Order matters: the messages must be set on the operation before addBindingOperation, because
    // the binding input and output read operation.getInput() and operation.getOutput(), and the
    // faults must exist before addBindingFaults copies them.
    operation.setName(webMethod.getName());
    addMessages(webMethod, operation);
    addHeaderMessages(webMethod, operation);
    addFaultMessages(webMethod, operation);
    // set the parameter Ordering
    setParameterOrdering(webMethod, operation);
    operation.setUndefined(false);
    portType.addOperation(operation);
    addBindingOperation(webMethod, operation);
  }

  private void setParameterOrdering(WebMethodDeclaration webMethod,
      Operation operation) {
    // parameterOrder is written only for rpc style, listing the non-header parameter names in
    // declaration order; with no such parameters it is left unset.
    if (!webServiceDecl.getSoapBinding().isDocumentStyle()) {
      List<String> list = new ArrayList<String>();
      for (WebParamDeclaration webParam : webMethod.getNonHeaderParams()) {
        list.add(webParam.getName());
      }
      if (list.size() > 0) {
        operation.setParameterOrdering(list);
      }
    }
  }

  /**
   * Message names come from the operation name: "echo" gives input {tns}echo and output
   * {tns}echoResponse. The result part is always created, but it and the output message reach the
   * definition only for methods that are not one-way.
   */
  private void addMessages(WebMethodDeclaration webMethod, Operation operation) {
    Message inMessage = definition.createMessage();
    inMessage.setQName(new QName(webServiceDecl.getTargetNamespace(), 
          operation.getName()));
    definition.addMessage(inMessage);
    Input input = definition.createInput();
    input.setMessage(inMessage);
    operation.setInput(input);
    inMessage.setUndefined(false);

    Message outMessage = definition.createMessage();
    // the output message name has Response appended
    outMessage.setQName(new QName(webServiceDecl.getTargetNamespace(), 
        operation.getName() + "Response"));
    Part resultPart = definition.createPart();

    // getWebResult() is read only here and in later non-one-way branches, so one-way methods need
    // no result.
    if (!webMethod.isOneway()) {
      resultPart.setName(webMethod.getWebResult().getName());
      outMessage.addPart(resultPart);
    }

    if (webServiceDecl.getSoapBinding().isDocumentStyle()) {
      addDocMessages(webMethod, resultPart, inMessage);
    }
    else {
      addRPCMessages(webMethod, inMessage, outMessage, resultPart);
    }

    if (!webMethod.isOneway()) {
      outMessage.setUndefined(false);
      definition.addMessage(outMessage);
      Output output = definition.createOutput();
      output.setMessage(outMessage);
      operation.setOutput(output);
    }
  }

  private void addRPCMessages(WebMethodDeclaration webMethod,
          Message inMessage, Message outMessage, Part resultPart) {
    // foreach non-header parameter, add the part to the appropriate Messages
    for (WebParamDeclaration webParam : webMethod.getNonHeaderParams()) {
      Part part = definition.createPart();
      part.setName(webParam.getName());
      // An INOUT parameter adds the same Part object to both messages; its type name is set twice
      // and the output-side lookup overwrites the input one, so both messages show the output
      // type.
      if (webParam.getMode().equals(WebParam.Mode.IN) ||
              webParam.getMode().equals(WebParam.Mode.INOUT)) {
        part.setTypeName(getTypeQName(webMethod.getFullyQualifiedInputName(),
                                      webParam.getElementQName()));
        inMessage.addPart(part);
      }
      if (webParam.getMode().equals(WebParam.Mode.OUT) ||
          webParam.getMode().equals(WebParam.Mode.INOUT)) {
        part.setTypeName(getTypeQName(webMethod.getFullyQualifiedOutputName(),
                                      webParam.getElementQName()));
        outMessage.addPart(part);
      }
    }
    // In rpc style the result part gets a type name, while document style gives it an element name
    // instead.
    if (!webMethod.isOneway()) {
      // add the result
      resultPart.setTypeName(getTypeQName(webMethod.getFullyQualifiedOutputName(),
                                          webMethod.getWebResult().getQName()));
    }
  }

  /**
   * Document style gives the input message one part named "parameters" pointing at the operation
   * element, and the result part points at the output element. Wrapped style types these elements
   * by the schema types of the generated input and output classes; bare style types them from the
   * first web parameter and the web result, so a bare method needs at least one parameter.
   */
  private void addDocMessages(WebMethodDeclaration webMethod, 
      Part resultPart, Message inMessage) {
    // add a single part to the input message
    Part part = definition.createPart();
    part.setName("parameters");
    part.setElementName(webMethod.getOperationQName());
    if (!webMethod.isOneway()) {
      resultPart.setElementName(webMethod.getOperationOutputQName());
    }
    // if we have a wrapped-style, add to the TypeRegistry
    if (webServiceDecl.getSoapBinding().isWrapped()) {
      // registerElement throws IllegalArgumentException when an element is already registered with
      // a different type, so two methods sharing an operation QName must resolve to the same type.
      typeRegistry.registerElement(webMethod.getOperationQName(),
          BindingHelper.getTypeQName(tylar, webMethod.getFullyQualifiedInputName()));
      if (!webMethod.isOneway()) {
        typeRegistry.registerElement(webMethod.getOperationOutputQName(),
          BindingHelper.getTypeQName(tylar, webMethod.getFullyQualifiedOutputName()));
      }
    }
    else {
      WebParamDeclaration webParam = webMethod.getWebParams().get(0);
      typeRegistry.registerElement(webMethod.getOperationQName(),
          getTypeQName(webMethod.getFullyQualifiedInputName(),
              webParam.getElementQName()));
      if (!webMethod.isOneway()) {
        typeRegistry.registerElement(webMethod.getOperationOutputQName(),
            getTypeQName(webMethod.getFullyQualifiedOutputName(),
                webMethod.getWebResult().getQName()));
      }
    }
    inMessage.addPart(part);
  }

  /**
   * Resolves the schema type of an element as bound within the given class, delegating to
   * BindingHelper with this generator's tylar.
   */
  private QName getTypeQName(String className, QName elementName) {
    return BindingHelper.getTypeQNameForElement(tylar, className, elementName);
  }

  /**
   * All header parameters, whatever their mode, become parts of one message named
   * "<operation>Headers"; it is added only when at least one part exists, and the binding later
   * picks header parts per direction by mode.
   */
  private void addHeaderMessages(WebMethodDeclaration webMethod, Operation operation) {
    Message headerMessage = definition.createMessage();
    headerMessage.setQName(getHeaderMessageName(operation));
    for (WebParamDeclaration webParam : webMethod.getHeaderParams()) {
      Part part = definition.createPart();
      part.setName(webParam.getName());
      part.setElementName(webParam.getElementQName());
      typeRegistry.registerElement(webParam.getElementQName(),
                                   BindingHelper.getTypeQName(tylar, webParam.getType()));
      headerMessage.addPart(part);
    }
    if (headerMessage.getParts().size() > 0) {
      headerMessage.setUndefined(false);
      definition.addMessage(headerMessage);
    }
  }

  /**
   * Fault messages are keyed by the fault element QName, so when two operations throw the same
   * type the second finds the existing message and reuses it without registering the element
   * again.
   */
  private void addFaultMessages(WebMethodDeclaration webMethod, Operation operation) {
    // for each throw type create a new fault message and operation fault
    for (String thrownType : webMethod.getThrownSet()) {
      QName msgQName = webMethod.getFaultElementQName(thrownType);
      Message message = definition.getMessage(msgQName);
      if (message == null) {
        message = definition.createMessage();
        message.setQName(msgQName);
        Part part = definition.createPart();
        // The part name and, below, the fault name are both the local part of the fault element
        // QName.
        part.setName(msgQName.getLocalPart());
        part.setElementName(msgQName);
        message.addPart(part);
        definition.addMessage(message);
        message.setUndefined(false);
        typeRegistry.registerElement(
            msgQName,
            BindingHelper.getTypeQName(tylar, thrownType));
      }
      Fault fault = definition.createFault();
      fault.setMessage(message);
      fault.setName(msgQName.getLocalPart());
      operation.addFault(fault);
    }
  }

  /**
   * Used by both addHeaderMessages and createHeader, so soap:header references always name the
   * message that holds the header parts.
   */
  private QName getHeaderMessageName(Operation operation) {
    return new QName(webServiceDecl.getTargetNamespace(),
                     operation.getName() + "Headers");
  }

  private void addBindingOperation(
      WebMethodDeclaration webMethodDecl,
      Operation operation)
          throws WSDLException {
    // The binding operation mirrors the port type operation by name; input, output and faults are
    // derived from what the visit already put on the operation.
    BindingOperation bindingOperation = definition.createBindingOperation();
    bindingOperation.setName(webMethodDecl.getName());
    bindingOperation.setOperation(operation);
    addSoapOperation(webMethodDecl.getAction(), bindingOperation);
    addBindingInput(webMethodDecl, operation, bindingOperation);
    addBindingOutput(webMethodDecl, operation, bindingOperation);
    addBindingFaults(operation, bindingOperation);
    binding.addBindingOperation(bindingOperation);
  }

  private void addBindingInput(
      WebMethodDeclaration webMethod,
      Operation operation, BindingOperation bindingOperation)
          throws WSDLException {
    // get the in headers
    List<SOAPHeader> headers = new ArrayList<SOAPHeader>();
    for (WebParamDeclaration webParam : webMethod.getHeaderParams()) {
      // Headers with mode IN or INOUT go into the input; OUT headers are left for
      // addBindingOutput.
      if (webParam.getMode() != WebParam.Mode.OUT) {
        headers.add(createHeader(operation, webParam, BindingInput.class));
      }
    }

    // addMessages always sets an input, so the message read below is present even for a method
    // with no parameters.
    Input input = operation.getInput();
    BindingInput bindingInput = definition.createBindingInput();
    bindingInput.setName(operation.getName() + "Input");

    Message message = input.getMessage();
    SOAPBody soapBody = createSoapBody(message, BindingInput.class);
    bindingInput.addExtensibilityElement(soapBody);

    for (SOAPHeader soapHeader : headers) {
      bindingInput.addExtensibilityElement(soapHeader);
    }
    bindingOperation.setBindingInput(bindingInput);
  }

  private void addBindingOutput(
      WebMethodDeclaration webMethod,
      Operation operation,
      BindingOperation bindingOperation)
          throws WSDLException {
    // One-way methods get no binding output, matching addMessages, which sets no output for them.
    if (!webMethod.isOneway()) {
      // get the out headers
      List<SOAPHeader> headers = new ArrayList<SOAPHeader>();
      for (WebParamDeclaration webParam : webMethod.getHeaderParams()) {
        if (webParam.getMode() != WebParam.Mode.IN) {
          headers.add(createHeader(operation, webParam, BindingOutput.class));
        }
      }

      Output output = operation.getOutput();
      BindingOutput bindingOutput = definition.createBindingOutput();
      bindingOutput.setName(operation.getName() + "Output");

      Message message = output.getMessage();
      SOAPBody soapBody = createSoapBody(message, BindingOutput.class);
      bindingOutput.addExtensibilityElement(soapBody);

      for (SOAPHeader soapHeader : headers) {
        bindingOutput.addExtensibilityElement(soapHeader);
      }

      bindingOperation.setBindingOutput(bindingOutput);
    }
  }

  private SOAPHeader createHeader(Operation operation, WebParamDeclaration webParam,
          Class parent) throws WSDLException {
    SOAPHeader header = (SOAPHeader) extensionRegistry.createExtension(parent,
        new QName(SOAP_NS, "header"));
    header.setMessage(getHeaderMessageName(operation));
    header.setPart(webParam.getName());
    // The use is the lowercased string form of the declared use, so a value whose toString is
    // "LITERAL" becomes "literal".
    header.setUse(webServiceDecl.getSoapBinding().getUse().toString().toLowerCase());
    return header;
  }

  private void addBindingFaults(Operation operation, BindingOperation bindingOperation)
          throws WSDLException {
    Map faults = operation.getFaults();
    Iterator iterator = faults.values().iterator();
    while (iterator.hasNext()) {
      Fault fault = (Fault) iterator.next();
      BindingFault bindingFault = definition.createBindingFault();
      bindingFault.setName(fault.getName());
      // create the soapFault extension
      SOAPFault soapFault = (SOAPFault) extensionRegistry.createExtension(
          BindingFault.class, new QName(SOAP_NS, "fault"));
      // The binding fault name comes from the Fault and the soap:fault name from its message, but
      // addFaultMessages makes both the same local part.
      soapFault.setName(fault.getMessage().getQName().getLocalPart());
      soapFault.setNamespaceURI(fault.getMessage().getQName().getNamespaceURI());
      // Fault bodies are written as "literal" regardless of the use declared on the SOAP binding.
      soapFault.setUse("literal");
      bindingFault.addExtensibilityElement(soapFault);
      bindingOperation.addBindingFault(bindingFault);
    }
  }

  private SOAPBody createSoapBody(Message message, Class bodyParentClass)
          throws WSDLException {
    SOAPBody soapBody = (SOAPBody) extensionRegistry.createExtension(
        bodyParentClass, new QName(SOAP_NS, "body"));
    soapBody.setUse(webServiceDecl.getSoapBinding().getUse().toString().toLowerCase());
    soapBody.setNamespaceURI(webServiceDecl.getTargetNamespace());
    
    if (message != null) {
      // Part names are collected in message order; the parts attribute is set only when there is
      // at least one part, so an empty message leaves it absent.
      List parts = message.getOrderedParts(null);
      List<String> partNames = new ArrayList<String>();
      for (int i = 0; i < parts.size(); i++) {
        Part part = (Part) parts.get(i);
        partNames.add(part.getName());
      }
      if (partNames.size() > 0) {
        soapBody.setParts(partNames);
      }
    }
    return soapBody;
  }

  private void addSoapOperation(
      String action,
      BindingOperation bindingOperation)
      throws WSDLException {
    ExtensibilityElement element = extensionRegistry.createExtension(
        BindingOperation.class,
        new QName(SOAP_NS, "operation"));
    SOAPOperation soapOperation = (SOAPOperation) element;
    soapOperation.setSoapActionURI(action);
    // Each soap:operation repeats the style of the SOAP binding, lowercased in the same way as the
    // use.
    soapOperation.setStyle(webServiceDecl.getSoapBinding().getStyle().toString().toLowerCase());
    bindingOperation.addExtensibilityElement(soapOperation);
  }

  @Override
  public void visit(SOAPBindingDeclaration soapBinding) throws WSDLException {
    ExtensibilityElement element = extensionRegistry.createExtension(Binding.class,
        new QName(SOAP_NS, "binding"));
    SOAPBinding soapBindingElement = (SOAPBinding) element;
    soapBindingElement.setStyle(soapBinding.getStyle().toString().toLowerCase());
    // The transport is always the SOAP-over-HTTP constant, whatever the declaration says.
    soapBindingElement.setTransportURI(SOAPBindingDeclaration.SOAP_HTTP_TRANSPORT);
    binding.addExtensibilityElement(element);
  }

  /**
   * Call once, after all visits: each call appends another full set of schemas to the types
   * element.
   */
  public Definition generate() throws WSDLException {
    addTypes();
    return definition;
  }

  private void addTypes() throws WSDLException {
    // Namespaces are collected only from message part element and type names, not from the
    // contents of the schemas.
    addNamespaces();
    SchemaDocument[] schemaDocuments = typeRegistry.generateSchemas(tylar);
    // if we are using rpc-style we want to cull the generated types before adding them
    if (!webServiceDecl.getSoapBinding().isDocumentStyle()) {
      for (int i = 0; i < schemaDocuments.length; i++) {
        SchemaDocument schemaDocument = schemaDocuments[i];
        removeRPCTypes(schemaDocument.getSchema());
      }
    }
    for (SchemaDocument schemaDocument : schemaDocuments) {
      SchemaDocumentHolder schemaDocumentHolder = (SchemaDocumentHolder) extensionRegistry
              .createExtension(Types.class, SchemaDocumentHolder.QNAME);
      // The holder stores a standalone copy of the schema element, which is what gets written into
      // the types section.
      schemaDocumentHolder.setSchemaDocument(schemaDocument);
      types.addExtensibilityElement(schemaDocumentHolder);
    }
  }

  private void removeRPCTypes(SchemaDocument.Schema schema) {
    for (WebMethodDeclaration webMethod : webServiceDecl.getWebMethods()) {
      removeType(schema,
          BindingHelper.getTypeQName(tylar, webMethod.getFullyQualifiedInputName()));
      if (!webMethod.isOneway()) {
        removeType(schema,
          BindingHelper.getTypeQName(tylar, webMethod.getFullyQualifiedOutputName()));
      }
    }
  }

  /**
   * Only a schema whose target namespace matches the type's namespace is touched, and only the
   * first complex type with the matching local name is removed; returning right away also avoids
   * iterating over indices that shifted after the removal.
   */
  private void removeType(SchemaDocument.Schema schema, QName name) {
    if (schema.getTargetNamespace().equals(name.getNamespaceURI())) {
      TopLevelComplexType[] types = schema.getComplexTypeArray();
      for (int i = 0; i < types.length; i++) {
        if (types[i].getName().equals(name.getLocalPart())) {
          schema.removeComplexType(i);
          return;
        }
      }
    }
  }

  /**
   * Registers a prefix for every namespace used by the element or type
   * names of the message parts.
   */
  private void addNamespaces() {
    // for all of the messages - for all of their parts - get the namespace
    Map map = definition.getMessages();
    Iterator iterator = map.values().iterator();
    Message message = null;
    Map parts = null;
    while (iterator.hasNext()) {
      message = (Message) iterator.next();
      parts = message.getParts();
      Iterator partIterator = parts.values().iterator();
      while (partIterator.hasNext()) {
        Part part = (Part) partIterator.next();
        // either the element or type not both
        QName qname = part.getElementName();
        if (qname != null) {
          addNamespace(qname.getNamespaceURI());
        }
        qname = part.getTypeName();
        if (qname != null) {
          addNamespace(qname.getNamespaceURI());
        }
      }
    }
  }

  /**
   * A namespace already bound under any prefix is skipped; otherwise prefixes ns0, ns1, ... are
   * tried until a free one is found, so if "ns0" is already taken the namespace gets "ns1".
   */
  private void addNamespace(String ns) {
    if (!definition.getNamespaces().containsValue(ns)) {
      String prefix = null;
      do {
        prefix = "ns" + namespaceCounter++;
      } while (definition.getNamespace(prefix) != null);
      definition.addNamespace(prefix, ns);
    }
  }

  /**
   * Method to generate a wsdl for the given webService. The WSDL file will
   * be created in the given directory and will match the WebService name
   */
  public static void createWSDL(WebServiceDeclaration webService, Tylar tylar, File dir)
          throws Exception {
    OutputStream os = null;
    try
    {
      // The file is "<service name>.wsdl" in the given directory; it is opened before generation,
      // and the finally block closes it whether or not generation and writing succeed.
      File wsdlFile = new File(dir, webService.getName() + ".wsdl");
      os = new FileOutputStream(wsdlFile);

      WSDLGenerator wsdlGenerator = new WSDLGenerator(tylar);
      // accept drives the visit callbacks that fill the definition; generate() must follow it
      // because it relies on the declaration recorded there.
      webService.accept(wsdlGenerator);
      Definition definition = wsdlGenerator.generate();
      WSDLWriter writer = WSDLFactory.newInstance().newWSDLWriter();
      writer.writeWSDL(definition, os);
    }
    finally
    {
      if (os != null)
      {
        os.close();
      }
    }

  }
}
