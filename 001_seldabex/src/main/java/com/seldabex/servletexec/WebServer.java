/*
 * Describes one web server installation by its names, root and document directories, module
 * directory, type and IIS6/IIS7 flags, mostly as plain fields with getters and setters. The only
 * lookup with behavior is getWebsiteNames, which asks AppCmd for site names when IIS7 is set.
 * getDocRootMap and getWebsiteNamesWhereAdapterInstalled return null and install does nothing
 * here, so subclasses can override them.
 */
package com.seldabex.servletexec;

import com.seldabex.utilities.AppCmd;

import java.util.Map;

public class WebServer
{
    private String ServerName; /* IIS or Apache */
    private String VirtualHostName; /* Default or Web site name */
    private String Root;
    private String DocRoot;
    private String ModuleDir; /* directory with .so .dll .nlm */
    private String Type; /* type for iPlanet */
    private String internalName; /* internal name for configuration */
    public boolean IIS6 = false;
    public boolean IIS7 = false;

    public static final String BRAND_MICROSOFT = "Microsoft IIS";
    public static final String BRAND_SUN = "iPlanet Web Server";
    public static final String BRAND_APACHE = "Apache";

    public WebServer()
    {
        ServerName = "no server";
        VirtualHostName = "default";
        DocRoot = "/";
    }

    /**
     * Unlike the no-argument constructor, this leaves DocRoot null, along with ModuleDir, Type and
     * internalName.
     */
    public WebServer(String serverName, String virtualHostName, String root)
    {
        this.ServerName = serverName;
        this.VirtualHostName = virtualHostName;
        this.Root = root;
    }

    public String getServerName()
    {
        return ServerName;
    }

    public String getVirtualHostName()
    {
        return VirtualHostName;
    }

    public String getRoot()
    {
        return Root;
    }

    public String getDocRoot()
    {
        return DocRoot;
    }

    public String getModuleDir()
    {
        return ModuleDir;
    }

    public String getType()
    {
        return Type;
    }

    public String getInternalName()
    {
        return internalName;
    }

    public void setDocRoot(String docrootDir)
    {
        DocRoot = docrootDir;
    }

    public void setModuleDir(String moduleDir)
    {
        ModuleDir = moduleDir;
    }

    public void setType(String type)
    {
        Type = type;
    }

    public void setInternalName(String name)
    {
        internalName = name;
    }

    public String[] getWebsiteNames()
    {
        // IIS7 is a public field and must be set before this call; otherwise the result is null.
        if (IIS7)
        {
            return AppCmd.getWebsiteNames();
        }

        return null;
    }

    public Map getDocRootMap()
    {
        return null;
    }

    public Map getWebsiteNamesWhereAdapterInstalled(String[] sites)
    {
        return null;
    }

    protected void install()
    {
    }

    public String toString()
    {
        // A default-constructed instance prints as "null--no server,  default root: null", since
        // Type and Root are still null.
        return this.Type + "--" + ServerName + ",  " + VirtualHostName + " root: " + Root;
    }
}
