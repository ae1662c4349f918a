package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * Title:        ServletExec
 * Description:  object input stream that resolves session classes through the application class loader
 */

public final class SessionObjectInputStream extends ObjectInputStream {
  private ApplClassLoader applLoader = null;

  public SessionObjectInputStream(InputStream in) throws IOException, StreamCorruptedException {
    super(in);
  }

  public void setApplicationLoader(ApplClassLoader loader) {
    applLoader = loader;
  }

  //
  // resolve classes with the application's class loader first so that
  // deserialized session objects have the same types the application
  // uses; a class with the same name loaded by a different class loader
  // would cause a ClassCastException
  //
  protected Class resolveClass(ObjectStreamClass v) throws IOException, ClassNotFoundException {
    Class c = null;

    // A non-null loader that throws ClassNotFoundException ends the lookup here, without trying
    // the default resolution.
    if (applLoader != null)
      c = applLoader.loadClass(v.getName(), true);

    try {
      if (c == null)
        c = super.resolveClass(v);
    } catch (ClassNotFoundException cnf) { }

    // The default resolution's ClassNotFoundException is swallowed, so this rethrow gives the
    // exception with the class name.
    if (c == null)
      throw new ClassNotFoundException(v.getName());

    return c;
  }
}
