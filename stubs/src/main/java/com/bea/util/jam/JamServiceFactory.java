/*
 * Stand-in for the maker's Java source model (JAM), which is not used here. It hands the work on
 * to the JDK's compiler API: see JamService.
 */
package com.bea.util.jam;

import java.io.IOException;

public class JamServiceFactory {

    private static final JamServiceFactory INSTANCE = new JamServiceFactory();

    public static JamServiceFactory getInstance() {
        return INSTANCE;
    }

    public JamServiceParams createServiceParams() {
        return new JamServiceParams();
    }

    public JamService createService(JamServiceParams params) throws IOException {
        return new JamService(params);
    }
}
