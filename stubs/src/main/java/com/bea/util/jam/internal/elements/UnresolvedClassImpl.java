/*
 * Stand-in for a class of the maker's Java source model (JAM) whose name does not resolve.
 */
package com.bea.util.jam.internal.elements;

import com.bea.util.jam.JamClassLoader;

public class UnresolvedClassImpl extends ClassImpl {

    public UnresolvedClassImpl(JamClassLoader loader, String name) {
        super(loader, name, null);
    }
}
