/*
 * Immutable holder for one initialization parameter: a name, a value and an optional description,
 * which stays null when the two-argument constructor is used.
 */
package com.seldabex.servletexec;

public final class InitParam
{
  private String name;
  private String value;
  private String description;

  public InitParam(String name, String value) {
    this.name = name;
    this.value =value;
    this.description = null;
  }

  public InitParam(String name, String value, String descr) {
    this.name = name;
    this.value =value;
    this.description = descr;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String getDescription() {
    return description;
  }

}
