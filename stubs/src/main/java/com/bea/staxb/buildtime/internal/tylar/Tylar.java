/*
 * Stand-in for a tylar (type library) of the maker's binding library, which is not used here: the
 * schemas of the bound types and their binding file. An exploded tylar lies in a folder (or on the
 * class path) as META-INF/tylar/binding.ser and META-INF/tylar/schema<n>.xsd.
 */
package com.bea.staxb.buildtime.internal.tylar;

import com.bea.staxb.buildtime.internal.bts.BindingFile;
import com.bea.staxb.buildtime.internal.bts.BindingLoader;
import com.bea.xbean.xb.xsdschema.SchemaDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class Tylar {

    static final String FOLDER = "META-INF/tylar/";
    static final String BINDING_FILE = FOLDER + "binding.ser";

    private final BindingFile bindingFile;
    private final SchemaDocument[] schemas;

    public Tylar(BindingFile bindingFile, SchemaDocument[] schemas) {
        this.bindingFile = bindingFile;
        this.schemas = schemas;
    }

    public BindingLoader getBindingLoader() {
        return bindingFile;
    }

    public SchemaDocument[] getSchemas() {
        return schemas;
    }

    static String schemaFile(int i) {
        return FOLDER + "schema" + i + ".xsd";
    }

    /** Writes the tylar exploded into dir. */
    public void write(File dir) throws IOException {
        new File(dir, FOLDER).mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, BINDING_FILE)))) {
            out.writeObject(bindingFile);
            out.writeInt(schemas.length);
        }
        for (int i = 0; i < schemas.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, schemaFile(i)))) {
                TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(schemas[i].newDomNode()), new StreamResult(out));
            } catch (javax.xml.transform.TransformerException e) {
                throw new IOException(e);
            }
        }
    }
}
