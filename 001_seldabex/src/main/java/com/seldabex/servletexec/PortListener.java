/*
 * Every static method here only throws IllegalStateException with the shared message. Callers must
 * invoke the same-named static methods on a subclass instead.
 */
package com.seldabex.servletexec;

abstract public class PortListener {

  static private String msg =
    "Do not call methods directly on PortListener, but rather call " +
    "them on classes that extend PortListener";

  public static void setPort (String portAsString) {
    throw new IllegalStateException(msg);
  }

  public static void setBacklog (String backlogAsString) {
    throw new IllegalStateException(msg);
  }

  public static boolean startListening () {
    throw new IllegalStateException(msg);
  }

  public static void stopListening () {
    throw new IllegalStateException(msg);
  }
}
