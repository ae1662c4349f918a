/*
 * Describes a named security role with its member users and groups, other roles keyed by their
 * names, and per-application paths. Users and groups are stored as hashtables mapping each name to
 * itself, so membership is a key lookup and duplicates are refused. getAppPath() without arguments
 * looks up the path of whichever application setAppName last chose.
 */
package com.seldabex.servletexec;

import java.util.Enumeration;
import java.util.Hashtable;

public class SecurityRole {
	private String name = null;
	private String description = null;
	private Hashtable users = null;
	private Hashtable groups = null;
	private Hashtable apps = null;
	private Hashtable appPath = null;

	private String reference = null;
	private String application = null;

	public SecurityRole(String name) {
		this.name = name;
		this.users = new Hashtable();
		this.groups = new Hashtable();
		this.apps = new Hashtable();
		this.appPath = new Hashtable();
	}

	/**
	 * Starts the apps table with the given role, keyed by that role's name.
	 */
	public SecurityRole(String name, SecurityRole app) {
		this(name);
		addApp(app);
	}

	public String getName() {
		return (this.name);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String d) {
		this.description = d;
	}

	/**
	 * Returns false and changes nothing if the user is already present.
	 */
	public boolean addUser(String user) {
		if (!this.users.isEmpty()) {
			if (this.users.get(user) != null) {
				return (false);
			}
		}
		this.users.put(user, user);
		return (true);
	}

	public Hashtable getUsers() {
		return (this.users);
	}

	public void delUser(String user) {
		this.users.remove(user);
	}

	/**
	 * Joins the user names with commas in hashtable order and returns an empty string when there
	 * are none; getGroupString and getAppString build their strings the same way.
	 */
	public String getUserString() {
		String s = "";
		Enumeration e = this.users.keys();
		while (e.hasMoreElements()) {
			if (s == "") {
				s = (String) e.nextElement();
			} else {
				s += "," + e.nextElement();
			}
		}
		return (s);
	}

	public boolean isUserInRole(String user) {
		if (this.users.get(user) != null) {
			return (true);
		} else {
			return (false);
		}
	}

	public boolean addGroup(String group) {
		if (this.groups.get(group) != null) {
			return (false);
		}
		this.groups.put(group, group);
		return (true);
	}

	public Hashtable getGroups() {
		return (this.groups);
	}

	public String getGroupString() {
		String s = "";
		Enumeration e = this.groups.keys();
		while (e.hasMoreElements()) {
			if (s == "") {
				s = (String) e.nextElement();
			} else {
				s += "," + e.nextElement();
			}
		}
		return (s);
	}

	public void clearGroup() {
		this.groups.clear();
	}

	/**
	 * Replaces any role already stored under the same name and always reports true.
	 */
	public boolean addApp(SecurityRole app) {
		this.apps.remove(app.getName());
		this.apps.put(app.getName(), app);
		return (true);
	}

	public Hashtable getApps() {
		return (this.apps);
	}

	public void delApp(String app) {
		this.apps.remove(app);
	}

	/**
	 * Resets the current application name to an empty string but leaves stored application paths
	 * in place.
	 */
	public void clearApp() {
		this.apps.clear();
		this.application = "";
	}

	public String getAppString() {
		String s = "";
		Enumeration e = this.apps.keys();
		while (e.hasMoreElements()) {
			if (s == "") {
				s = (String) e.nextElement();
			} else {
				s += "," + e.nextElement();
			}
		}
		return (s);
	}

	public void setAppName(String a) {
		this.application = a;
	}

	public String getAppName() {
		return (this.application);
	}

	/**
	 * The first path stored for an application wins: a later call for the same name returns false
	 * and keeps the old path.
	 */
	public boolean setAppPath(String app, String path) {
		String p = (String) appPath.get(app);
		if (p == null) {
			appPath.put(app, path);
			return true;
		}
		return false;
	}

	public String getAppPath(){
		return ((String)appPath.get(application));
	}
	
	public String getAppPath(String app){
		return (String)appPath.get(app);
	}

}
