/*
 * Deserialises session objects, resolving each class through the application class loader first
 * and falling back to the stream's default resolution.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

public final class SessionObjectInputStream extends ObjectInputStream {
	private ApplClassLoader applLoader = null;

	public SessionObjectInputStream( InputStream in )
	throws IOException, StreamCorruptedException
	{
		super( in );
	}
	
	public void setApplicationLoader( ApplClassLoader loader )
	{
		this.applLoader = loader;
	}

	protected Class resolveClass( ObjectStreamClass streamClass )
	throws IOException, ClassNotFoundException
	{
		Class c = null;

		// try the application loader first, then the default resolution
		c = applLoader.loadClass( streamClass.getName(), true, false );
		// setApplicationLoader must be called before reading, because the loader is used
		// unconditionally. A null result triggers the default resolution. A ClassNotFoundException
		// there is swallowed, so the final check throws one naming the class.
		if (c == null) {
			try {
				c = super.resolveClass( streamClass );
			}
			catch (ClassNotFoundException e) {
				// try the next step
			}
		}
		if (c == null) {
			throw new ClassNotFoundException( streamClass.getName() );
		} else {
			return c;
		}
	}
}
