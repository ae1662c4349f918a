package com.seldabex.servletexec;

/**
 * Represents an env-entry entry in a web application deployment descriptor
 */
public class EnvEntry {

    /** Name of the entry */
    private String name = null;

    /** Java type of the entry */
    private String type = null;

    /** Value of the entry */
    private String value = null;

    /** Description of the entry */
    private String description = null;

    /**
     * Value and description stay null until their setters are called, so getValue returns null for
     * an entry declared without one.
     */
    public EnvEntry(String name, String type) {
	this.name = name;
	this.type = type;
    }

    public String getType() {
	return type;
    }

    public String getValue() {
	return value;
    }

    public void setValue(String v) {
	value = v;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String d) {
	description = d;
    }
}
