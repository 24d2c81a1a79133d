/*
 * Serves one web service over HTTP. `init` builds a single Processor from the servlet's class
 * loader and also publishes it as the "processor" context attribute. A POST turns the request
 * headers and body into a SOAP message, passes it to the processor and streams any reply back with
 * its MIME headers. A GET whose query ends in WSDL returns a bundled WSDL file in which the
 * placeholder text is replaced by the request URL. The processor field is written once in `init`
 * and then only read by every request.
 */
package com.bea.jwsri.runtime;

import com.bea.jwsri.util.FileUtil;
import com.bea.jwsri.wsdl.WSDLGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

public class JWSServlet extends HttpServlet {

	/**
	 * Null until `init` succeeds; after that it is shared, unchanged, by all concurrent requests.
	 */
	private Processor processor = null;

	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		try {
			processor = new Processor(getClass().getClassLoader());
			getServletContext().setAttribute("processor", processor);
		} catch (Exception e) {
			e.printStackTrace();
			// Throwing from `init` keeps the container from putting the servlet into service
			// without a processor.
			throw new ServletException(e);
		}
	}

	/**
	 * Each header value is split on commas into separate entries, so "Accept: a, b" becomes two
	 * Accept entries, "a" and "b", with surrounding spaces trimmed.
	 */
	private static MimeHeaders getHeaders(HttpServletRequest req) {
		Enumeration enumeration = req.getHeaderNames();
		MimeHeaders headers = new MimeHeaders();
		while (enumeration.hasMoreElements()) {
			String header = (String) enumeration.nextElement();
			String headerValue = req.getHeader(header);
			StringTokenizer values = new StringTokenizer(headerValue, ",");
			while (values.hasMoreTokens()) {
				headers.addHeader(header, values.nextToken().trim());
			}
		}
		return headers;
	}

	/**
	 * Does the reverse of `getHeaders`: all values of one name are joined with commas, so "a" and
	 * "b" become "a,b". `getAllHeaders` yields one entry per value, so a repeated name is set
	 * again to the same joined string, and `setHeader` replaces it with no change.
	 */
	private static void putHeaders(MimeHeaders headers, HttpServletResponse res) {
		Iterator it = headers.getAllHeaders();
		while (it.hasNext()) {
			MimeHeader header = (MimeHeader) it.next();
			String[] h = headers.getHeader(header.getName());
			if (h.length == 1) {
				res.setHeader(header.getName(), header.getValue());
			} else {
				StringBuffer concat = new StringBuffer();
				int i = 0;
				while (i < h.length) {
					if (i != 0) {
						concat.append(',');
					}
					concat.append(h[i++]);
				}
				res.setHeader(header.getName(),concat.toString());
			}
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The test is case-insensitive and looks only at the end of the whole query string, so
		// "?wsdl" and "?WSDL" both match. Every other GET gets 404 with no body.
		if (request.getQueryString() != null && request.getQueryString().toUpperCase().endsWith("WSDL")) {
			try {
				getWSDL(request, response);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			MimeHeaders headers = getHeaders(request);
			// The copied headers, above all Content-Type, tell SAAJ how to parse the request body.
			SOAPMessage input = MessageFactory.createMessage(headers, request.getInputStream());
			SOAPMessage reply = processor.process(input);
			if (reply != null) {
				// `saveChanges` brings the reply's MIME headers in line with its content before
				// they are copied out below.
				if (reply.saveRequired()) {
					reply.saveChanges();
				}
				response.setStatus(HttpServletResponse.SC_OK);
				// Headers go out before the body is written, because they cannot change once the
				// output stream has committed the response.
				putHeaders(reply.getMimeHeaders(), response);
				OutputStream os = response.getOutputStream();
				reply.writeTo(os);
				os.flush();
			}
			else {
				// A null reply from the processor is answered with 204 and an empty body.
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}

	/**
	 * Reads the resource "/" + service name + ".wsdl" next to the servlet class. Every "REPLACE"
	 * in it becomes the request URL, which carries no query string.
	 */
	private void getWSDL(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ByteArrayOutputStream os = null;
		try {
			String name = "/" + processor.getJws().getWebService().getName() + ".wsdl";
			InputStream is = getClass().getResourceAsStream(name);
			if (is == null) {
				// When the resource is missing, the text names the path that was tried and the
				// status is left as set by the container.
				response.getOutputStream().write(("WSDL not found in war: " + name).getBytes());
			} else {
				response.setContentType("text/xml");
				os = new ByteArrayOutputStream();
				FileUtil.copy(is,os);
				// Bytes are decoded and re-encoded with the platform default charset.
				String wsdlXML = new String(os.toByteArray());
				wsdlXML = wsdlXML.replace("REPLACE",request.getRequestURL().toString());
				response.getOutputStream().write(wsdlXML.getBytes());
			}
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	/*
	 * generally when you see the wsdl you only want to display the
	 * soap address endpoint differently.
	 */
	private void processDefinition(Definition definition, HttpServletRequest request, HttpServletResponse response) throws ServletException, WSDLException, IOException {
		// The service is looked up by the web service name in the definition's target namespace,
		// and the port by that name plus "Port". If either is missing, a ServletException is
		// thrown.
		Service service = definition.getService(new QName(definition.getTargetNamespace(), processor.getJws().getWebService().getName()));
		if (service != null) {
			Port port = service.getPort(processor.getJws().getWebService().getName() + "Port");
			if (port != null) {
				List list = port.getExtensibilityElements();
				SOAPAddress soapAddress = null;
				Iterator iterator = list.iterator();
				// Stops at the first SOAPAddress among the port's extensibility elements.
				while (soapAddress == null && iterator.hasNext()) {
					Object o = iterator.next();
					if (o instanceof SOAPAddress) {
						soapAddress = (SOAPAddress) o;
					}
				}
				if (soapAddress == null) {
					// When the port has no address element, one is created through the
					// definition's extension registry and attached, so the location can still be
					// set.
					soapAddress = (SOAPAddress) definition.getExtensionRegistry().createExtension(Port.class, new QName(WSDLGenerator.SOAP_NS, "address"));
					port.addExtensibilityElement(soapAddress);
				}
				// The endpoint becomes the URL that served this request.
				soapAddress.setLocationURI(request.getRequestURL().toString());
				WSDLWriter writer = WSDLFactory.newInstance().newWSDLWriter();
				OutputStream os = response.getOutputStream();
				writer.writeWSDL(definition, os);
				os.flush();
			} else {
				throw new ServletException("port not found in wsdl");
			}
		} else {
			throw new ServletException("service not found in wsdl");
		}
	}
}
