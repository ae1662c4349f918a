/*
 * Hands out one shared InitialContext: the first call builds it from that call's environment, and
 * later calls return the same instance, ignoring their env.
 */
package com.seldabex.servletexec;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

public class InitialContextFactory implements javax.naming.spi.InitialContextFactory {

    private static InitialContext context = null;

    public Context getInitialContext(Hashtable env) throws NamingException {
        if (context == null) {
            context = new com.seldabex.servletexec.InitialContext(env);
        }
        return context;
    }

}
