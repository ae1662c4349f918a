package com.seldabex.servletexec;

/**
 * Represents a resource-env-ref entry in a web application deployment descriptor
 */
public class ResourceEnvRef {

    /** Name of the resource */
    private String name = null;

    /** Type of the resource */
    private String type = null;

    /** Description of the resource */
    private String description = null;

    /**
     * Description starts null and is set separately; type is kept as given, with no check that it
     * names a class.
     */
    public ResourceEnvRef(String name, String type) {
	this.name = name;
	this.type = type;
    }

    public String getType() {
	return type;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String d) {
	description = d;
    }
}
