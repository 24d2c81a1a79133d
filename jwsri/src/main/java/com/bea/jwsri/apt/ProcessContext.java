package com.bea.jwsri.apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.Declaration;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * What the build-time visitors of one JWS share: apt's environment, and a messager that reports
 * coded messages, their text taken from messages.properties, at a declaration's position.
 */
class ProcessContext {

    private static final ResourceBundle messages = ResourceBundle.getBundle("com.bea.jwsri.apt.messages");

    private final AnnotationProcessorEnvironment environment;
    private final Messager messager = new Messager();
    private int errors = 0;

    ProcessContext(AnnotationProcessorEnvironment environment) {
        this.environment = environment;
    }

    AnnotationProcessorEnvironment getEnvironment() {
        return environment;
    }

    Messager getMessager() {
        return messager;
    }

    /**
     * True once an error was reported; apt then fails the run.
     */
    boolean hasErrors() {
        return errors > 0;
    }

    /**
     * Example: code 110 with "add" gives "[jwsc 110] web method add must be public".
     */
    static String getMessage(int code, Object... args) {
        return "[jwsc " + code + "] " + MessageFormat.format(messages.getString(String.valueOf(code)), args);
    }

    class Messager {

        void warn(Declaration declaration, int code, Object... args) {
            environment.getMessager().printWarning(declaration.getPosition(), getMessage(code, args));
        }

        void error(Declaration declaration, int code, Object... args) {
            errors++;
            environment.getMessager().printError(declaration.getPosition(), getMessage(code, args));
        }
    }
}
