/*
 * Wraps a plain name string as a java.security.Principal, with getName, toString and hashCode all
 * based on that name.
 */
package com.seldabex.servletexec;

import java.security.Principal;

public class ClientPrincipal implements Principal {

    String Principal = "";

    public ClientPrincipal(String name) {
	Principal = name;
    }
    /**
     * Any object whose toString text equals the name counts as equal, including a plain String.
     */
    public boolean equals(Object another) {
	return Principal.equals(another.toString());
    }
    public String toString(){
	return Principal;
    }
    public int hashCode() {
	return Principal.hashCode();
    }
    public String getName() {
	return Principal;
    }
}
