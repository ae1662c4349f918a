/*
 * Holds a transport guarantee string and a description; the no-argument constructor sets the
 * guarantee to NONE, while the other stores the given value, even null.
 */
package com.seldabex.servletexec;

public class UserDataConstraint {
	private String transportGuarantee = null;
	private String description = "";

	public UserDataConstraint(String tG) {
		transportGuarantee = tG;
	}

	public UserDataConstraint() {
		transportGuarantee = "NONE";
	}

	public void setTransportGuarantee(String t) {
		transportGuarantee = t;
	}

	public void setDescription(String d) {
		description = d;
	}

	public String getTransportGuarantee() {
		return transportGuarantee;
	}


	public String getDescription() {
		return description;
	}
}
