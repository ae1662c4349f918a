package com.seldabex.servletexec;

/**
 * Represents an ejb-local-ref entry in a web application deployment descriptor
 */
public class EjbLocalRef {

    /** Name of the reference */
    private String name = null;

    /** Type of the enterprise bean */
    private String type = null;

    /** Local home interface of the bean */
    private String home = null;

    /** Local interface of the bean */
    private String local = null;

    /** Name of the bean the reference is linked to */
    private String link = null;

    /** Description of the reference */
    private String description = null;

    /**
     * Only the four required values are taken here. Link and description stay null until their
     * setters are called.
     */
    public EjbLocalRef(String name, String type, String home, String local) {
	this.name = name;
	this.type = type;
	this.home = home;
	this.local = local;
    }

    public String getType() {
	return type;
    }

    public String getHome() {
	return home;
    }

    public String getLocal() {
	return local;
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
