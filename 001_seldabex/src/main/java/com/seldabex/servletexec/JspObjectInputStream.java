package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * Deserializes objects whose classes may only be visible through the JSP class loader.
 */
public final class JspObjectInputStream extends ObjectInputStream {

  // Cached JspClassLoader reference
  private JspClassLoader jspClassLoader = null;

  public JspObjectInputStream(InputStream in) throws IOException, StreamCorruptedException {
    super(in);
  }

  /**
   * Sets the cached JspClassLoader reference.
   * @param jspClassLoader JspClassLoader reference.
   */
  public void setJspClassLoader(JspClassLoader jspClassLoader) {
    this.jspClassLoader = jspClassLoader;
  }

  /**
   * Overrides ObjectInputStream.resolveClass() loading the class directly
   * via JspClassLoader, falling back to the default resolution if the
   * loader returns null.
   * @param streamClass ObjectStreamClass of the class.
   * @return Class object instance.
   */
  protected Class resolveClass(ObjectStreamClass streamClass) throws IOException, ClassNotFoundException {
    Class clazz = null;
    // setJspClassLoader must be called before any object is read; otherwise this line throws
    // NullPointerException.
    clazz = jspClassLoader.loadClass(streamClass.getName(), true);
    try {
      if (clazz == null) {
        clazz = super.resolveClass(streamClass);
      }
    }
    catch (ClassNotFoundException ex) {}

    if (clazz == null) {
      throw new ClassNotFoundException(streamClass.getName());
    }

    return clazz;
  }
}
