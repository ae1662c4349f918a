package com.seldabex.servletexec;

/**
 * Represents an ejb-ref entry in a web application deployment descriptor
 */
public class EjbRef {

    /** Name of the reference */
    private String name = null;

    /** Type of the enterprise bean */
    private String type = null;

    /** Home interface of the bean */
    private String home = null;

    /** Remote interface of the bean */
    private String remote = null;

    /** Name of the bean the reference is linked to */
    private String link = null;

    /** Description of the reference */
    private String description = null;

    /**
     * Only the four required values are taken here. Link and description stay null until their
     * setters are called.
     */
    public EjbRef(String name, String type, String home, String remote) {
	this.name = name;
	this.type = type;
	this.home = home;
	this.remote = remote;
    }

    public String getName() {
	return name;
    }

    public String getType() {
	return type;
    }

    public String getHome() {
	return home;
    }

    public String getRemote() {
	return remote;
    }

    public String getLink() {
	return link;
    }

    /**
     * Passing null clears a link set earlier.
     */
    public void setLink(String l) {
	link = l;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String d) {
	description = d;
    }
}
