/*
 * Loads compiled JSP and tag classes from .class files under a working directory, and falls back
 * to the web application's class loader for every other class and for all resource lookups.
 * loadClass treats a name ending in ".class" as a file path. It reads the bytes through the server
 * file system via loadJSPClass and reloadClassFile, then defines the class in a package derived
 * from the path below the working directory. The jspFolder and packageName fields keep the last
 * such path, so later plain class names are searched in that same folder.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;

public final class JspClassLoader extends SecureClassLoader
{
	private ApplicationInfo info;
	/**
	 * Prefix that is cut from folder paths to derive package names; loadClass takes it for granted
	 * that every ".class" path starts with it.
	 */
	private String workingDir;
	/**
	 * Folder and dotted package of the most recent ".class" request, reused when later lookups use
	 * plain class names.
	 */
	private String jspFolder;
	private String packageName;

	public JspClassLoader(ApplicationInfo info, String workingDir)
	{
		this.info = info;
		this.workingDir = workingDir;
	}

	public String getWorkingDir()
	{
		return workingDir;
	}

	/**
	 * Reads the whole file into an array of its reported length, looping because one read may
	 * return fewer bytes than asked. It returns null when the file is empty or unreadable
	 * (printing a message) or when an IOException is logged.
	 */
	private byte[] reloadClassFile(String path, AbstractFile f, String name)
	{
		int len;
		InputStream in;
		int num, left;
		byte[] cdata = null;
		if (f.canRead())
		{
			if (f.length() > 0)
			{
				try
				{
					len = (int) f.length();
					in = f.getInputStream();
					cdata = new byte[len];
					num = 0;
					left = len;
					while (left > 0)
					{
						num = in.read(cdata, len - left, left);
						if (num == -1) break;
						left -= num;
					}
					in.close();
					return cdata;
				}
				catch (IOException e) {ServletExec.logException(e);cdata = null;}
			}
			else
			{
				Object[] args = {"JspClassLoader" ,name + ".class"};
				System.out.println( MessageFormat.format(
					ErrorMsg.getMessage( "ERR_EMPTY_FILE" ), args ) );
			}
		}
		else
		{
			Object[] args = {"JspClassLoader" ,name + ".class"};
			System.out.println( MessageFormat.format(
				ErrorMsg.getMessage( "ERR_READ_FAILED" ), args ) );
		}
		return cdata;
	}

	/**
	 * Checks getPackage first because definePackage rejects a package that is already defined. A
	 * name with no dot is in the default package and needs nothing.
	 */
	private void setupPackage(String name)
	{
		String packageName;
		int lastDotPos = name.lastIndexOf('.');
		if (lastDotPos != -1)
		{
			packageName = name.substring(0, lastDotPos);
			if (getPackage(packageName) == null)
				definePackage(packageName, null, null, null, null, null, null, null);
		}
	}

	/**
	 * Returns null when the file is missing or unreadable. name and fullname arrive with a
	 * ".class" suffix, which is cut off before defining, e.g. "a.b.Foo.class" becomes "a.b.Foo".
	 */
	private Class loadJSPClass(String path, String name, String fullname)
	{
		byte[] cdata;
		FileSystem filesystem = ServletExec.getFileSystem();
		AbstractFile f = filesystem.getFileByPath( path, info.getName(), name );

		if (f.exists())
		{
			cdata = reloadClassFile(path, f, name);
			if (cdata != null)
			{
				name = name.substring(0, name.lastIndexOf('.'));
				fullname = fullname.substring(0, fullname.lastIndexOf('.'));
			}
			else return null;
		}
		else return null;

		URL url = null;
		// Backslashes become slashes so a Windows path forms a valid file URL for the CodeSource;
		// if the URL still fails, the class is defined without one.
		path = path.replace('\\', '/');
		try { url = new URL("file:" + path); }
		catch (MalformedURLException e) { e.printStackTrace(); }

		setupPackage(fullname);
		if (url != null)
			return defineClass(fullname, cdata, 0, cdata.length,new CodeSource(url,(Certificate[])null));
		else return defineClass(fullname, cdata, 0, cdata.length);
	}

	@Override
	public synchronized Class loadClass(String name, boolean resolve)
		throws ClassNotFoundException
	{
		Class c = null;

		// Example with workingDir "/w/" and separator "/": "/w/a/b/Foo.class" gives jspFolder
		// "/w/a/b/", filename "Foo.class", packageName "a.b.", and defines class "a.b.Foo".
		if (name.endsWith(".class"))
		{
			String path = name;
			int pos = name.lastIndexOf(ServletExec.FS);
			String filename;
			if (pos != -1)
			{
				jspFolder = name.substring(0, pos + 1);
				filename = name.substring(pos + 1);
			}
			else
			{
				jspFolder = "";
				filename = name;
			}
			packageName = jspFolder.substring(workingDir.length()).replace(ServletExec.FS.charAt(0), '.');
			c = loadJSPClass(path, filename, packageName + filename);
		}

		if (c == null)
		{
			try
			{
				c = info.getContext().getApplClassLoader().loadClass(name, resolve);
			}
			catch (Throwable t) { /* throw CNF below if c is still null */ }
		}

		// Last resort: look for the simple name in the folder of the previous ".class" request,
		// then for the qualified name as a path under workingDir, e.g. "p.Tag" as
		// "/w/p/Tag.class".
		if (c == null)
		{
			String path, filename, innername;
			int period = name.lastIndexOf('.');
			if (period == -1) innername = name;
			else innername = name.substring(period + 1);

			path = jspFolder + innername + ".class";
			filename = innername + ".class";
			c = loadJSPClass(path, filename, packageName + filename);

			if (c == null)
			{
				String tagfilename;
				period = name.lastIndexOf('.');
				if (period == -1) tagfilename = name;
				else tagfilename = name.substring(period + 1);
				path = workingDir + name.replace('.', ServletExec.FS.charAt(0)) + ".class";
				filename = tagfilename + ".class";
				c = loadJSPClass(path, filename, name + ".class");
			}
		}

		if (c == null) throw new ClassNotFoundException( name );
		else if (resolve) resolveClass(c);
		return c;
	}
	
	/**
	 * All three resource methods go straight to the application class loader, so resources are
	 * never read from the JSP folders.
	 */
	@Override
	public URL getResource(String name)
	{
		return info.getContext().getApplClassLoader().getResource( name );
	}
	
	@Override
	public Enumeration findResources(String name) throws IOException
	{
		return info.getContext().getApplClassLoader()
			.findResources( name );
	}
	
	@Override
	public InputStream getResourceAsStream(String name)
	{
		return info.getContext().getApplClassLoader()
			.getResourceAsStream( name );
	}
}
