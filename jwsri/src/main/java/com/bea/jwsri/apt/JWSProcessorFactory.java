package com.bea.jwsri.apt;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * The apt factory that Arguments names with -factory: its processor turns each class annotated
 * with javax.jws.WebService into a web service.
 */
public class JWSProcessorFactory implements AnnotationProcessorFactory {

    public Collection<String> supportedOptions() {
        return Collections.singletonList("-Adebug");
    }

    public Collection<String> supportedAnnotationTypes() {
        return Collections.singletonList("javax.jws.*");
    }

    public AnnotationProcessor getProcessorFor(Set<AnnotationTypeDeclaration> annotationTypes,
                                               AnnotationProcessorEnvironment env) {
        return new JWSProcessor(env);
    }
}
