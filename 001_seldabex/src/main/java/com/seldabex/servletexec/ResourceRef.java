package com.seldabex.servletexec;

/**
 * Represents a resource-ref entry in a web application deployment descriptor
 */
public class ResourceRef {

    /** Name of the resource */
    private String name = null;

    /** Type of the resource */
    private String type = null;

    /** Method of authentication */
    private String auth = null;

    /** Description of the resource */
    private String description = null;

    /** Scope of the resource */
    private String scope = null;

    /**
     * Description and scope start null and are set afterwards through their setters.
     */
    public ResourceRef(String name, String type, String auth) {
	this.name = name;
	this.type = type;
	this.auth = auth;
    }

    public String getName() {
	return name;
    }

    public String getType() {
	return type;
    }

    public String getAuth() {
	return auth;
    }

    /**
     * Returns the description
     */
    public String getDescription() {
	return description;
    }

    /**
     * Sets the description
     */
    public void setDescription(String d) {
	description = d;
    }

    /**
     * Returns the scope
     */
    public String getScope() {
	return scope;
    }

    /**
     * Sets the scope
     */
    public void setScope(String s) {
	scope = s;
    }
}
