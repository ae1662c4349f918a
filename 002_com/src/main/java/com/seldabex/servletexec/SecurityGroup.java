/*
 * Holds one group name, given to the constructor and also exposed as a public field.
 */
package com.seldabex.servletexec;

public class SecurityGroup {
	public String Name = null;

	public SecurityGroup(String name) {
		this.Name = name;
	}

	public String getName() {
		return (Name);
	}

}
