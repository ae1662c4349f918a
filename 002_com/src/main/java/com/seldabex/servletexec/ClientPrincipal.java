/*
 * Wraps one string that serves as this principal's name, string form and hash code.
 */
package com.seldabex.servletexec;

import java.security.Principal;

/**
* Principal holding a distinguished name string.
*/


public class ClientPrincipal implements Principal{

    String Principal = "";
    public ClientPrincipal(String name){
        Principal = name;
    }

    /**
     * Equal to any object whose toString gives the same text; a null argument throws
     * NullPointerException.
     */
    public boolean equals(Object another) {
        return Principal.equals(another.toString());
    }

    public String toString() {
        return Principal;
    }

    public int hashCode() {
        return Principal.hashCode();
    }

    public String getName() {
        return Principal;
    }

}
