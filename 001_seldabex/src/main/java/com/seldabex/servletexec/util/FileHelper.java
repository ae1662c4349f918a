package com.seldabex.servletexec.util;

import com.seldabex.servletexec.ErrorMsg;
import com.seldabex.servletexec.ServletExec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Set;

/**
 * Static file utilities: read a whole file, normalise a path, delete a tree, list files, test
 * archive names, and read and write text and properties files.
 */
public class FileHelper 
{

/**
 * Returns null when reading fails; a file longer than Integer.MAX_VALUE is truncated by the int
 * cast.
 */
public static byte[] convertToByteArray(File f)
{
	byte[] file = null;
	FileInputStream in = null;
	try {
		if (f.length() >= 0) {
			int len = (int)f.length();
			in =
				new FileInputStream(f);
			file = new byte[len];
			int num = 0;
	   		// read may return fewer bytes than asked, so loop until len bytes are in or EOF; a
	   		// file that shrinks leaves trailing zero bytes.
	   		for (int left = len;
				left > 0;
				left -= num)
			{
				num = in.read(file,
							len - left,
							left);
				if (num == -1)
				{
					break; // EOF
				}
			}
		}
	} catch (Exception e) {
		ServletExec.logException(e);
		file = null;
	} finally {
		// When the FileInputStream constructor threw, in is still null and close fails; that is
		// caught and logged here.
		try {
			in.close();
		} catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	return (file);
}
public static String validateFilePath(String path)
{
	File f = new File(path);
	if (f.isAbsolute()) 
	{
		return (f.getAbsolutePath());
	}
	return f.getPath();
}

/**
 * Deletes children first, since a directory must be empty before it can be deleted; failures are
 * printed and not thrown.
 */
public static void DeleteDirectory(File dir) {
    // list() returns null when dir is not a readable directory.
    String[] list = dir.list();
    for (int i=0; list != null && i<list.length; i++) 
    {
        String path = dir.getAbsolutePath() + ServletExec.FS + list[i];
        File f = new File(path);
        if (f.isDirectory())
        {
            DeleteDirectory(f);
        } else {
        	if (!f.delete())
        	{
				Object[] args = { path };
        		System.out.println(
        		MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"),
        					args));
        	}
		}
    }
	if (!dir.delete())
	{
		Object[] args = { dir.getAbsolutePath() };
		System.out.println(
		MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"),
							args));
	}
}

/**
 * Deletes the files and folders under dir except those in keep (and the folders that hold them),
 * then dir itself when deleteDir is true. A folder that still holds a kept file is left without
 * a message; other failures are printed and not thrown.
 */
public static void DeleteDirectory(File dir, Set keep, boolean deleteDir) {
    // listFiles() returns null when dir is not a readable directory.
    File[] list = dir.listFiles();
    for (int i=0; list != null && i<list.length; i++)
    {
        File f = list[i];
        if (keep.contains(f))
        {
            continue;
        }
        if (f.isDirectory())
        {
            DeleteDirectory(f, keep, true);
        } else {
        	if (!f.delete())
        	{
				Object[] args = { f.getAbsolutePath() };
        		System.out.println(
        		MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"),
        					args));
        	}
		}
    }
    String[] left = dir.list();
	if (deleteDir && left != null && left.length == 0 && !dir.delete())
	{
		Object[] args = { dir.getAbsolutePath() };
		System.out.println(
		MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"),
							args));
	}
}

public static String listFilesAbsolute(String folder)
{
	return (listFilesAbsolute(new File(folder)));
}
/**
 * Returns the absolute paths of the plain files directly inside folder, joined by
 * File.pathSeparator; an empty string when there are none or folder is unreadable.
 */
public static String listFilesAbsolute(File folder)
{
	StringBuffer buf = new StringBuffer();
	
	if (folder.exists() &&
		folder.isDirectory() &&
		folder.canRead())
	{
		File[] folderContents = folder.listFiles();
		if (folderContents != null)
		{
			int j = 0;
			for (int i = 0;
				i < folderContents.length;
				i++)
			{
				File currentFile = folderContents[i];
				if (currentFile.isDirectory() == false)
				{
					// j counts files already appended, so the separator goes only between entries,
					// never before the first.
					if (j > 0) 
					{
						buf.append(File.pathSeparator);
					}
					buf.append(currentFile.getAbsolutePath());
					j++;
				}
			}
		}
	}
	return (buf.toString());
}
/**
 * True for names ending in .jar or .zip in any case; the name must be longer than the extension,
 * so ".jar" alone is false.
 */
public static boolean isArchive(String archiveName)
{
	boolean result = false;
	int len = ".jar".length();
	int archiveNameLen = archiveName.length();
	if ((archiveNameLen > len) &&
		(archiveName.regionMatches(true,
								(archiveNameLen - len),
								".jar",
								0,
								len) ||
		 archiveName.regionMatches(true,
								(archiveNameLen - len),
								".zip",
								0,
								len)))
	{
		result = true;
	}
	return(result);
}

/**
 * Reads a properties file; null when it cannot be read (the failure is logged).
 */
public static Properties loadProperties(File f)
{
	Properties props = new Properties();
	InputStream in = null;
	try {
		in = new FileInputStream(f);
		props.load(in);
	} catch (Exception e) {
		ServletExec.logException(e);
		props = null;
	} finally {
		try {
			if (in != null)
				in.close();
		} catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	return (props);
}

/**
 * Writes props to f in the .properties format, replacing its contents; false when it fails
 * (the failure is logged).
 */
public static boolean writeProperties(Properties props, File f)
{
	boolean success = false;
	OutputStream out = null;
	try {
		out = new FileOutputStream(f);
		props.store(out, null);
		success = true;
	} catch (Exception e) {
		ServletExec.logException(e);
	} finally {
		try {
			if (out != null)
				out.close();
		} catch (Throwable t) {
			ServletExec.logException(t);
			success = false;
		}
	}
	return (success);
}

/**
 * Writes the text to f (creating its parent folders), replacing its contents; false when it
 * fails (the failure is logged).
 */
public static boolean writeFile(String text, File f)
{
	boolean success = false;
	OutputStream out = null;
	try {
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		out = new FileOutputStream(f);
		out.write(text.getBytes());
		success = true;
	} catch (Exception e) {
		ServletExec.logException(e);
	} finally {
		try {
			if (out != null)
				out.close();
		} catch (Throwable t) {
			ServletExec.logException(t);
			success = false;
		}
	}
	return (success);
}
}
