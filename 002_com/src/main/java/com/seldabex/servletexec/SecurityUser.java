/*
 * Holds one user's name and password, plus the role and group names assigned to that user, the
 * latter two as hashtables mapping each name to itself. The password is kept in the form produced
 * by Encrypt.encode, and getPassword returns it passed through Encrypt.decode.
 */
package com.seldabex.servletexec;

import java.util.Enumeration;
import java.util.Hashtable;

public class SecurityUser {
	public String Name = null;
	private Hashtable roles = null;
	private Hashtable groups = null;
	private String password = null;

	public SecurityUser(String name) {
		this.Name = name;
		this.roles = new Hashtable();
		this.groups = new Hashtable();
		this.password  = Encrypt.encode(""); // Empty password
	}

	public String getName() {
		return (Name);
	}
	
	public void setPassword (String password) {
		this.password = Encrypt.encode(password);
	}
	
	/**
	 * Stores the value as given, so it must already be in encoded form for getPassword to decode
	 * it.
	 */
	public void setEncryptedPassword (String password) {
		this.password = password;
	}
	
	public String getPassword () {
		return (Encrypt.decode(this.password));
	}
	
	protected String getEncryptedPassword () {
		return (this.password);
	}

	public boolean addRole(String role) {
		if (this.roles != null){
			if (this.roles.get(role) != null) {
				return (false);
			}
		}
		roles.put (role, role);
	
		return (true);
	}
	
	public Hashtable getRoles () {
		return (roles);
	}

	public void delRole (String role) {
		roles.remove (role);
	}

	public void delRoles (String roles) {
	}

	/**
	 * Unlike the group and app strings of SecurityRole, this returns null rather than an empty
	 * string when the user has no roles.
	 */
	public String getRoleString() {
		String s = null;
		Enumeration e = roles.keys();
		while (e.hasMoreElements()) {
			if (s == null) {
				s = (String) e.nextElement();
			} else {
				s += "," + e.nextElement();
			}
		}
		return (s);
	}

	public void clearRoles() {
		this.roles.clear();
	}

	
	public boolean addGroup(String group) {
		if ((groups != null) && (groups.get(group) != null)) {
			return (false);
		}
		groups.put(group, group);
		return (true);
	}

	public Hashtable getGroups() {
		return (groups);
	}

	/** Checks that the role is declared in the application and that the user holds the role it maps to. */
	public boolean isUserInRole(String name, ApplicationInfo appInfo) {
		// The role's group names, split on commas and trimmed, are each looked up as keys in this
		// user's roles; any hit gives true, while an unknown role or an empty group list gives
		// false.
		SecurityRole wr = (SecurityRole)appInfo.securityRoles.get(name);
		if (wr!=null) {
			String grps = wr.getGroupString();
			if (grps != null && !grps.equals("")) {
				String[] parts = grps.split(",");
				for (int i = 0; i < parts.length; i++) {
					if (roles.get(parts[i].trim()) != null)
						return (true);
				}
			}
		}
		return (false);
	}

	public boolean isUserinGroup(String group) {
		if (groups.get(group) != null) {
			return (true);
		}	
		return (false);
	}
	
}
