package com.seldabex.bluedragon;

import com.seldabex.Environment;
import com.seldabex.metabase.ScriptMap;
import com.seldabex.servletexec.EditServerConf;
import com.seldabex.servletexec.Instance;
import com.seldabex.servletexec.ProductInfo;
import com.seldabex.servletexec.util.StringHelper;
import com.seldabex.utilities.AppCmd;
import com.seldabex.utilities.AppCmd.AppCmdException;
import com.seldabex.utilities.GacUtil;
import com.seldabex.utilities.PkgMgr;
import com.seldabex.utilities.SpawnProcess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
* Unified API for (un)hooking BlueDragon Server JX from web servers on Win/Lin/Mac.
* 
* BlueDragon Server JX can hook into the following web servers...
*    * Internet Information Server (IIS) (a Windows host is required)
*    * Apache Web Server (on Windows, Linux or Mac) 
* 
* Under IIS7 the adapter is installed as an HTTP handler mapped through AppCmd; on older
* IIS versions it is installed as ISAPI script-maps.
*/
public class InstallAPI
{
   private File logFile = null;


   // identifications for various web servers
   static final int
      BWS  = -1;
   public static final int
      IIS  = 0;
   static final int
      NES  = 1,
      APACHE = 2,
      IWS = 3,
      APACHE2 = 4,
      APACHE22 = 5;

   static EditServerConf esc;	// holds the server configuration being edited
   static String apacheDocDir = null;
   static String WINDOWS = "Windows";
   static String LINUX = "Linux";
   static String MACOSX = "Mac OS X";
   static String MACINTEL = "Mac OS X i386";
   static String OS = System.getProperty("os.name");
   static String FS = System.getProperty("file.separator");

   private static String instanceName = "default";
   private static String portNumber = "9999";
   private static String DEFAULT_ADDR  = "127.0.0.1";
   public static final String[] exts = { ".cfm", ".cfml", ".cfc", ".cfchart", ".jsp" };
   private static String handlerName = "SeldaBex.ServletExec.Handler";
   private static Map extMappings = new HashMap();
   private static String[] handlerNames = new String[exts.length];
   public static final String WEB_SERVICE_EXTENSION_NAME = "BlueDragon Server JX";

   private static boolean isWindows = OS.toLowerCase().startsWith("windows");
   
   private static final String specialSaveChars = "=: \t\r\n\f#!";
   
   static
   {
      if (isWindows)
      {
         AppCmd.set_PRODUCT_NAME("BlueDragonServerJX");
         
         for (int i=0; i<exts.length; i++)
         {
            String ext = "*" + exts[i];
            extMappings.put(ext, handlerName);
            
            
            handlerNames[i] = AppCmd.buildUniqueMappingName(ext);
         }
      }
   }

   private static boolean copyFiles(File fromDir, File toDir, String[] fileNames, boolean overWrite)
   {
      boolean success = true;
      
      for (int i=0; i<fileNames.length; i++)
      {
         File from = new File(fromDir, fileNames[i]);
         File to = new File(toDir, fileNames[i]);
         
         //It won't be okay to overwrite existing files under certain conditions! (like filenames beginning with 'index'
         //in the WWWROOT folder.)
         if (overWrite || (! to.exists()) )
         {
            try
            {
               copyFile(from, to);
            }
            catch (Exception e)
            {
               e.printStackTrace();
               
               success = false;
            }
         }
      }
      
      return success;
   }


   // Filenames. The webserver content of BlueDragon is collections of static
   // files that need to get installed in the website's doc root.
   public static final String stageRoot  = "/install";
   public static final String[] indexFiles = { "index.cfm", "index.jsp" };

   public static final String jarsRoot = "/install/tagservlet/bluedragon/jars";
   public static final String[] appletFiles = { "bluedragonapplets.jar" };

   public static final String scriptsRoot = "/install/tagservlet/bluedragon/scripts";
   public static final String[] jsFiles = { "wddx.js", "cfform.js", "mask.js" };


   /**
    * Move the contents of the website folder such that the necessary blueDragon
    * folder is in place.
    * 
    * Does not throw exceptions. 
    */
   private static boolean transferWebsiteContent(String bdjxInstallDir, String webSiteDocRoot, boolean install)
   {
      return transferWebsiteContent(bdjxInstallDir, webSiteDocRoot, install, false);      
   }
   
   /**
    * Move the contents of the website folder such that the necessary blueDragon
    * folder is in place.
    * 
    * @param IIS7
    *           Whether or not the web server is known to be IIS7.
    * Does not throw exceptions. 
    */
   private static boolean transferWebsiteContent(String bdjxInstallDir, String webSiteDocRoot, boolean install, boolean IIS7)
   {
      boolean success = true;
      
      logmsg("entering InstallAPI.transferWebsiteContent()... bdjxInstallDir=" + bdjxInstallDir + ", webSiteDocRoot=" + webSiteDocRoot + ", install=" + install + ", IIS7=" + IIS7);
      
      File fromDir_index = new File(bdjxInstallDir + stageRoot);
      File toDir_index = new File(webSiteDocRoot);
      
      File fromDir_applet = new File(bdjxInstallDir + jarsRoot);
      File toDir_applet = new File(webSiteDocRoot + "/bluedragon/jars");

      File fromDir_js = new File(bdjxInstallDir + scriptsRoot);
      File toDir_js = new File(webSiteDocRoot + "/bluedragon/scripts");
      
      if (install)    //copy operations...
      {
         success = copyFiles(fromDir_index, toDir_index, indexFiles, false);
               
         success = copyFiles(fromDir_applet, toDir_applet, appletFiles, false);
         
         success = copyFiles(fromDir_js, toDir_js, jsFiles, false);
      }
      else    //removal operations...
      {
         //Index files are only deleted if they are unchanged copies of the installed ones.
         for (int i=0; i<indexFiles.length; i++)
         {
            File index_installer = new File(fromDir_index, indexFiles[i]);
            File index_webServer = new File(toDir_index, indexFiles[i]);
            
            if (isSameFile(index_webServer, index_installer))
            {
               index_webServer.delete();
            }
         }
         
         for (int i=0; i<appletFiles.length; i++)
         {
            File applet_webserver = new File(toDir_applet, appletFiles[i]);
            
            applet_webserver.delete();
         }
         
         toDir_applet.delete();
         
         for (int i=0; i<jsFiles.length; i++)
         {
            File js_webserver = new File(toDir_js, jsFiles[i]);
            
            js_webserver.delete();
         }
         
         toDir_js.delete();
         
         //The bluedragon folder is only deleted when nothing is left inside it.
         File bdFolder_website = toDir_js.getParentFile();
         File[] contents = bdFolder_website.listFiles();
         
         if ( (contents == null) || (contents.length == 0) )
         { 
            bdFolder_website.delete();
         }
      }
         
      logmsg("leaving InstallAPI.transferWebsiteContent() [returning " + success + "]");
      
      return success;
   }
   



   private static boolean transferDllViaGacUtil(String bdjxInstallDir, boolean install)
   {
      boolean success = true;
      String dllName = ProductInfo.getIIS7_dllName();
      
      File from = new File(bdjxInstallDir + FS + "bin" + FS + "isapi", dllName);
      File gacutil_exe = new File(bdjxInstallDir + FS + "bin" + FS + "gacutil.net2.0" + FS + "gacutil.exe");
      
      String result = "";
      
      boolean noBdjxMappingsPresent = false;
      Map map = null;
      
      try
      {
         map = AppCmd.getAdapterSites();
      }
      catch (AppCmdException e)
      {
         success = false; 
         
         e.printStackTrace();
      }
      
      noBdjxMappingsPresent = ((map == null) || (map.isEmpty()));
      
      if (success && noBdjxMappingsPresent)
      {
         if (install)
         {
            logmsg("Installing IIS HttpHandler DLL File into the GAC ...");
            result = GacUtil.transferAssembly(gacutil_exe.getAbsolutePath(), from.getAbsolutePath(), true);
            logmsg("Done trying to install IIS HttpHandler DLL File.");
         }
         else
         {
            logmsg("Uninstalling IIS HttpHandler DLL File from the GAC ...");
            result = GacUtil.transferAssembly(gacutil_exe.getAbsolutePath(), from.getAbsolutePath(), false);
            logmsg("Done trying to remove IIS HttpHandler DLL File.");
         }
      }
      
      if (result != null && result.trim().length() > 0)
      {
         success = false;
         logmsg("result=" + result);
      }
      
      return success;
   }
   
   public static Map getDocRoots(String[] websiteNames)
   {
      Map iis7DocRoots = new HashMap();
      
      if (websiteNames != null)
      {
         try
         {
            Map allRoots = AppCmd.getDocRoots();
            String key = null;
            for (int i=0; i<websiteNames.length; i++)
            {
               String websiteName = websiteNames[i];
               
               key = (websiteName + "/");
               String docRoot = (String) allRoots.get(key);
               if (docRoot != null)
               {
                  iis7DocRoots.put(websiteName, docRoot);
               }
            }
         }
         catch (AppCmdException e)
         {
            e.printStackTrace();
            iis7DocRoots = null;
         }
      }
      
      
      return iis7DocRoots;
   }
   
   public static Map getWebsiteNamesWhereAdapterInstalled(String[] websiteNames)
   {
      Map sitesWithAdapter = null;
      
      if (websiteNames != null)
      {
         try
         {
            sitesWithAdapter = AppCmd.getAdapterSites(websiteNames);
         }
         catch (AppCmdException e)
         {
            e.printStackTrace();
         }
      }

      return sitesWithAdapter;
   }
   
   public static boolean isDotNetExtensibilityInstalled()
   {
      return Environment.isDotNetExtensibilityInstalled();
   }
   
   public static boolean installDotNetExtensibility()
   {
      boolean result = true;
      
      result = PkgMgr.installDotNetExtensibility();
      
      return result;
   }


   /**
    * Install the adapter; under IIS7 it is installed for all websites.
    *
    */
   public boolean installAdapter(String webServer, String baseInstallDir, String WSroot, String port, String wsModuleDir, boolean IIS6)
   {
      String[] websiteNames = null;    //only relevant for a special case under IIS7
      
      return installAdapter(webServer, baseInstallDir, WSroot, port, wsModuleDir, IIS6, websiteNames);
   }
   
   /**
    * Install the adapter like described directly above. Only difference is an extra final
    * argument telling which websites to update.
    *
    */
   public boolean installAdapter(String webServer, String baseInstallDir, String WSroot, String port,
         String wsModuleDir, boolean IIS6, String[] websiteNames)
   {
      boolean IIS7 = false;
      if (webServer.startsWith("IIS"))
      {
         IIS7 = AppCmd.isIIS7();    //Automatic IIS7 detection
      }

      logmsg("check for IIS7 " + IIS7);
      
      return installAdapter(webServer, baseInstallDir, WSroot, port, wsModuleDir, IIS6, IIS7, websiteNames);
   }
   
   

   /**
    * This method installs the adapter for BlueDragon Server JX.
    *
    * @param IIS7 Installs an HTTP handler instead of ISAPI script-maps. Ignored for any webserver besides IIS.
    * @param websiteNames The IIS7 websites to install the adapter for. If null or empty, the adapter
    *             is installed for ALL websites underneath IIS7.
    */
   public boolean installAdapter(String webServer, String baseInstallDir, String WSroot, String port,
         String wsModuleDir, boolean IIS6, boolean IIS7, String[] websiteNames)
   {
      Map iis7DocRoots = new HashMap();
      String[] allWebsiteNames = null;
      boolean isAdapterInstalledGlobally = false;
      
      if (IIS7)    //That is, we are not going to be using ISAPI, we're instead going to be using ASP.NET Managed Code Handlers.
      {
         IIS6 = false;
         
         try
         {
            isAdapterInstalledGlobally = AppCmd.isAdapterInstalledGlobally();
         }
         catch ( AppCmdException e )
         {
            logmsg(StringHelper.convertToString(e));
            return false;
         }
         
         if (! isAdapterInstalledGlobally)    //first installation: make sure .NET Extensibility is present.
         {
            if (! isDotNetExtensibilityInstalled() )
            {
               logmsg("!isDotNetExtensibilityInstalled()");
               if (installDotNetExtensibility())
               {
                  if (! isDotNetExtensibilityInstalled() )
                  {
                     logmsg("Unable to install .NET Extensibility for you. Please install it manually as described in FAQ #379");
                  }
               }
            }
            else
            {
               logmsg("installDotNetExtensibility OK");
            }
         }
         
         
         allWebsiteNames = AppCmd.getWebsiteNames();
         
         if ( (websiteNames == null) || (websiteNames.length == 0) )    //by default, assume that all websites need the adapter...
         {
            websiteNames = allWebsiteNames;
         }

         
         iis7DocRoots = getDocRoots(websiteNames);
         
   
         if (iis7DocRoots == null)
         {
            logmsg("zero IIS7 document roots!");
            return false;
         }
      }
      
      logmsg("iAPI.installAdapter: " + webServer + "  " + port + " ... " + baseInstallDir + "  " + WSroot + " IIS7=" + IIS7 + " IIS=" + IIS6);
      File from = null;
      File to = null;
      if (port == null)
         port = portNumber;

      //Get the EditServerConf ready...
      esc = new EditServerConf();
      esc.Init("ServletExec");
      if (webServer.startsWith("BWS"))
      {
         esc.type = BWS;
      }
      else if (webServer.startsWith("IIS"))
      {
         esc.type = IIS;
         
         if (IIS7)    //that is, the ISAPI C++ filter is not getting used, but instead an IIS7 httpHandler implemented in C#.
         {
            esc.DLLNAME = ProductInfo.getIIS7_dllName();
         }
         else
         {
            esc.DLLNAME = ProductInfo.PRODUCT + "_Adapter.dll";
         }
      }
      else if (webServer.startsWith("AWS"))
      {
         esc.type = APACHE;
         if (esc.OS.startsWith(WINDOWS))
         {
            esc.DLLNAME = "ApacheModuleServletExec.dll";
         }
         else if (esc.OS.startsWith(LINUX) || esc.OS.startsWith(MACOSX))
         {
            esc.DLLNAME = "mod_servletexec.so";
         }
         else
         {
            esc.DLLNAME = "mod_servletexec.sl";
         }
         apacheDocDir = computeApacheDocDir(WSroot); //set global 
      }
      else if (webServer.startsWith("AW2"))
      {
         esc.type = APACHE2;
         if (esc.OS.startsWith(WINDOWS))
         {
            esc.DLLNAME = "Apache2ModuleServletExec.dll";
         }
         else if (esc.OS.startsWith(LINUX) || esc.OS.startsWith(MACOSX))
         {
            esc.DLLNAME = "mod_servletexec2.so";
         }
         else
         {
            esc.DLLNAME = "mod_servletexec2.sl";
         }
         apacheDocDir = computeApacheDocDir(WSroot); //set global 
      }
      else if (webServer.startsWith("AP2"))  //Apache 2.2
      {
         esc.type = APACHE22;
         if (esc.OS.startsWith(WINDOWS))
         {
            esc.DLLNAME = "Apache22ModuleServletExec.dll";
         }
         else if (esc.OS.startsWith(LINUX) || esc.OS.startsWith(MACOSX))
         {
            esc.DLLNAME = "mod_servletexec22.so";
         }
         else
         {
            esc.DLLNAME = "mod_servletexec22.sl";
         }
         apacheDocDir = computeApacheDocDir(WSroot); //set global 
      }
      
      
      logmsg("DLLNAME = " + esc.DLLNAME);
      // Some properties are common to all web servers...
      switch (esc.type)
      {
         case BWS:
            break;
         case IIS:
            esc.confDir     = baseInstallDir + FS;
            esc.confFile    = "config" + FS + "bluedragon.properties";
            break;
         case APACHE:
         case APACHE2:
         case APACHE22:
            from = new File(baseInstallDir + "/" + "bin" + "/" + "apache", esc.DLLNAME);           
            //copy the binary w/ correct name from bin/apache
          if ( !OS.startsWith(MACOSX) ) {
            if (OS.startsWith(WINDOWS) || esc.type == APACHE2 || esc.type == APACHE22)
              to = new File( WSroot +"/modules", esc.DLLNAME);
            else to = new File(WSroot + "/libexec", esc.DLLNAME);
            try
            {
              copyFile(from, to);	//copy binary
            } catch (Exception e)
            {
              e.printStackTrace();
            }
          }  
          if (OS.startsWith(MACOSX) && WSroot.startsWith("/etc/httpd") ) esc.confDir = WSroot +"/";
          else esc.confDir = WSroot + "/conf/";
          esc.confFile    = "httpd.conf";
          break;
      }

      //set address,prefix/suffix, instance name (common)
      esc.addr = DEFAULT_ADDR + ":" + port;

      esc.name = instanceName;
      esc.prefixAliases.clear();
      esc.suffixAliases.clear();
      esc.prefixAliases.put("servlet", new Boolean(false));

      for (int i = 0; i < exts.length; i++)
         esc.suffixAliases.put(esc.validateSuffixAlias(exts[i]),
         new Boolean(false));

      //update various config files
      try
      {
         if (esc.type == IIS)
         {
            esc.wsRootDir = WSroot;
            esc.WriteServletExecProperties();
            ModifyInstanceProperties(baseInstallDir, "bluedragon", WSroot, port);
   
            if (IIS7)
            {
               if ( (websiteNames == null) || (websiteNames.length == 0) )
               {
                  logmsg("No IIS websites.");
                  return false;
               }
               logmsg("websiteNames=" + websiteNames);
               for (int i=0; i<websiteNames.length; i++)
               {
                  String websiteName = websiteNames[i];
                  String docRoot = (String) iis7DocRoots.get(websiteName);
                  if (! transferWebsiteContent(baseInstallDir, docRoot, true, IIS7))
                  {
                     logmsg("The messages directly above are for websiteName=\"" + websiteName + "\"");
                  }
               }
   
               transferDllViaGacUtil(baseInstallDir, true);
   
                  
               AppCmd.backupApplicationHostFile();
               
               boolean isFirstAdapterInstallation = (! isAdapterInstalledGlobally);
               
               if (isFirstAdapterInstallation)
               {
                  modifyHandlerMappings(AppCmd.websiteNames_Global, true);
               }
               
               Map selectedSitesMappedCurrently = getWebsiteNamesWhereAdapterInstalled(websiteNames);
               
               for (int i=0; i<websiteNames.length; i++)
               {
                  String websiteName = websiteNames[i];
                  
                  if (! selectedSitesMappedCurrently.containsKey(websiteName) )
                  {
                     String[] websiteNameArray = { websiteName };
                     modifyHandlerMappings(websiteNameArray, true);
                     selectedSitesMappedCurrently.put(websiteName, "");
                  }
               }
               
               //The global mapping applies to every website, so remove it from the websites that weren't selected.
               if (isFirstAdapterInstallation && (allWebsiteNames.length > websiteNames.length))
               {
                  for (int i=0; i<allWebsiteNames.length; i++)
                  {
                     String websiteName = allWebsiteNames[i];
                     if (! selectedSitesMappedCurrently.containsKey(websiteName) )
                     {
                        String[] websiteNameArray = { websiteName };
                        modifyHandlerMappings(websiteNameArray, false);
                     }
                  }
               }
               
            }
            else
            {
               transferWebsiteContent(baseInstallDir, WSroot + "/wwwroot", true);
            }
         }
         else if (esc.type == APACHE || esc.type == APACHE2 || esc.type == APACHE22)
         {
            esc.prefixAliases.put("/servlet", new Boolean(false));
            esc.BackUpOriginal();
            
            if (esc.OS.startsWith(MACOSX)) esc.modInstallation = baseInstallDir + "/bin/apache";
            /* update httpd.conf with install info */
            esc.WriteNewHttpdConf(baseInstallDir + "/config/bluedragon.properties");
            esc.confDir = baseInstallDir + "/config/";
            esc.confFile = "bluedragon.properties";
            
            esc.wsRootDir = WSroot;
            
            //save this information for the adapter to read. 
            esc.WriteServletExecProperties();
            
            ModifyInstanceProperties(baseInstallDir, "bluedragon", WSroot, port); 
            transferWebsiteContent(baseInstallDir, apacheDocDir, true);
         }
         else if (esc.type == BWS)
         {
            transferWebsiteContent(baseInstallDir, WSroot + "/wwwroot", true);
         }      
         
      }
      catch (Exception e)
      {
         logmsg(StringHelper.convertToString(e));
         return false;
      }

      if (esc.type == IIS)
      {
         if (! IIS7)    //old-fashioned: map the extensions to the ISAPI adapter
         {
            logmsg("Install extension mappings....");
   
            ScriptMap smaps = null;
            try
            {
               smaps = new ScriptMap(esc.type, baseInstallDir);
               if (!smaps.init())
                  logmsg("init failed");
   
               smaps.remove(exts);
   
               int flags = 3;
   
               from = new File(baseInstallDir + "/" + "bin" + "/" + "isapi", esc.DLLNAME);
               for (int i = 0; i < exts.length; i++)
                  smaps.add(exts[i], from.toString(), flags);
   
               logmsg("write extension mappings....");
               if (!smaps.write())
                  logmsg("ScriptMaps write failure");
   
               if (IIS6)
               {
                  System.out.print("permit extension mappings....");
                  smaps.permitWebSrvc(from.toString(), "BlueDragon", WEB_SERVICE_EXTENSION_NAME);
               }
   
               logmsg("extension mappings updated.");
               smaps.finalize();
            }
            catch (Exception e)
            {
               logmsg("Failure installing adapter as script-map (extension mapping).");
               e.printStackTrace();
               try
               {
                  smaps.finalize();
               }
               catch (Exception ee)
               {
               }
               return false;
            }
         }
         
         if (IIS7 || IIS6)
            modifyEnableCopySend(true);    
         
         try
         {
            if ( Environment.OS.endsWith("Vista") ) {
               resetIIS();    
            }   
         } 
         catch (Exception e) 
         {
            e.printStackTrace();
            return false;
         }
      }

      //////////////////////////////////////////////////////////////////////////
      // find bluedragon installed instance in the server properties file
      ////////////////////////////////////////////////////////////////////////// 
      
      Instance[] inst = Environment.getInstances();
      int i;
      for (i = 0; i < inst.length; i++)
      {
         logmsg("AdminAPI instance #" + i + " " + inst[i].getName() + ".");
         if (instanceName.equals(inst[i].getName()))
         {
            break;
         }
      }
      if (i >= inst.length)
      {
         logmsg("Catastrophe:InstallAdapter: no instance=" + instanceName + "!!");
         return false;
      }
      Instance iBD = inst[i];
      // just change the port number, do not get any characteristics.
      iBD.setInstance(instanceName, "", esc.classpath, port, iBD.getMinHeap(), iBD.getMaxHeap());
      try
      {
         iBD.update("default");
      }
      catch (Throwable t)
      {
         logmsg("Instance.update failure: " + t.getMessage());
         t.printStackTrace();
         return false;
      }
      logmsg("Instance.update completed");
      
      return true;
   }
   
   
   /**
    * Remove any mappings except those BlueDragon wants to have.
    * 
    * @return True for success, false for failure.
    */
   private boolean removeUnwantedMappings(String websiteName)
   {
      boolean result = true;
      
      String[] extensions = new String[exts.length + 1];
      extensions[0] = "*";    //as in, we want to go through all mappings.
      for (int i=0; i<exts.length; i++)
      {
         extensions[i+1] = ("*" + exts[i]);
      }
      
      
      String rawMappings = AppCmd.dumpScriptMappings(websiteName);
      List cfMappingNames = AppCmd.getUnwantedMappingNames(extensions, rawMappings);
      
      String problem_nonXml = null;
      String websiteNameForDebugOutput = websiteName;
      
      if (AppCmd.websiteName_Global.equals(websiteName))
      {
         websiteNameForDebugOutput = "GLOBAL_LEVEL";
      }
      
      
      try
      {
         problem_nonXml = AppCmd.removeHandlerMappings((String[])cfMappingNames.toArray(new String[0]), websiteName);
      }
      catch (AppCmdException e)
      {
         logmsg("Problem in removeNonBdMappings() with websiteName=\"" + websiteNameForDebugOutput);
         e.printStackTrace();
         result = false;
      }
      
      if (problem_nonXml != null)
      {
         logmsg("removeNonBdMappings(): websiteName=\"" + websiteNameForDebugOutput + "\" : " + problem_nonXml);
         result = false;
      }
      
      return result;
   }
   
   /**
    * Add or remove the BlueDragon handler mappings of the given websites.
    * Stops at the first website that fails.
    * 
    * @return True for success, false for failure.
    */
   private boolean modifyHandlerMappings(String[] websiteNames, boolean adding)
   {
      logmsg("entering modifyHandlerMappings()... websiteNames=" + websiteNames + ", adding=" + adding);
      boolean result = true;
      String problem_nonXml = null;
      String websiteNameForDebugOutput = null;
      for (int i=0; i<websiteNames.length; i++)
      {
         String websiteName = websiteNames[i];
         
         websiteNameForDebugOutput = websiteName;
         
         if (AppCmd.websiteName_Global.equals(websiteName))
         {
            websiteNameForDebugOutput = "GLOBAL_LEVEL";
         }
         
         try
         {
            if (adding)
            {
               removeUnwantedMappings(websiteName);
               problem_nonXml = AppCmd.addHandlerMappings(extMappings, websiteName);
               
               if (problem_nonXml == null)    // the mappings were added, now set their access policy.
               {
                  problem_nonXml = AppCmd.setAccessPolicy(websiteName, "Read, Execute, Script");
               }
               
            }
            else
            {
               problem_nonXml =  AppCmd.removeHandlerMappings(handlerNames, websiteName);
            }

            
            
            if (problem_nonXml == null)
            {
               logmsg("modified BDJX handler mappings for websiteName=\"" + websiteNameForDebugOutput + "\", adding=" + adding);
            }
            else
            {
               logmsg("modifyHandlerMappings(), adding=" + adding + ": websiteName=\"" + websiteNameForDebugOutput + "\" : " + problem_nonXml);
               result = false;
               break;
            }
         }
         catch (AppCmdException e)
         {
            logmsg("Problem modifying HandlerMappings() with websiteName=\"" + websiteNameForDebugOutput + "\", adding=" + adding);
            e.printStackTrace();
            result = false;
            break;
         }
      }     
      
      logmsg("leaving modifyHandlerMappings().");
      
      return result;
   }
   
   
   public static void modifyEnableCopySend(boolean enable)
   {
      Integer value = new Integer(1);
      
      String action = "enabled";
      if (! enable)
      {
         value = new Integer(0);
         action = "disabled";
      }
      
      try
      {
         String result =
            Environment.registry.setRegistryInteger("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\HTTP\\Parameters", 
                  "EnableCopySend",
                  value);
   
         if (result != null)
            logmsg("HTTP EnableCopySend " + action + ".");
         else
            logmsg("HTTP EnableCopySend cannot be accessed.");
         
      }
      catch (Exception e)
      {
         logmsg("HTTP EnableCopySend access failed.");
      }
         
   }
   
   /**
    * Get the Config File (bluedragon.properties, Java Properties file).
    * 
    * @param baseInstallDir
    *           (without trailing slash), such as 'c:/bluedragon'
    * @return The Config File
    */
   public static File getBdConfigFile(String baseInstallDir)
   {
      return new File(baseInstallDir + "/config/bluedragon.properties");
   }

   /**
    * Load and return the BlueDragon Properties File object.
    * @param BDconfig
    * @return The Editable Properties, or null for a failure.
    */
   public static Properties getBdProps(File BDconfig)
   {
      Properties bdProps = null;

      if (BDconfig.exists())
      {
         FileInputStream fin = null;
         try
         {
            //open up bluedragon.properties for a read...   
            fin = new FileInputStream(BDconfig);
            bdProps = new Properties();
            bdProps.load(fin);
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
         finally
         {
            try { fin.close(); } catch (Throwable t) {}
         }
      }
      else
      {
         System.out.println(BDconfig.getAbsolutePath() + " does not exist.");
      }
      return bdProps;
   }

   
   /**
    * Does the configuration info (bluedragon.properties) indicate that the BlueDragon JX
    * adapter is not hooked up to any webserver? 
    * 
    * @param baseInstallDir
    * @return
    *    Returns false only if the adapter is hooked to IIS7 and is still mapped on some website.
    */
   public boolean isAdapterUnhookedFromAllWebsites(String baseInstallDir)
   {
      boolean result = true;
      
      File BDconfig = getBdConfigFile(baseInstallDir);
      Properties BDprops = getBdProps(BDconfig);
      
      if (BDprops != null && (! BDprops.isEmpty()))
      {
         int type = Integer.parseInt((String) BDprops.get("servletexec.wstype"));
         if (type == IIS)
         {
            if (AppCmd.isIIS7())
            {
               Map sites = null;
               try
               {
                  sites = AppCmd.getAdapterSites();
                  if ( (sites != null) && (! sites.isEmpty()) )
                  {
                     result = false;
                  }
               }
               catch (AppCmdException e)
               {
                  e.printStackTrace();
               }
            }
         }
      }
      else
      {
         System.out.println("Unable to obtain properties from " + BDconfig.getAbsolutePath()); 
      }
      
      return result;
   }
   


   /**
    * Uninstall the adapter.
    * 
    * @param websiteNames The IIS7 websites to remove the adapter from; null means all mapped websites.
    */
   public boolean uninstallAdapter(String baseInstallDir, PrintStream log, String[] websiteNames)
   throws Exception
   {
      File BDconfig = getBdConfigFile(baseInstallDir);
      if (!BDconfig.exists())
      {
         log.println("Config file (" + BDconfig.getAbsolutePath() + ") NOT FOUND!");
         return false;
      }
      
      Properties BDprops = getBdProps(BDconfig);
      if (BDprops != null)
      {
         File file = null;
         String wsroot = (String) BDprops.get("servletexec.wsroot");
         int type = Integer.parseInt((String) BDprops.get("servletexec.wstype"));

         try
         {
            log.print("Uninstalling adapter from ");
            switch (type)
            {
               case IIS:
                  log.println("IIS install root =" + wsroot);
                  
                  boolean IIS7 = AppCmd.isIIS7();
                  boolean IIS6 = false;
                  if (IIS7)
                  {
                     String[] allWebsiteNames = AppCmd.getWebsiteNames();
                     Map sitesMappedInitially = getWebsiteNamesWhereAdapterInstalled(allWebsiteNames);
                     if (websiteNames == null)
                     {
                        websiteNames = (String[]) sitesMappedInitially.keySet().toArray(new String[0]);
                     }
                     
                     AppCmd.backupApplicationHostFile();
                     
                     
                     boolean isRemovingMappingFromAllMappedSites = websiteNames.length == sitesMappedInitially.size();
                     if (isRemovingMappingFromAllMappedSites)
                     {
                        modifyHandlerMappings(AppCmd.websiteNames_Global, false);
                        
                        // if we determine that the adapter remains in force on any IIS7.0 websites, remove them individually
                        Map sitesMappedCurrently = getWebsiteNamesWhereAdapterInstalled(websiteNames);
                        
                        if (! sitesMappedCurrently.isEmpty())
                        {
                           String[] sitesWithAdapterDefinedLocally = (String[]) sitesMappedCurrently.keySet().toArray(new String[0]);
                           modifyHandlerMappings(sitesWithAdapterDefinedLocally, false);
                        }
                     }
                     else
                     {
                        modifyHandlerMappings(websiteNames, false);
                     }
                     
                     
                     Map iis7DocRoots = getDocRoots(allWebsiteNames);
                     
                     if ( (iis7DocRoots != null) && (! iis7DocRoots.isEmpty()) )
                     {
                        Map sitesMappedCurrently_docRoots = new HashMap();
                        if (! isRemovingMappingFromAllMappedSites)    // some mappings remain elsewhere, so keep their content
                        {
                           Map sitesMappedCurrently = getWebsiteNamesWhereAdapterInstalled(allWebsiteNames);
                           if (! sitesMappedCurrently.isEmpty())
                           {
                              sitesMappedCurrently_docRoots = getDocRoots( (String[])sitesMappedCurrently.keySet().toArray(new String[0]) );
                           }
                        }
                        
                        for (int i=0; i<websiteNames.length; i++)
                        {
                           boolean removeContent = true;
                           
                           String websiteName = websiteNames[i];
                           String docRoot = (String) iis7DocRoots.get(websiteName);
                           if (sitesMappedCurrently_docRoots.containsValue(docRoot))
                           {
                              removeContent = false;
                           }
                           
                           if (removeContent)
                           {
                              transferWebsiteContent(baseInstallDir, docRoot, false, IIS7);
                           }
                        }
                        
                        
                        transferDllViaGacUtil(baseInstallDir, false);
                     }
                  }
                  
                  else    //old-fashioned, pre-IIS7.
                  {
                     transferWebsiteContent(baseInstallDir, wsroot+"/wwwroot", false);
                     
                     
                     ScriptMap smaps = null;
                     try
                     {
                        smaps = new ScriptMap(type, baseInstallDir);
                        if (!smaps.init())
                           log.println("init failed");

                        smaps.remove(exts);

                        System.out.print("Remove extension mappings....");
                        if (!smaps.write())
                           log.println(" ScriptMaps write failure.");
                        
                        String ws = Environment.BD_webserver.getServerName();
                        int wsIIS = ws.indexOf("IIS");
                        if (wsIIS < 0)
                        {
                           throw new Exception("uninstallAdapter: web server is NOT IIS!");
                        }
                        
                        System.out.print("remove extension mapping permission....");
                        int wsIISv = ws.indexOf(" ", wsIIS);
                        int wsV = (new Integer(ws.substring(wsIISv + 1, wsIISv + 2))).intValue();
                        if (wsV == 6)
                        {
                           IIS6 = true;
                           smaps.removeWebSrvc(WEB_SERVICE_EXTENSION_NAME);
                        }
                        
                        smaps.finalize();
                        logmsg("extension mappings updated.");
                     }
                     catch (Exception e)
                     {
                        log.println("Failure UNinstalling adapter script-maps.");
                        e.printStackTrace();
                        try
                        {
                           smaps.finalize();
                        }
                        catch (Exception ee)
                        {   /* ignore! */
                        }
                        return false;
                     }
                  }
                  
                  if (IIS7 || IIS6)
                     modifyEnableCopySend(false);
                  
                  if ( Environment.OS.endsWith("Vista") ) {
                     resetIIS();
                  } 
                  
                  break;

               case APACHE2:
               case APACHE22:
               case APACHE:
                  log.println("Apache at root=" + wsroot);
                  apacheDocDir = computeApacheDocDir(wsroot);
                  transferWebsiteContent(baseInstallDir, apacheDocDir, false);

                  String confFile = "";
                  if (wsroot.startsWith("/etc/httpd") && OS.startsWith(MACOSX))
                     confFile = "/httpd.conf";
                  else
                     confFile = "/conf/httpd.conf";

                  removeDirectives(wsroot, confFile, type);

                  // remove mod_servletexec
                  if ( OS.startsWith(WINDOWS) && type == APACHE )
                     file = new File(wsroot + "/modules/ApacheModuleServletExec.dll");
                  else if ( OS.startsWith(WINDOWS) && type == APACHE2)
                     file = new File(wsroot + "/modules/Apache2ModuleServletExec.dll");
                  else if ( OS.startsWith(WINDOWS) && type == APACHE22)
                	     file = new File(wsroot + "/modules/Apache22ModuleServletExec.dll");
                  else if ( OS.startsWith(LINUX) && type == APACHE)
                     file = new File(wsroot + "/modules/mod_servletexec.so");
                  else if ( OS.startsWith(LINUX) && type == APACHE2)
                     file = new File(wsroot + "/modules/mod_servletexec2.so");
                  else if ( OS.startsWith(LINUX) && type == APACHE22)
                	     file = new File(wsroot + "/modules/mod_servletexec22.so");
                  else if ( OS.startsWith(MACOSX) ) { /* the module is not copied on Mac OS X */ }
                  if (file != null)
                     file.delete();
           
                  break;
            }
         }
         catch (Throwable t)
         {
            log.println("Error attempting to uninstall from web server!" + file);
            t.printStackTrace();
         }

         if (isAdapterUnhookedFromAllWebsites(Environment.BD_base))
         {
            BDprops.remove("servletexec.wstype");
            BDprops.remove("servletexec.moduledir");
            BDprops.remove("servletexec.wsroot");
            BDprops.put("servletexec.wstype", "-1");
            BDprops.put("servletexec.moduledir", baseInstallDir);
            BDprops.put("servletexec.wsroot", "");
            
            FileOutputStream fout = new FileOutputStream(BDconfig);
            BDprops.store(fout, null);
            fout.close();
         }

         log.println("BlueDragon JX adapter uninstall successful!");
         return true;
      }
      return false;
   }

   private static String computeApacheDocDir(String wsroot)
   {
      String apacheDocDir = null;
      if (wsroot.startsWith("/etc/httpd"))
      {
         if (OS.startsWith(MACOSX))
            apacheDocDir = "/Library/WebServer/Documents/";
         else apacheDocDir = "/var/www/html";
      }
      else
         apacheDocDir = wsroot + "/htdocs";
      return apacheDocDir;
   }


   public static boolean copyFile(File srcFile, File dstFile) throws Exception, IOException
   {
      if (!dstFile.exists())
      {
         //Lets make the directories for this one!
         String fileName = dstFile.getPath();
         String d = fileName.substring(0, fileName.lastIndexOf(FS));
         File dir = new File(d);
         if (!(dir.exists()) && !(dir.mkdirs()))
            throw new Exception(dir.toString() + ": Cannot create directories for file");
         if (!(dstFile.createNewFile()))
            throw new Exception(dstFile.toString() + ": Cannot create file");
         logmsg(dir.getCanonicalPath() + " & " + dstFile.getCanonicalPath() + " created.");
      }
      if (!EditServerConf.OS.startsWith(MACOSX) && !dstFile.canWrite())
      {
         throw new Exception(dstFile.toString() + ": Cannot write to file");
      }

      FileOutputStream to = null;
      FileInputStream from = null;
      try
      {
         to = new FileOutputStream(dstFile);
         from = new FileInputStream(srcFile);
         byte[] buffer = new byte[4096];
         int bytes_read = 0;

         while ((bytes_read = from.read(buffer)) != -1)
         {
            to.write(buffer, 0, bytes_read); // write

         }
      }
      catch (IOException e)
      {
         return false;
      }
      finally
      {
         if (from != null)
         {
            try
            {
               from.close();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
         if (to != null)
         {
            try
            {
               to.close();
            }
            catch (Exception e)
            {
               throw e;
            }
         }
      }
      logmsg("Copied " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
      return true;
   }

   public boolean installInstance(String installDir, String instance, String port, String urlMapping, String classPath, String srvrPort) throws Exception
   {
     boolean isUpdatingOnLinux = false;
     return installInstance(installDir, instance, port, urlMapping, classPath, srvrPort, isUpdatingOnLinux);
   }
   
   public boolean installInstance(String installDir, String instance, String port, String urlMapping, String classPath, String srvrPort, boolean isUpdatingOnLinux) throws Exception
   {
      Instance inst = new Instance(instance, urlMapping, classPath);
      if (inst != null)
      inst.install(installDir, port, srvrPort, isUpdatingOnLinux);
      else logmsg("Instance creation failed: " + instance);
      return true;
   }

   /**
    * Stores the port in bluedragon-server.properties.
    */
   public static boolean ModifyInstanceProperties(String baseDir, String instance, String WSdir, String port)
   {
      return ModifyInstanceProperties(baseDir, instance, WSdir, port, EditServerConf.type);
   }
   
   public static boolean ModifyInstanceProperties(String baseDir, String instance, String WSdir, String port, int type)
   {
      try
      {
         logmsg("ModifyInstanceProperties: " + baseDir + " " + instance + "  " + port + " " + WSdir);
         File props = new File(baseDir + "/config/bluedragon-server.properties");
         FileInputStream fin = new FileInputStream(props);
         Properties jtagProps = new Properties();
         jtagProps.load(fin);
         fin.close();
         
         jtagProps.put("port", port);
         FileOutputStream fout = new FileOutputStream(props);
         jtagProps.store(fout, null);
         fout.close();

         return true;
      }
      catch (IOException ioe)
      {
         ioe.printStackTrace();
         return false;
      }
   }

   public static void logmsg(String msg)
   {
      System.out.println(msg);
   }

   public static String escapePropertyValue(String s)
   {
      int len = s.length();
      StringBuffer esc = new StringBuffer(len * 2);
      for (int i = 0; i < len; i++)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '\\':
               esc.append('\\');
               esc.append('\\');
               break;
            case '\t':
               esc.append('\\');
               esc.append('t');
               break;
            case '\n':
               esc.append('\\');
               esc.append('n');
               break;
            case '\f':
               esc.append('\\');
               esc.append('f');
               break;
            case '\r':
               esc.append('\\');
               esc.append('r');
               break;
            case ' ':
               if (i == 0)
                  esc.append('\\');
               esc.append(' ');
               break;
            default:
               if (c >= ' ' && c <= '~')
               {
                  // if this character in the special save chars set, escape
                  if (specialSaveChars.indexOf(c) != -1)
                     esc.append('\\');
                  esc.append(c);
               }
               else
               {
                  String uni = Integer.toHexString((int) c);
                  if (uni.length() == 1)
                     esc.append("\\u000" + uni);
                  else if (uni.length() == 2)
                     esc.append("\\u00" + uni);
                  else if (uni.length() == 3)
                     esc.append("\\u0" + uni);
                  else
                     esc.append("\\u" + uni);
               }
          }
       }
       return esc.toString();
    }


   private static void removeDir(File dir)
   {
      if (dir.exists())
      {
         File[] files = dir.listFiles();
         for (int i = 0; i < files.length; i++)
         {
            if (files[i].isDirectory())
            {
               removeDir(files[i]);
            }
            if (!files[i].delete())
            {
               // don't throw exception
               logmsg("Error deleting " + files[i]);  
            }
         }
      }
   }

   /**
    * Rewrite the web server configuration file from its backup, without the configuration added by ServletExec.
    * @param confDir conf directory of apache path
    * @param confFile path of httpd.conf relative to confDir
    */
   private void removeDirectives( String confDir, String confFile, int type)
   {
      esc = new EditServerConf();  // need handle to this
      String absPath_httpd = confDir + confFile;
      File httpdF = new File(absPath_httpd);
      esc.confDir = httpdF.getParent();
      esc.confFile = httpdF.getName();
      esc.BackUpOriginal();	// backup, if not already.
      File backupF = new File(httpdF.getParentFile(),esc.confBakFile);

      FileReader freader = null;
      FileWriter fwriter = null;
      BufferedReader r = null;
      BufferedWriter w = null;
      String line;
      try
      {
         logmsg("*** about to copy "+backupF.getAbsolutePath()+" to "+absPath_httpd+", but with BDJX directives removed.");
         freader = new FileReader(backupF.getAbsolutePath());
         fwriter = new FileWriter(absPath_httpd);
         r = new BufferedReader(freader);
         w = new BufferedWriter(fwriter);
         while ((line = r.readLine()) != null)
         {
            switch (type)
            {
               case APACHE:
               case APACHE2:
               case APACHE22:
                  if (line.startsWith("LoadModule servletexec_module") ||
                      line.startsWith("AddHandler servlet-exec") ||
                      line.startsWith("ServletExecInstances") ||
                      line.startsWith("ServletExecApplications") ||
                      line.startsWith("ServletExecAliases") ||
                      line.startsWith("AddModule mod_servletexec.c") ||
                      line.startsWith("ServletExecAdapterConfigFile") ||
                      line.startsWith("<Location"))
                  {
                     if (line.startsWith("<Location"))
                     {
                        String line2 = r.readLine();
                        if (line2.indexOf("SetHandler servlet-exec") != -1)
                        {
                           line2 = r.readLine();
                           continue;
                        }
                        w.write(line);
                        w.newLine();
                        w.write(line2);
                        w.newLine();
                     }

                     continue;
                  }
                  break;
               case NES:
               case IWS:
                  if (line.startsWith("<Object name=\"default\">"))
                  {
                     r.mark(256);
                     String line2 = r.readLine();
                     if (line2.indexOf("Service fn=\"ServletExecService\"") != -1)
                     {
                        line2 = r.readLine();
                        continue;
                     }
                     r.reset();
                  }
                  if (line.startsWith("Init fn=\"load-modules\"") ||
                      line.startsWith("Init fn=\"ServletExecInit\"") ||
                      line.startsWith("NameTrans fn=\"ServletExecFilter\"") ||
                      line.startsWith("Service method=(GET|HEAD|POST)"))
                  {
                     if (line.indexOf("ServletExec") == -1)
                     {
                        w.write(line);
                        w.newLine();
                     }
                     continue;
                  }
                  break;
               default:
                  // lines are not copied for any other web server type
                  continue;
            }
            w.write(line);
            w.newLine();

         }
         r.close();
         w.close();
         freader.close();
         fwriter.close();
      }
      catch (Throwable t)
      {
         logmsg("Problem removing directives from " + httpdF.getAbsolutePath());
         t.printStackTrace();
      }
      logmsg("BlueDragon Server JX directives have been removed from " +httpdF.getAbsolutePath());
   }


   /**
    * This method compares the first 1024 bytes of two files and the result is true if they
    * contain the same content otherwise false;
    * <BR>
    * @param  one File - the first file
    * @param  two File - the second file
    * @return An boolean described as above
    */
   private static boolean isSameFile(File one, File two)
   {
      boolean same = false;
      FileInputStream fisOne = null;
      FileInputStream fisTwo = null;

      try
      {
         fisOne = new FileInputStream(one);
         fisTwo = new FileInputStream(two);

         byte[] bytesOne = new byte[1024];
         byte[] bytesTwo = new byte[1024];

         fisOne.read(bytesOne);
         fisTwo.read(bytesTwo);

         String sOne = new String(bytesOne);
         String sTwo = new String(bytesTwo);

         if (sOne.compareTo(sTwo) == 0)
         {
            same = true;
         }
      }
      catch (Exception e)
      {
         same = false;
      }
      finally
      {
         try
         {
            fisOne.close();
         }
         catch (Throwable t)
         {
         }
         try
         {
            fisTwo.close();
         }
         catch (Throwable t)
         {
         }
      }
      return same;
   }


   private void resetIIS()
   {
      logmsg("Executing IIS reset...");
      SpawnProcess exe = new SpawnProcess(false, false, false);
      String dir = "\"\\";
      String cmd = "iisreset.exe";
      if( exe.execute(dir, cmd) ) {
         logmsg("iisreset success.");
      } else {
         logmsg("iisreset FAILED..." + exe.getPstatus());
      }
   }
   

}
