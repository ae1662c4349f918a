// Stand-in for the installer's custom-code API (com.zerog.ia.api.pub.InstallerProxy): the handle
// an installer gives its custom code to reach installer variables and services. Variables are
// kept in memory; the one service offered is the registry manager.
package com.zerog.ia.api.pub;

import java.util.Hashtable;

public class InstallerProxy {
    private Hashtable variables = new Hashtable();
    private SimpleRegistryManager registryManager = null;

    /**
     * Returns the service of the class asked for, or null when the installer offers none.
     */
    public synchronized Object getService(Class serviceClass) {
        if (serviceClass != SimpleRegistryManager.class)
            return null;
        if (registryManager == null)
            registryManager = new SimpleRegistryManager();
        return registryManager;
    }

    /**
     * Returns the value of an installer variable such as "$USER_INSTALL_DIR$", or null when unset.
     */
    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }
}
