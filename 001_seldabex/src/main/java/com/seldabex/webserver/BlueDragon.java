/*
 * Starts the server. It reads option values from config/bluedragon-server.properties under WD +
 * FS, or from the real command-line arguments when that file is not read. It turns on AWT headless
 * mode unless that mode was already chosen, then hands the arguments to initServer on a new
 * instance.
 */
package com.seldabex.webserver;

import com.seldabex.servletexec.ServletExecServer;
import com.seldabex.servletexec.Settings;

import java.awt.GraphicsEnvironment;
import java.util.Enumeration;
import java.util.Properties;

public class BlueDragon extends ServletExecServer
{
  public static void main (String[] args)
  {
    String homeDir = WD + FS;
    String proppath = homeDir + "config" + FS
      + "bluedragon-server.properties";
    Properties props = new Properties();
    String[] argbuf = null;
    // When the file is read, its values fully replace args, and the command line is ignored.
    if (Settings.ReadProperties(props, proppath))  // returns true if properties file is found
    {
      argbuf = convertProperties(props);
    }
    else
    {
      argbuf = args;
      System.out.println("Properties file (" + proppath
        + ") not used, using command-line args instead.");
    }

    // initialize headless mode
    if(System.getProperty("java.awt.headless") == null )
      System.setProperty("java.awt.headless", "true");

    // isHeadless reports the mode in effect, including a value set with -D before launch.
    System.out.println("Java headless mode: "
      + (java.awt.GraphicsEnvironment.isHeadless()?"enabled":"disabled"));

    try
    {
      // A false result ends the JVM with status 0, while an exception is only printed and main
      // returns.
      if (!(new BlueDragon().initServer(argbuf)))
      {
        System.out.println("Exiting JVM...");
        System.exit(0);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  
  private static String[] convertProperties(Properties props)
  {
    String[] argbuf = null;
    if (props != null)
    {
      // Every entry fills two slots, so the array holds exactly twice the entry count.
      int s = props.size()*2;
      argbuf = new String[s];
      Enumeration enumr = props.keys();
      // Starting at -1 makes the first pre-increment write to index 0.
      int i = -1;
      while (enumr.hasMoreElements())
      {
        String name = (String) enumr.nextElement();
        String value = (String) props.get(name);
        // map each known property name to its command-line option
        if (name.equals("port"))
        {
          argbuf[++i] = "-port";
          argbuf[++i] = value;
        }
        else if (name.equals("allow"))
        {
          argbuf[++i] = "-allow";
          argbuf[++i] = value;
        }
        else if (name.equals("name"))
        {
          argbuf[++i] = "-name";
          argbuf[++i] = value;
        }
        else if (name.equals("mimetypes"))
        {
          argbuf[++i] = "-mimetypes";
          argbuf[++i] = value;
        }
        else if (name.equals("addl"))
        {
          argbuf[++i] = "-addl";
          argbuf[++i] = value;
        }
        else if (name.equals("backlog"))
        {
          argbuf[++i] = "-backlog";
          argbuf[++i] = value;
        }
        else if (name.equals("srvrport"))
        {
          argbuf[++i] = "-srvrport";
          argbuf[++i] = value;
        }
        else if (name.equals("srvrroot"))
        {
          // Here the key and its option differ: srvrroot becomes -root.
          argbuf[++i] = "-root";
          argbuf[++i] = value;
        }
        else
        {
          // An unknown key still uses its pair, as blank strings, so no slot stays null:
          // {port=8080, foo=x} gives ["-port","8080","",""] in some order.
          argbuf[++i] = "";
          argbuf[++i] = "";
        }
      }
    }
    // The result is null when props is null.
    return argbuf;
  }
}
