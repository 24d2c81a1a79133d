/*
 * Finds the handler-chain file, parses it with namespaces on, and takes the first handler-chain
 * whose handler-chain-name equals the stored name. It then builds a HandlerChain from that chain's
 * handler elements in document order, each with its init-param pairs as config. The three strings
 * are resolved only in newInstance. It throws FileNotFoundException when the file is missing and
 * IllegalArgumentException when no chain has the name.
 */
package com.bea.jwsri.runtime.handler;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The chain named by @HandlerChain: the handler-chain of that name in the handler-chain file (the
 * handler-config format of the javax.jws annotations). A relative file name is found beside the
 * service class on the class path; an absolute one is a URL.
 */
public class HandlerChainFileFactory implements HandlerChainFactory {

    private String className = null;
    private String file = null;
    private String name = null;

    public HandlerChainFileFactory(String className, String file, String name) {
        this.className = className;
        this.file = file;
        this.name = name;
    }

    public HandlerChain newInstance(ClassLoader classLoader) throws Exception {
        // A relative name such as "handlers.xml" resolves through Class.getResource against the
        // class's package, for example a/b/handlers.xml for class a.b.Svc. A name counts as
        // absolute only when it has a URI scheme.
        URL url = new URI(file).isAbsolute() ? new URL(file) : classLoader.loadClass(className).getResource(file);
        if (url == null) {
            throw new FileNotFoundException("handler chain file " + file + " not found beside " + className);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        InputStream in = url.openStream();
        NodeList chains;
        try {
            // The "*" namespace matches elements whether or not the file declares a namespace. The
            // NodeList stays usable after the stream closes because the document is already
            // parsed.
            chains = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "handler-chain");
        } finally {
            in.close();
        }
        for (int i = 0; i < chains.getLength(); i++) {
            Element chain = (Element) chains.item(i);
            // A chain with no handler-chain-name element gives null here and simply does not
            // match.
            if (name.equals(getText(chain, "handler-chain-name"))) {
                HandlerChain handlerChain = new HandlerChain();
                // The search covers all descendants, not only direct children, in document order.
                NodeList handlers = chain.getElementsByTagNameNS("*", "handler");
                for (int j = 0; j < handlers.getLength(); j++) {
                    Element handler = (Element) handlers.item(j);
                    Map<String, String> config = new HashMap<String, String>();
                    NodeList initParams = handler.getElementsByTagNameNS("*", "init-param");
                    for (int k = 0; k < initParams.getLength(); k++) {
                        Element initParam = (Element) initParams.item(k);
                        // A missing param-name or param-value puts a null key or value, which
                        // HashMap allows.
                        config.put(getText(initParam, "param-name"), getText(initParam, "param-value"));
                    }
                    // The file format gives no header QNames, so each handler gets an empty array.
                    handlerChain.addHandler(classLoader, getText(handler, "handler-class"), config, new QName[0]);
                }
                return handlerChain;
            }
        }
        throw new IllegalArgumentException("handler chain " + name + " not found in " + url);
    }

    /**
     * The trimmed text of the first descendant with that local name, or null.
     */
    private static String getText(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        // getTextContent also includes text from nested elements, before trimming.
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }
}
