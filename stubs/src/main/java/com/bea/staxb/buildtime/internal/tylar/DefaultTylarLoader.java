/*
 * Stand-in for the tylar loader of the maker's binding library, which is not used here: reads the
 * exploded tylar that MBeanJava2Schema wrote back from a class path.
 */
package com.bea.staxb.buildtime.internal.tylar;

import com.bea.staxb.buildtime.internal.bts.BindingFile;
import com.bea.xbean.xb.xsdschema.SchemaDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class DefaultTylarLoader {

    private static final DefaultTylarLoader INSTANCE = new DefaultTylarLoader();

    public static DefaultTylarLoader getInstance() {
        return INSTANCE;
    }

    public Tylar load(ClassLoader classLoader) throws IOException {
        InputStream in = classLoader.getResourceAsStream(Tylar.BINDING_FILE);
        if (in == null) {
            throw new IOException(Tylar.BINDING_FILE + " not found on the class path");
        }
        try (ObjectInputStream objects = new ObjectInputStream(in)) {
            BindingFile bindingFile = (BindingFile) objects.readObject();
            SchemaDocument[] schemas = new SchemaDocument[objects.readInt()];
            for (int i = 0; i < schemas.length; i++) {
                try (InputStream schema = classLoader.getResourceAsStream(Tylar.schemaFile(i))) {
                    schemas[i] = SchemaDocument.Factory.parse(schema);
                }
            }
            return new Tylar(bindingFile, schemas);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
