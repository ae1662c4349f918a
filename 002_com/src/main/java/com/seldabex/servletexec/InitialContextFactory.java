package com.seldabex.servletexec;

import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * InitialContextFactory is a concrete implementation to use for creating an
 * instance of an InitialContext.
 */
public class InitialContextFactory implements javax.naming.spi.InitialContextFactory
{

    /**
     * Static, so every factory instance and every caller shares one context for the life of the
     * class.
     */
    private static InitialContext context = null;

    /**
     * Returns the shared InitialContext. It is created from the environment
     * passed in on the first call; later calls ignore the environment and
     * return the same instance.
     *
     * @param environment environment used to create the initial context
     * @return a non-null context
     * @exception NamingException if a naming exception is encountered
     */
    public javax.naming.Context getInitialContext( final Hashtable environment )
        throws NamingException
    {
        // This check is not synchronized, so two first calls at the same time can each create a
        // context and one is lost.
        if( context == null )
        {
            context = new InitialContext( environment );
        }
        
        return context;
    }   
}
