/*
 * Holds a transport guarantee string and an optional description. The no-argument constructor
 * defaults the guarantee to "NONE", while the other constructor and the setter store any value
 * given, null included.
 */
package com.seldabex.servletexec;

public class UserDataConstraint {

 private String transportGuarantee = null;
 /**
  * Stays null until setDescription is called, since neither constructor sets it.
  */
 private String description = null;

 public UserDataConstraint(String tG) {
  transportGuarantee = tG;
 }

 public UserDataConstraint() {
  transportGuarantee = "NONE";
 }

 public void setTransportGuarantee(String s) {
  transportGuarantee = s;
 }

 public void setDescription(String s) {
  description = s;
 }

 public String getTransportGuarantee() {
  return(transportGuarantee);
 }
 public String getDescription() {
  return(description);
 }

}
