package com.seldabex.servletexec;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * These flags are compile-time constants, so callers inline them; changing a value requires
 * recompiling those callers.
 */
public final class PRODUCT_MODE {

    /**
     * Specifies whether we're running in BlueDragon Standard Server mode.
     */
    public static final boolean IS_BD_SERVERJX = false;

    /**
     * Specifies whether we're running in BlueDragon Standard or BlueDragon 
     * Standard Server mode.
     */
    public static final boolean IS_BD = false;

    /**
     * If we're running in BlueDragon Standard or BlueDragon Standard Server
     * mode, initializes the ColdFusion engine.
     */
    protected static void initCfEngine (ServletConfig servletConfig) 
      throws ServletException {
    }
}
