/*
 * Holds one user's name, an encoded password, and sets of role and group names, each a Hashtable
 * with the name as both key and value. setPassword and getPassword pass through Encrypt, while the
 * encrypted accessors move the stored form unchanged for reading and writing security.xml.
 * isUserInRole resolves an application role through the application's role table to a container
 * role name.
 */
package com.seldabex.servletexec;

import java.util.Enumeration;
import java.util.Hashtable;

public class SecurityUser
{
    public String 	Name = null;
    /**
     * Keys and values are the same name strings, so getRoles and getGroups serve as sets.
     */
    private Hashtable	roles = null;
    private Hashtable	groups = null;
    private String	password = null;

    public SecurityUser (String name)
    {
        Name = name;
        // A new user starts with the encoded form of the empty password rather than null.
        password = Encrypt.encode("");
        roles = new Hashtable();
        groups = new Hashtable();
    }

    public String getName ()
    {
        return (Name);
    }
    public void setPassword (String pwd)
    {
        password = Encrypt.encode (pwd);
    }
    public void setEncryptedPassword (String pwd)
    {
        password = pwd;
    }
    public String getPassword ()
    {
        return (Encrypt.decode (password));
    }
    protected String getEncryptedPassword()
    {
        return (password);
    }
    public boolean addRole (String role)
    {
        // Adding a duplicate returns false and leaves the table unchanged. Otherwise the role is
        // added and true is returned.
        if (!roles.isEmpty()
            && (roles.get(role) != null))
            return (false);
        roles.put (role, role);
        return (true);
    }
    public Hashtable getRoles ()
    {
        return (roles);
    }
    public void delRole (String role)
    {
        roles.remove (role);
    }
    /**
     * Joins role names with commas in Hashtable order. Roles a and b give "a,b" or "b,a"; no roles
     * gives "".
     */
    public String getRoleString ()
    {
        StringBuffer	buf = new StringBuffer();
        String		role;
        Enumeration	u = roles.keys();
        int		i = 0;

        while (u.hasMoreElements())
        {
            if (i > 0)
                buf.append(",");
            role = (String)u.nextElement();
            buf.append(role);
            i++;
        }
        return (buf.toString());
    }
    public void clearRoles ()
    {
        roles.clear();
    }
    public boolean addGroup (String group)
    {
        if (   (groups != null)
            && (groups.get (group) != null))
            return (false);
        groups.put (group, group);
        return (true);
    }
    public Hashtable getGroups ()
    {
        return (groups);
    }
    /**
     * Looks up the role in the application's securityRoles and takes its group string as a
     * container role name. For example, "manager" mapped to "ServletExecAdminRole" gives true only
     * if this user holds that role. An unknown or empty mapping gives false.
     */
    public boolean isUserInRole(String role, ApplicationInfo info)
    {
        SecurityRole waRole = null;
        String       mappedRole = null;

        waRole = (SecurityRole)info.securityRoles.get (role);
        if (waRole != null)
        {
            mappedRole = waRole.getGroupString();
            if (   (mappedRole != null)
                && ! mappedRole.equals (""))
            {
                if (roles.get (mappedRole) != null)
                {
                    return (true);
                }
            }
        }
        return (false);
    }
    public boolean isUserinGroup (String group)
    {
        return (groups.get (group) != null);
    }
}
