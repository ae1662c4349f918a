/*
 * Pairs a file path with a modification time, and tests a Vector of such pairs for a given path.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.util.Vector;

public final class JspFileDependency
{
	public String	path;
	public long	lastModified;

	public JspFileDependency (String path, long lastModified)
	{
		this.path = path;
		this.lastModified = lastModified;
	}

	public JspFileDependency (String path)
	{
		this.path = path;
		// Zero when the file does not exist or cannot be read.
		this.lastModified = new File(path).lastModified();
	}

	public static boolean contains (Vector dependencies, JspFileDependency d)
	{
		for ( int i = 0; i < dependencies.size(); i++ )
		{
			JspFileDependency temp = (JspFileDependency) dependencies.elementAt(i);
			
			// Matches on path alone, so an entry with a different timestamp still counts as
			// present.
			if ( temp.path.equals(d.path) )
			{
				return true;
			}
		}
		
		return false;
	}
}
