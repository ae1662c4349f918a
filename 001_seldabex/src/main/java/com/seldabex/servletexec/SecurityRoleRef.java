package com.seldabex.servletexec;

/**
 * Represents a security-role-ref entry of a servlet in a web application deployment descriptor
 */
public class SecurityRoleRef {

    /** Description of the reference */
    private String description = null;

    /** Role name used by the servlet */
    private String name = null;

    /** Security role the name is linked to */
    private String link = null;

    /**
     * Values are stored unchecked; any may be null, and getLink returns whatever link was passed.
     */
    public SecurityRoleRef(String description, String name, String link) {
	this.description = description;
	this.name = name;
	this.link = link;
    }

    public String getDescription() {
	return description;
    }

    public String getLink() {
	return link;
    }
}
