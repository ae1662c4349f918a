package com.seldabex.servletexec;

import com.seldabex.classparser.AttributeInfo;
import com.seldabex.classparser.ClassData;
import com.seldabex.classparser.ConstantPoolInfo;
import com.seldabex.servletexec.el.ELContextWrapper;
import com.seldabex.servletexec.el.FunctionMapperImpl;
import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.util.StringHelper;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.FunctionInfo;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is responsible for parsing the jsp page in filename, creating
 * a java file by formatting the jsp page, compiling the java file, and
 * preparing the resulting class file to be returned via the getServlet
 * methods.
 * <p> The implementation of this class is accomplished using the following
 * classes:
 * <br><b>JspBaseTag</b> - baseclass that implements methods required by the
 * 			       different JSP tag classes to parse, validate,
 * 			       and format a JSP page
 * <br><b>JspParseInfo </b> - contains all information needed for a JspBaseTag
 * 			class to parse the JSP tag
 * <br><b>JspFormatInfo</b> - contains all information needed for a JspBaseTag
 * 			class to format a JSP tag
 * <br><b>JspPageData</b> - contains all information needed for a
 * 			TagValidator class to validate a JSP page
 */
public class JspServlet extends HttpServlet
{
  public static final String    PAGECOMMENT        = "<%--";
  public static final String    ENDPAGECOMMENT     = "--%>";
  public static final String    DECLARATION        = "<%!";
  public static final String    EXPRESSION         = "<%=";
  public static final String    DIRECTIVE          = "<%@";
  public static final String    SCRIPTLET          = "<%";

  public static final String    ENDTAG             = "%>";

  public static final String    FORWARD            = "<jsp:forward";
  public static final String    ENDFORWARD         = "</jsp:forward>";
  public static final String    INCLUDE            = "<jsp:include";
  public static final String    ENDINCLUDE         = "</jsp:include>";
  public static final String    USEBEAN            = "<jsp:useBean";
  public static final String    ENDUSEBEAN         = "</jsp:useBean>";
  public static final String    SETPROPERTY        = "<jsp:setProperty";
  public static final String    ENDSETPROPERTY     = "</jsp:setProperty>";
  public static final String    GETPROPERTY        = "<jsp:getProperty";
  public static final String    ENDGETPROPERTY     = "</jsp:getProperty>";
  public static final String    PLUGIN             = "<jsp:plugin";
  public static final String    ENDPLUGIN          = "</jsp:plugin>";

  public static final String    ROOT                    = "<jsp:root";
  public static final String    ENDROOT                 = "</jsp:root>";
  public static final String    ANCHOR_a                = "<a";
  public static final String    ANCHOR_A                = "<A";
  public static final String    ELEMENT                 = "<jsp:element";
  public static final String    ENDELEMENT              = "</jsp:element>";
  public static final String    OUTPUT                  = "<jsp:output";
  public static final String    ENDOUTPUT               = "</jsp:output>";
  public static final String    DECLARATIONXML          = "<jsp:declaration>";
  public static final String    ENDDECLARATIONXML       = "</jsp:declaration>";
  public static final String    SCRIPTLETXML            = "<jsp:scriptlet>";
  public static final String    ENDSCRIPTLETXML         = "</jsp:scriptlet>";
  public static final String    EXPRESSIONXML           = "<jsp:expression>";
  public static final String    ENDEXPRESSIONXML        = "</jsp:expression>";
  public static final String    TEXT                    = "<jsp:text>";
  public static final String    ENDTEXT                 = "</jsp:text>";
  public static final String    PAGEDIR                 = "<jsp:directive.page";
  public static final String    INCLUDEDIR              = "<jsp:directive.include";
  public static final String    TAGDIR                  = "<jsp:directive.tag";
  public static final String    ATTRIBUTEDIR            = "<jsp:directive.attribute";
  public static final String    VARIABLEDIR             = "<jsp:directive.variable";
  public static final String    ENDDIRECTIVE            = "/>";

  public static final String    PARAM                   = "<jsp:param";
  public static final String    ENDPARAM                = "</jsp:param>";
  public static final String    PARAMS                  = "<jsp:params>";
  public static final String    ENDPARAMS               = "</jsp:params>";
  public static final String    FALLBACK                = "<jsp:fallback>";
  public static final String    ENDFALLBACK             = "</jsp:fallback>";

  public static final String    ATTRIBUTE               = "<jsp:attribute";
  public static final String    ENDATTRIBUTE            = "</jsp:attribute>";
  public static final String    BODY                    = "<jsp:body";
  public static final String    ENDBODY                 = "</jsp:body>";

  public static final String    INVOKE             = "<jsp:invoke";
  public static final String    ENDINVOKE          = "</jsp:invoke>";
  public static final String    DOBODY             = "<jsp:doBody";
  public static final String    ENDDOBODY          = "</jsp:doBody>";

  public static final String JSPPREFIX   = "<jsp:"; 
  
  private static Vector      endTags     = new Vector();
  private static Vector      tags        = new Vector();
  private static Vector      tagClass    = new Vector();
  public static Vector       attrBodyTags = new Vector();
  public static Vector       attrBodyTagClass = new Vector();
  public static Vector       attrBodyParamTags = new Vector();
  public static Vector       attrBodyParamTagClass = new Vector();
  public static Vector       pluginTags = new Vector();
  public static Vector       pluginTagClass = new Vector();

  private static Hashtable   xmlTags       = new Hashtable(); 
  public static Hashtable    xmlAttrBodyTags = new Hashtable(); 
  public static Hashtable    xmlAttrBodyParamTags = new Hashtable(); 
  public static Hashtable    xmlPluginTags = new Hashtable(); 

  public static String DEFAULT_JSP_VERSION = "2.1";

  static 
  {
   tags.addElement( PAGECOMMENT );
   tagClass.addElement( JspPageCommentTag.class );
   tags.addElement( DECLARATION );
   tagClass.addElement( JspDeclarationTag.class );
   tags.addElement( EXPRESSION );
   tagClass.addElement( JspExpressionTag.class );
   tags.addElement( DIRECTIVE );
   tagClass.addElement( JspDirectiveTag.class );
   tags.addElement( SCRIPTLET );
   tagClass.addElement( JspScriptletTag.class );

   tags.addElement( FORWARD );
   tagClass.addElement( JspForwardTag.class );
   tags.addElement( INCLUDE );
   tagClass.addElement( JspIncludeTag.class );
   tags.addElement( USEBEAN );
   tagClass.addElement( JspUseBeanTag.class );
   tags.addElement( SETPROPERTY );
   tagClass.addElement( JspSetPropertyTag.class );
   tags.addElement( GETPROPERTY );
   tagClass.addElement( JspGetPropertyTag.class );
   tags.addElement( PLUGIN );
   tagClass.addElement( JspPluginTag.class );

   tags.addElement( INVOKE );
   tagClass.addElement( JspInvokeTag.class );
   tags.addElement( DOBODY );
   tagClass.addElement( JspDoBodyTag.class );
    
   tags.addElement( ELEMENT );
   tagClass.addElement( JspElementTag.class );
   tags.addElement( OUTPUT );
   tagClass.addElement( JspOutputTag.class );
   tags.addElement( ROOT );
   tagClass.addElement( JspRootTag.class );
   tags.addElement( DECLARATIONXML );
   tagClass.addElement( JspDeclarationTag.class );
   tags.addElement( SCRIPTLETXML );
   tagClass.addElement( JspScriptletTag.class );
   tags.addElement( EXPRESSIONXML );
   tagClass.addElement( JspExpressionTag.class );
   tags.addElement( TEXT );
   tagClass.addElement( JspTemplateDataTag.class );
   tags.addElement( PAGEDIR );
   tagClass.addElement( JspDirectiveTag.class );
   tags.addElement( INCLUDEDIR );
   tagClass.addElement( JspDirectiveTag.class );
   tags.addElement( TAGDIR );
   tagClass.addElement( JspDirectiveTag.class );
   tags.addElement( ATTRIBUTEDIR );
   tagClass.addElement( JspDirectiveTag.class );
   tags.addElement( VARIABLEDIR );
   tagClass.addElement( JspDirectiveTag.class );
   
   attrBodyTags.addElement( ATTRIBUTE );
   attrBodyTagClass.addElement( JspAttributeTag.class );
   attrBodyTags.addElement( BODY );
   attrBodyTagClass.addElement( JspBodyTag.class );

   attrBodyParamTags.addElement( ATTRIBUTE );
   attrBodyParamTagClass.addElement( JspAttributeTag.class );
   attrBodyParamTags.addElement( BODY );
   attrBodyParamTagClass.addElement( JspBodyTag.class );
   attrBodyParamTags.addElement( PARAM );
   attrBodyParamTagClass.addElement( JspParamTag.class );

   pluginTags.addElement( ATTRIBUTE );
   pluginTagClass.addElement( JspAttributeTag.class );
   pluginTags.addElement( BODY );
   pluginTagClass.addElement( JspBodyTag.class );
   pluginTags.addElement( PARAMS );
   pluginTagClass.addElement( JspParamsTag.class );
   pluginTags.addElement( FALLBACK );
   pluginTagClass.addElement( JspFallbackTag.class );

   xmlTags.put( "root", JspRootTag.class );
   xmlTags.put( "text", JspTemplateDataTag.class );
   xmlTags.put( "expression", JspExpressionTag.class );
   xmlTags.put( "declaration", JspDeclarationTag.class );
   xmlTags.put( "scriptlet", JspScriptletTag.class );
   xmlTags.put( "directive.page", JspDirectiveTag.class );
   xmlTags.put( "directive.include", JspDirectiveTag.class );
   xmlTags.put( "directive.tag", JspDirectiveTag.class );
   xmlTags.put( "directive.attribute", JspDirectiveTag.class );
   xmlTags.put( "directive.variable", JspDirectiveTag.class );
   xmlTags.put( "useBean", JspUseBeanTag.class );
   xmlTags.put( "setProperty", JspSetPropertyTag.class );
   xmlTags.put( "getProperty", JspGetPropertyTag.class );
   xmlTags.put( "include", JspIncludeTag.class );
   xmlTags.put( "forward", JspForwardTag.class );
   xmlTags.put( "plugin", JspPluginTag.class );
   xmlTags.put( "invoke", JspInvokeTag.class );
   xmlTags.put( "doBody", JspDoBodyTag.class );
   xmlTags.put( "element", JspElementTag.class );
   xmlTags.put( "output", JspOutputTag.class );

   xmlAttrBodyTags.put( "attribute", JspAttributeTag.class );
   xmlAttrBodyTags.put( "body", JspBodyTag.class );

   xmlAttrBodyParamTags.put( "attribute", JspAttributeTag.class );
   xmlAttrBodyParamTags.put( "body", JspBodyTag.class );
   xmlAttrBodyParamTags.put( "param", JspParamTag.class );

   xmlPluginTags.put( "attribute", JspAttributeTag.class );
   xmlPluginTags.put( "body", JspBodyTag.class );
   xmlPluginTags.put( "params", JspParamsTag.class );
   xmlPluginTags.put( "fallback", JspFallbackTag.class );
   
   endTags.addElement( ENDFORWARD );
   endTags.addElement( ENDINCLUDE );
   endTags.addElement( ENDUSEBEAN );
   endTags.addElement( ENDSETPROPERTY );
   endTags.addElement( ENDGETPROPERTY );
   endTags.addElement( ENDPLUGIN );
   endTags.addElement( ENDINVOKE  );
   endTags.addElement( ENDDOBODY  );
   endTags.addElement( ENDELEMENT );
   endTags.addElement( ENDOUTPUT );
   endTags.addElement( ENDROOT );
   endTags.addElement( ENDDECLARATIONXML );
   endTags.addElement( ENDSCRIPTLETXML );
   endTags.addElement( ENDEXPRESSIONXML );
   endTags.addElement( ENDTEXT );
   endTags.addElement( ENDPARAM );
   endTags.addElement( ENDPARAMS );
   endTags.addElement( ENDFALLBACK );
   endTags.addElement( ENDATTRIBUTE );
   endTags.addElement( ENDBODY );
   
   resolver = new JspDtdEntityResolver();
   // install this engine's JspFactory as the default factory
   JspFactory.setDefaultFactory(new JspFactory());
  }

  public static final String EL_EXPRESSION_FACTORY_NAME = "elExpressionFactory";
  public static final String EL_CONTEXT_NAME            = "elContext";
  public static final String PAGE_CONTEXT_NAME          = "pageContext";
  public static final String FUNCTION_MAPPER_NAME       = "jsp_na_func_mapper";
  public static final String JSP_FACTORY_NAME           = "na_jsp_factory";
  
  private String workingDir;
  private String defaultEncoding;
  private boolean verbose;
  private int pageCheckSeconds;
  private String defaultPageClassName;
  private String packagePrefix;
  private int packageLevel;
  private Vector compileOptions;
  
  public static boolean isSupportedJspVersion( String version )
  {
    boolean result = false;
    for( int i=0; i<JspEngineInfo.JSP_VERSIONS_SUPPORTED.length; i++ )
    {
      if( JspEngineInfo.JSP_VERSIONS_SUPPORTED[i].equals(version) )
      {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Additional packages imported by every generated page, besides those
   * imported by default and those named in the page's import directives.
   * They come from the comma separated init parameter named "import":
   * <init-parameter name="import"
   *                 value="java.util.*,com.foo.util.*" />
   */
  private Collection additionalImports = null;
  private String compiler;
  private boolean compileAfterRestart;
  private boolean neverCompile;
  public boolean convertRequestParams;
  public boolean optimizeEmptyTags;
  public boolean generateSMAP;
  private boolean checkDependencies;
  private boolean urlRewriting = false;
  private boolean isInitializedForStandaloneJspCompiler = false;
  
  /* if set on init parameters - will replace buffer size for pages */
  private int bufferSizeKb = -1;
  
  /**
   * Prepares the instance for compiling pages without a servlet container
   * request; flags Java 1.5/1.6 runtimes for ServletExec.
   */
  private void initializeForStandaloneJspCompiler()
  {
    String version = System.getProperty("java.version");
    if (version.startsWith("1.5") || version.startsWith("1.6"))
    {
      ServletExec.JVM15 = true;
    }
 
    isInitializedForStandaloneJspCompiler = true;
  }
  public String getWorkingDir()
  {
    return workingDir;
  }
  public boolean getVerbose()
  {
    return verbose;
  }
  public String getPackagePrefix()
  {
    return packagePrefix;
  }
  public int getPackageLevel()
  {
    return packageLevel;
  }
  public int getPageCheckSeconds()
  {
      return pageCheckSeconds;
  }
  public boolean getCompileAfterRestart()
  {
    return compileAfterRestart;
  }
  public boolean getNeverCompile()
  {
    return neverCompile;
  }

  private String errorPage = null;
  private Hashtable pageInfo = new Hashtable();
  private Hashtable pageLock = new Hashtable();
  private ApplicationInfo info;
  private Hashtable cachedTimestamps = new Hashtable();

  public Hashtable getCachedTimestamps()
  {
    return cachedTimestamps;
  }
  
  private JspTagFile tagFileParser = new JspTagFile(this);
  
  public static JspDtdEntityResolver resolver;

  public void setServletHostInfo( ApplicationInfo i )
  {
    info = i;
  }

  public ApplicationInfo getServletHostInfo()
  {
    return info;
  }

  public JspTagFile getTagFileParser()
  {
      return tagFileParser;
  }
  
  public void init( ServletConfig config ) throws ServletException
  {
    super.init( config);
    
    // defaults for JspServlet init parameters
    workingDir = info.getServletsFolder();
    verbose=false;
    pageCheckSeconds = 0;
    defaultPageClassName = "JspHttpJspPage";
    packagePrefix = "peldalin";
    packageLevel = 0;
    compileOptions = new Vector();
    compiler = null;
    compileAfterRestart = false;
    neverCompile = false;
    convertRequestParams = false;
    optimizeEmptyTags    = true;
    generateSMAP         = false;
    checkDependencies    = true;

    Enumeration names = config.getInitParameterNames();
    if ( names != null )
    {
      while ( names.hasMoreElements() )
      {
    	String name = (String) names.nextElement();
        String value = (String) config.getInitParameter( name );

        if (name.equalsIgnoreCase("verbose"))
        {
          if (value.equalsIgnoreCase("true"))
            verbose=true;
        }
        else if (name.equalsIgnoreCase("defaultPageClassName"))
        {
          if(value.length() > 0)
            defaultPageClassName = value;
        }
        else if (name.equalsIgnoreCase("compileCommand"))
        {
          if(value.length() > 0)
            initCompileOptions( value );
        }
        else if (name.equalsIgnoreCase("compiler"))
        {
          if(value.length() > 0)
          {
            compiler = value;
            if (compiler.equalsIgnoreCase("none"))
              neverCompile = true;
          }
        }
        else if ( name.equalsIgnoreCase("workingDir") )
        {
          if(value.length() > 0)
            workingDir = value;
        }
        else if ( name.equalsIgnoreCase("packagePrefix") )
        {
          if(value.length() > 0)
            packagePrefix = value;
          else
            packagePrefix = null;
        }
        else if ( name.equalsIgnoreCase("packageLevel") )
        {
          try
          {
            packageLevel = Integer.parseInt( value );
          }
          catch (NumberFormatException e)
          {
          }
        }
        else if (name.equalsIgnoreCase("pageCheckSeconds"))
        {
          try
          {
            pageCheckSeconds = Integer.parseInt( value );
          }
          catch (NumberFormatException e)
         {
         }
        }
        else if (name.equalsIgnoreCase("compileAfterRestart"))
        {
          if (value.equalsIgnoreCase("true"))
            compileAfterRestart = true;
          else
            compileAfterRestart = false;
        }
        else if ( name.equalsIgnoreCase("errorPage") )
        {
          errorPage = config.getInitParameter( name );
        }
        else if (name.equalsIgnoreCase("urlRewriting"))
        {
          if (value.equalsIgnoreCase("true"))
          {
            urlRewriting = true;
            synchronized( tags )
            {
              if ( !tags.contains( ANCHOR_a ) )
              {
                tags.addElement( ANCHOR_a );
                tagClass.addElement( new JspAnchorTag().getClass() );
                tags.addElement( ANCHOR_A );
                tagClass.addElement( new JspAnchorTag().getClass() );
              }
            }
          }
        }
        else if (name.equalsIgnoreCase("convertRequestParams"))
        {
          if (value.equalsIgnoreCase("true"))
            convertRequestParams = true;
        }
        else if (name.equalsIgnoreCase( "optimizeEmptyTags" ))
        {
          if (value.equalsIgnoreCase("false"))
            optimizeEmptyTags = false;
        }
        else if (name.equalsIgnoreCase( "generateSMAP" ))
        {
          if (value.equalsIgnoreCase("true"))
            generateSMAP = true;
        }
        else if (name.equalsIgnoreCase( "checkDependencies" ))
        {
          if (value.equalsIgnoreCase("false"))
            checkDependencies = false;
        }
        else if (name.equalsIgnoreCase("import"))
        {
          // check for null and zero length strings
          if ((value == null) || (value.trim().length() == 0))
            continue;
          initAdditionalImports(value);
        }
        else if (name.equalsIgnoreCase("bufferSizeKb"))
        {
        	try
        	{
        		bufferSizeKb = Integer.parseInt(value);
        	}
        	catch ( NumberFormatException e )
        	{
        		System.out.println( "Problem: "+this.getClass().getName()+
				    " was passed an init parameter named ["+name+
				    "] with a value of ["+value+"]" );
        		ServletExec.logException( e );
        	}
        }
        else
        {
          Object[] args = { name };
          System.out.println( 
              MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_INIT_ARG" ), args ) );
        }
      }
    }

    if ( !workingDir.endsWith(ServletExec.FS) )
      workingDir = workingDir + ServletExec.FS;

    setupCompilerClasspath();
    retrieveCachedTimestamps();
  }
  
  private void initAdditionalImports(String s)
  {
    if (s == null)
      return;
    StringTokenizer packages = new StringTokenizer(s, ",");
    if (packages.hasMoreTokens())
    {
      additionalImports = new ArrayList();
      while (packages.hasMoreTokens())
        additionalImports.add(packages.nextToken().trim());
    }
  }

  private boolean skipTag( String tag )
  {
    return !urlRewriting && ( ANCHOR_a.equals( tag ) || ANCHOR_A.equals( tag ) );
  }

  private void setupCompilerClasspath()
  {
    String PS = File.pathSeparator;
    String classpath = info.getLocation() + "WEB-INF"+ ServletExec.FS+"classes";
    File f = new File( info.getLocation() + "WEB-INF"+
                       ServletExec.FS+"lib" );
    if (f.exists())
    {
        String[] jars = f.list();
        for ( int i = 0; i < jars.length; i++ )
          if ( FileHelper.isArchive( jars[i] ))
            classpath = classpath + PS + info.getLocation() + "WEB-INF"+
                        ServletExec.FS+"lib"+ ServletExec.FS + jars[i];
    }
    classpath = classpath + PS + workingDir;
    for ( int x = 0; x < info.externalLibs.size(); x++ )
    {
      String externalLib = (String) info.externalLibs.elementAt(x);
      File f2 = new File( externalLib );
      if (f2.exists())
      {
        if (f2.isDirectory())
        {
          classpath = classpath + PS + externalLib;
          String[] jars = f2.list();
          for ( int i = 0; i < jars.length; i++ )
          if ( FileHelper.isArchive( jars[i] ))
          {
            if (!externalLib.endsWith("/") && !externalLib.endsWith("\\"))
              classpath = classpath + PS + externalLib + ServletExec.FS + jars[i];
            else
              classpath = classpath + PS + externalLib + jars[i];
          }
        }
        else {
          classpath = classpath + PS + externalLib;
        }
      }
    }
    
    // merge with a classpath given in the compile command, if any
    boolean foundClasspath = false;
    int index = 0;
    for ( index = 0; index < compileOptions.size(); index++ )
    {
      if ( ((String) compileOptions.elementAt(index)).equals("-classpath") ||
           ((String) compileOptions.elementAt(index)).equals("-cp") )
      {
        foundClasspath = true;
        index++;
        classpath = classpath + PS + ((String) compileOptions.elementAt(index));
        break;
      }
    }
    if (!foundClasspath)
    {
      compileOptions.addElement( "-classpath" );
      compileOptions.addElement( classpath + PS +
                                 ServletExec.getJavaClassPath() );
    }
    else
    {
      compileOptions.setElementAt( classpath, index );
    }
  }
  private void retrieveCachedTimestamps()
  {
    FileInputStream fin = null;
    
    try
    {
      File f = new File(workingDir + "jsptimestamps.properties");
      if( !f.exists() )    
        return;
        
      fin = new FileInputStream(f);
      Properties timestamps = new Properties();
      timestamps.load(fin);
      
      // Verify the timestamps were written by this same version
      // of ServletExec otherwise do not use them.
      String version = timestamps.getProperty("servletexec.version");
      if ( (version != null) && (version.equals(ServletExec.VERSION)) )
      {
        int i = 1;
        String filename;
        String timestamp;
        
        while ( ( (filename = timestamps.getProperty( "jsp.filename."+
          (i) ) ) != null ) &&
          ( (timestamp = timestamps.getProperty( "jsp.timestamp." +
          (i) ) ) != null ) )
        {
          try
          {
            cachedTimestamps.put(filename, new Long(timestamp));
          }
          catch (NumberFormatException e)
          {
            ServletExec.logException( e );
          }
          i++;
        }
      }
      else
      {
        fin.close();
        fin = null;
        f.delete(); 
      }
    }
    catch (IOException e)
    {
      ServletExec.logException( e );
    }
    finally
    {
      try
      {
        if( fin != null )
           fin.close();
      } 
      catch (Throwable t)
      {}
    }
  }
  
  public static void registerTagLibListenersAndUris(ApplicationInfo applInfo)
  {
    File webInf = new File( applInfo.getLocation() + "WEB-INF");
    findTLDsUnderWebInf(applInfo, webInf);
    File lib = new File( applInfo.getLocation() + "WEB-INF"+
                         ServletExec.FS+"lib");
    findTLDsInLibJars(applInfo, lib);
  }
    
  private static void findTLDsUnderWebInf(ApplicationInfo applInfo, File f)
  {
    String[] list = f.list();
    
    if( list == null )
      return;

    for( int i = 0; i < list.length; i++ )
    {
      File file = new File( f.getAbsolutePath() + ServletExec.FS + list[i] );
      
      if( file.isDirectory() )
        findTLDsUnderWebInf(applInfo, file);
      else {
        if( file.isFile() && list[i].endsWith(".tld") )
        {
          try
          {
            parseTldForListenersAndUris(applInfo,
                                        new InputSource( new FileInputStream(file)),
                                        file.getAbsolutePath(),
                                        "");
          }
          catch (FileNotFoundException e)
          {
        	ServletExec.logException( e );
          }
        }
      }
    }
  }

  private static void findTLDsInLibJars(ApplicationInfo applInfo, File f)
  {
    String[] list = f.list();
    
    if( list == null )
      return;
    for ( int i = 0; i < list.length; i++ )
    {
      File file = new File( f.getAbsolutePath() + ServletExec.FS + list[i] );
      if( file.isFile() && list[i].endsWith(".jar") )
      {
        parseJarForTLDs(applInfo, file);
      }
    }
  }

  private static void parseJarForTLDs(ApplicationInfo applInfo, File f)
  {
    ZipFile zipfile = null;
    try {
      zipfile = new ZipFile( f );
      Enumeration entries = zipfile.entries();
      InputStream tldstream = null;
      while( entries.hasMoreElements() )
      {
        ZipEntry zentry = (ZipEntry)entries.nextElement();
        if( (zentry != null) &&
            (!zentry.isDirectory()) &&
            (zentry.getName().startsWith("META-INF/")) &&
            (zentry.getName().endsWith(".tld")) )
        {
          parseTldForListenersAndUris(applInfo,
                                      new InputSource(zipfile.getInputStream(zentry)),
                                      f.getAbsolutePath(),
                                      zentry.getName());
        }
      }
    }
    catch (Throwable t)
    {
        ServletExec.logException( t );
    }
    if( zipfile != null )
    {
      try
      {
         zipfile.close();
      }
      catch (Throwable t)
      {
        ServletExec.logException( t );
      }
    }
  }

  private static void parseTldForListenersAndUris( ApplicationInfo applInfo,
                                                    InputSource in,
                                                    String location,
                                                    String zentryName )
  {
    ClassLoader prevcl = null;
    try
    {
      prevcl = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

      DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
      docBuilder.setEntityResolver( resolver );

      Document doc = docBuilder.parse( in );
      Element docElement = doc.getDocumentElement();

      // combine split text nodes (i.e. those that contain &xyz; entities)
      docElement.normalize();

      String topTag = docElement.getTagName();

      if ( !topTag.equals( "taglib" ))
        return;

      Node currentNode = docElement.getFirstChild();
      if (currentNode == null)
        return;
      
      do {

        if ( currentNode.getNodeName().equals("listener") )
        {
          parseListener(applInfo, currentNode);
        }
        else if ( currentNode.getNodeName().equals("uri") )
        {
          parseURI(applInfo, currentNode, location, zentryName);
        }
      } while ((currentNode = currentNode.getNextSibling()) != null);
    }
    catch (SAXParseException err)
    {
      Object[] args =
        { new Integer(err.getLineNumber()),
          err.getSystemId() };
      System.out.println
       ( MessageFormat.format( ErrorMsg.getMessage( "ERR_PARSING_TLD" ), args ) );
      ServletExec.logException( err );
      
    }
    catch (SAXException e)
    {
      Exception x = e.getException();
      if (x != null)
        ServletExec.logException(x);
      else
        ServletExec.logException(e);
    }
    catch (Exception exc)
    {
      ServletExec.logException(exc);
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(prevcl);
    }
  }
  
  private static void parseListener( ApplicationInfo applInfo, Node n )
  {
    NodeList childNodeList = n.getChildNodes();
    for (int j=0; j<childNodeList.getLength(); j++)
    {
      Node childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("listener-class"))
      {
        Node textNode = childNode.getFirstChild();
        // Check to see if there is PCData only
        if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
        {
          String className = textNode.getNodeValue().trim();
          // If the listener has already been parsed then don't recreate
          if (!applInfo.listenerClasses.contains(className))
          {
            try
            {
              Class c = applInfo.getContext().
                  getApplClassLoader().loadClass(className);
              Object o = c.newInstance();
              applInfo.tagLibListenerClasses.addElement(className);
              applInfo.tagLibListenerInstances.addElement(o);
            }
            catch (Exception e)
            {
              Object[] args = { className };
              System.out.println(
                  MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"), args));
              ServletExec.logException(e);
            }
          }
        }
      }
    }
  }
  
  private static void parseURI( ApplicationInfo applInfo,
                               Node n,
                               String location,
                               String zentryName )
  {
    Node currentChild = n.getFirstChild();
    if ( currentChild == null )
    {
      Object[] args = { "uri" };
      System.out.println
        ( MessageFormat.format
          ( ErrorMsg.getMessage( "ERR_EMPTY_TOP_TAG" ), args ) );
        return;
    }
    if( ( containsOnlyPCData(currentChild)) &&
       ( currentChild.getNodeValue() != null ) )
    {
      String uri = currentChild.getNodeValue().trim();
      applInfo.tldTaglibs.put( uri, location );
      if( zentryName != null )
        applInfo.tldTaglibsZentry.put( uri, zentryName );
    }
  }    
  
  /**
   * Checks that the node is a text node with non-blank content.
   * @return boolean
   * A text node is something like:
   *   <title>value1</title>
   * and in a DOM model it contains only PCData,
   * whereas, a JSP element could be something like
   *   <title key="<%= value1 %>" />
   * and it contains an attribute node called "key"
   * which when parsed as part of
   * calling getFirstChild contains the "<%= value1 %>"
   * along with possibly more attribute nodes.
   */
  private static boolean containsOnlyPCData(Node n)
  {
    if( n == null )
      return false;
    if (n.getNodeType() == Node.TEXT_NODE)
    {
      if ((n.getNodeValue() == null) || (n.getNodeValue().trim().equals("")))
        return false;
      else
        return true;
    }
    else
      return false;
  }

  private void initCompileOptions( String compileCommand )
  {
    int begin = 0;
    while ( begin < compileCommand.length() )
    {
      // find next begin position (skip beginning spaces)
      while ( (begin < compileCommand.length()) &&
              (compileCommand.charAt( begin ) == ' ') )
        begin++;

      if ( begin < compileCommand.length() )
      {
        int end = begin + 1;
        char endChar = ' ';
        if ( compileCommand.charAt( begin ) == '"' )
        {
          endChar = '"';
          begin++;
        }
        else if ( compileCommand.charAt( begin ) == '\'' )
        {
          endChar = '\'';
          begin++;
        }
        while ( (end < compileCommand.length()) &&
                (compileCommand.charAt( end ) != endChar) )
          end++;

        String option;
        if (end < compileCommand.length())
          option = compileCommand.substring( begin, end );
        else
          option = compileCommand.substring( begin );
        compileOptions.addElement( option );
        begin = end + 1; // +1 for space
      }
    }
  }

  /**
   * This method processes request from client
   * If jsp_precompile (query string parameter) exists the JSP
   * is not executed.
   *
   */
  public void service( HttpServletRequest req, HttpServletResponse res )
      throws ServletException, IOException
  {
    boolean precompileTrue = false;
    
    // Check for query string value jsp_precompile
    String precompile = ((Request) SERequestDispatcher.getWrappedRequest(req)).
                          getParamValueFromQueryString("jsp_precompile");
    if ( precompile != null )
    {
      // Allow jsp_precompile to equal any of the following:
      // "true", true, or
      // "debug", debug
      // Do not continue if jsp_precompile is false or "false"
      // Otherwise return an error message to the browser
      if ((precompile.length() == 0)
        || (precompile.equalsIgnoreCase("true"))
        || (precompile.equalsIgnoreCase("\"true\"")) )
      {
        // Continue with Precompile
        precompileTrue = true;
      }
      else if ((precompile.equalsIgnoreCase("debug"))
        || (precompile.equalsIgnoreCase("\"debug\""))
        || (precompile.equalsIgnoreCase("false"))
        || (precompile.equalsIgnoreCase("\"false\"")) )
      {
        res.getWriter().print("The JSP page was not precompiled or invoked.");
        return;
      }
      else
      {
        res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        res.setContentType("text/html; charset=" + AdminMsg.getMessage( "CHARSET" ));
        res.getWriter().print
          ( ErrorPageMsg.getMessage( "INTERNAL_ERROR" ) +
            " (" + ErrorPageMsg.getMessage("BAD_PRECOMPILE_VALUE") +
            ServletExec.htmlEscape( precompile ) + ")");
        return;
      }
    }

    HttpJspPage servlet = null;
    try
    {
      servlet = getServlet(req, res);
    }
    catch (JspTagException jte)
    {
      throw new ServletException (jte);
    }
    if( servlet != null )
    {
      if ( precompileTrue )
      {
        res.getWriter().print("The JSP page was successfully precompiled.");
      }
      else if ( servlet instanceof SingleThreadModel )
      {
         synchronized( servlet )
         {
            servlet.service( req, res );
         }
      }
      else
      {
         servlet.service( req, res );
      }
    }
  }

  private void returnErrorPage( HttpServletRequest req,
                                HttpServletResponse res,
                                String url ) throws IOException
  {
    res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    req.setAttribute("javax.servlet.error.status_code",
                   new Integer(404));
    req.setAttribute("javax.servlet.error.message",
                   "Bad URL: "+url);
    req.setAttribute("javax.servlet.error.request_uri", url);
    if( !info.ReturnErrorPage(errorPage, req, res) )
    {
      res.setContentType("text/html; charset=" + AdminMsg.getMessage( "CHARSET" ));
      res.getWriter().print
        ( ErrorPageMsg.getMessage( "FILE_NOT_FOUND" ) +
          " (url = " + ServletExec.htmlEscape( url ) + ")" );
    }
  }

  private HttpJspPage getServlet(HttpServletRequest req,
                                 HttpServletResponse res) throws IOException, JspTagException
  {
    String servletPath = null;
    String pathInfo = null;

    /*
     * Check for servlet and path information included through a
     * RequestDispatcher's include method.
     */
    if ((servletPath = (String)req.getAttribute(
           "javax.servlet.include.servlet_path")) == null)
    {
      servletPath = req.getServletPath();
      pathInfo = req.getPathInfo();
    }
    else
      pathInfo = (String)req.getAttribute("javax.servlet.include.path_info");

    String url = null;
    if (pathInfo == null)
      url = servletPath;
    else
    {
      url = servletPath + pathInfo;
      // a JSP reached through the invoker with extra path info
      // is answered with a 'file not found' error
      Request wrappedRequest = (Request) SERequestDispatcher.getWrappedRequest(req);
      if ( wrappedRequest.getInvoker() )
      {
        returnErrorPage(req, res, url);
        return null;
      }
    }

    return getServlet(req, res, url, false, null, null);
  }

  public HttpJspPage getServlet( String servletName,
                                 JSServletConfig servletConfig ) throws IOException, JspTagException
  {
    return getServlet( null, null,
                       servletConfig.getJspName(), false,
                       servletName, servletConfig );
  }
  
  /**
   * Compiles the page at url without a request (standalone compilation).
   */
  public HttpJspPage getServlet( String url ) throws IOException, JspTagException
  {
    if ( !isInitializedForStandaloneJspCompiler )
    {
      initializeForStandaloneJspCompiler();
    }
    
    return getServlet( null, null, url, true, null, null );
  }
  
  /**
   * If req is null, this method was called without a request (standalone
   * compilation or a named JSP servlet).
   * @param req
   * @param res
   * @param url
   * @param jspCompiler
   * @return HttpJspPage
   * @throws IOException
   * @throws JspTagException
   */
  public HttpJspPage getServlet(HttpServletRequest req,
                                HttpServletResponse res,
                                String url,
                                boolean jspCompiler,
                                String servletName,
                                JSServletConfig servletConfig)
                                throws IOException, JspTagException
  {
    // if the filename contains ../ then return 'file not found' for the url
    String canonPath = ApplicationInfo.CanonicalizePath(url, false);
    if (canonPath.indexOf("../") != -1)
    {
      returnErrorPage(req, res, url);
      return null;
    }

    String filename;
    if( req != null )
     filename = req.getRealPath( url );
    else
     filename = info.getContext().getRealPath( url );

    HttpJspPage servlet = getCachedServlet( filename,url );
    if( servlet != null )
      return servlet;

    Object lock;
    synchronized( pageLock )
    {
      if( !pageLock.containsKey( filename ) )
        pageLock.put( filename, new String( filename ) );
      lock = pageLock.get( filename );
    }

    synchronized( lock )
    {
      // have to check pageInfo again to make sure no other threads
      // reloaded the servlet while we were waiting for our lock
      servlet = getCachedServlet( filename, url );
      if ( servlet != null )
        return servlet;
      return getNewServlet(req, res, filename, url, jspCompiler, servletName, servletConfig);
    }
  }
  
  private HttpJspPage getNewServlet(HttpServletRequest req,
                                    HttpServletResponse res,
                                    String filename,
                                    String url,
                                    boolean jspCompiler,
                                    String servletName,
                                    JSServletConfig servletConfig)
                                    throws IOException, JspTagException
  {
    HttpJspPage servlet = null;

    // class name extracted from filename
    int beginExt = filename.lastIndexOf('.');
    int beginFile;
    if (beginExt == -1)
      beginFile = filename.lastIndexOf( ServletExec.FS ) + 1;
    else
      beginFile = filename.lastIndexOf( ServletExec.FS, beginExt ) + 1;
    String servletname;
    if ( beginExt != -1 )
      servletname = "_" +
                    replaceIllegalClassNameChars
                    (filename.substring( beginFile, beginExt) ) +
                    "_x" + filename.substring( beginExt+1 );
    else
      servletname = "_" +
                    replaceIllegalClassNameChars(filename.substring
                                                          ( beginFile ) )
                    + "_x";

    // remove filename from url (we already have the servletname )
    int endpath = url.lastIndexOf('/');
    String urlpath = "";
    if(endpath != -1)
      urlpath = url.substring(0, endpath);

    // path where compiled files will reside
    StringBuffer pkgPath = new StringBuffer(urlpath.length());
    StringBuffer pkgJavaPath = new StringBuffer(urlpath.length());
    
    if ( packageLevel > 0 && req != null )
    {
      // get root context and look for '/'
      int found = 0;
      String root =  req.getRealPath("/");
      int pos = root.length() - 2; // skip the trailing separator
      while ( pos > 0 )
      {
        if ( (root.charAt(pos) == '/') || (root.charAt(pos) == '\\')
             || (root.charAt(pos) == ':') )
        {
          found++;
          if ( found == packageLevel )
            break;
        }
        pos--;
      }
      appendPkgInfo( root.substring(pos, root.length()-1), pkgPath,
                    pkgJavaPath );
    }
    
    appendPkgInfo( urlpath, pkgPath, pkgJavaPath );

    String path;
    if ( packagePrefix != null )
      path = workingDir + packagePrefix + pkgPath.toString();
    else if ( pkgPath.length() > 1 )
      path = workingDir + pkgPath.toString().substring( 1 ); // remove '/'
    else
      path = workingDir;
    String jfilename = path + ServletExec.FS + servletname + ".java";
    String cfilename = path + ServletExec.FS + servletname + ".class";

    AbstractFile jspFile =
        ServletExec.filesystem.getFileByURI(filename, info.getName(), url);
    File classFile = new File( cfilename );
    // Check to make sure the JspFile and the url have the same case
    if( jspFile.exists() &&
        ApplServletContext.requestedCaseMatches(url,filename,jspFile.getCanonicalPath()))
    {
      boolean generateServlet = true;
      if ( neverCompile )
      {
        // if the *.jsp and *.class files already exist, use them
        generateServlet = false;
        if ( classFile.exists() && jspFile.exists() )
        {
          if (!jspCompiler)
            servlet = loadFile( cfilename, servletName, servletConfig );
          if( servlet != null )
            cacheServlet( filename, servlet, url );
        }
      }
      else
      {
        Long timestamp;
        // if the class file does not exist OR the jsp timestamp has changed
        // OR if compileAfterRestart is true
        if ( compileAfterRestart ||
            !classFile.exists() ||
            !jspFile.exists() ||
            (timestamp = (Long) cachedTimestamps.get(filename)) == null ||
            timestamp.longValue() != jspFile.lastModified())
        {
          // do NOTHING ( i.e. do not go inside the following
          // if statement block due to false condition evaluation)
        }
        else
        {
          // class file does exist AND jsp timestamp has not changed
          // so remove this timestamp and attempt to use the class file
          cachedTimestamps.remove(filename);
          if ( !jspCompiler )
            servlet = loadFile( cfilename, servletName, servletConfig );
          if( servlet != null )
          {
            if (!jspDependenciesModified(servlet))
            {
              generateServlet = false;
              cacheServlet( filename, servlet, url );
            }
            else 
              servlet = null;
          }
        }
      }
      
      if ( generateServlet )
      {
        cachedTimestamps.remove( filename );
                
        byte[] filebytes = readFile(filename, info.getName(), url);
        if ( filebytes != null )
        {
          // if file exist and file is readable
          File f = new File( path );
          f.mkdirs();
          // if the file was created
          if ( createFile( req, pkgJavaPath.toString(), filename,
                      servletname, jfilename, filebytes, url ) )
          {
            if ( !compileFile( req, res, jfilename ) )
              return null;
            if ( generateSMAP )
              insertSMAPIntoClassFile( cfilename, jfilename );
            if ( !jspCompiler )
              servlet = loadFile( cfilename, servletName, servletConfig );
            // if the servlet was loaded add it to hashtable
            if( servlet != null )
            {
              cacheServlet( filename, servlet, url );
              writeCachedTimestamps();
            }
          }
        }
      }
      if( servlet == null && req != null)
      {
        res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        req.setAttribute("javax.servlet.error.status_code",
                     new Integer(500));
        req.setAttribute("javax.servlet.error.message",
                      "Internal Server Error - failed to load JSP page: "+filename);
        req.setAttribute("javax.servlet.error.request_uri", url);
        if( !info.ReturnErrorPage(errorPage, req, res) )
        {
          res.setContentType("text/html; charset=" + AdminMsg.getMessage( "CHARSET" ));
          res.getWriter().print( ErrorPageMsg.getMessage( "INTERNAL_ERROR" ) + " " +
                                   ErrorPageMsg.getMessage("CHECK_LOG_FILE" ) );
        }
      }
      return servlet;
    }
    else
    {
      if( req != null)
      {
        res.setStatus(HttpServletResponse.SC_NOT_FOUND);
        req.setAttribute("javax.servlet.error.status_code",
                     new Integer(404));
        req.setAttribute("javax.servlet.error.message",
                      "File Not Found: "+filename);
        req.setAttribute("javax.servlet.error.request_uri", url);
        if( !info.ReturnErrorPage(errorPage, req, res) )
        {
          Object[] args = { filename };
          System.out.println( MessageFormat.format(
              ErrorMsg.getMessage("ERR_JSP_NOT_FOUND"), args ) );
          res.setContentType("text/html; charset=" + AdminMsg.getMessage( "CHARSET" ));
          String msgForBrowser = ErrorPageMsg.getMessage("FILE_NOT_FOUND");
          res.getWriter().print( msgForBrowser );
        }
      }
      else
      {
        Object[] args = { filename };
        System.out.println( MessageFormat.format(
          ErrorMsg.getMessage( "ERR_JSP_NOT_FOUND" ), args ) );
      }
      return null;
    }
  }

  public static void appendPkgInfo( String s,
                                    StringBuffer pkgPath,
                                    StringBuffer pkgJavaPath )
  {
    for ( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt(i);
      if ( (c == '/') || (c == '\\') || (c == ':') )
      {
        pkgPath.append(ServletExec.FS);
        // prefix _ in case package component starts with number
        pkgPath.append('_');
        pkgJavaPath.append("._");
        continue;
      }
      if ( (c == '-') || (c == '`') || (c == '~') || (c == '!') ||
           (c == '@') || (c == '#') || (c == '%') || (c == '^') ||
           (c == '&') || (c == '*') || (c == '(') || (c == ')') ||
           (c == '+') || (c == '=') || (c == '{') || (c == '}') ||
           (c == '[') || (c == ']') || (c == '|') || (c == ';') ||
           (c == '"') || (c == '\'') || (c == '<') || (c == '>') ||
           (c == ',') || (c == '?') || (c == '.') )
      {
        pkgPath.append('_');
        pkgJavaPath.append('_');
      }
      else
      {
        pkgPath.append(c);
        pkgJavaPath.append(c);
      }
    }
  }

  public static String replaceIllegalVariableNameChars( String s )
  {
    return replaceIllegalClassNameChars( s );
  }
  
  public static String replaceIllegalClassNameChars( String s )
  {
    StringBuffer sb = new StringBuffer(s.length());
    for ( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt(i);
      if ( (c == '-') || (c == '`') || (c == '~') || (c == '!') ||
           (c == '@') || (c == '#') || (c == '%') || (c == '^') ||
           (c == '&') || (c == '*') || (c == '(') || (c == ')') ||
           (c == '+') || (c == '=') || (c == '{') || (c == '}') ||
           (c == '[') || (c == ']') || (c == '|') || (c == ';') ||
           (c == '"') || (c == '\'') || (c == '<') || (c == '>') ||
           (c == ',') || (c == '?') || (c == '.') || (c == '/') ||
           (c == '\\') || (c == ':') || (c == ' ') )
      {
        sb.append('_');
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
  
  private HttpJspPage getCachedServlet( String filename,String url )
  {
    HttpJspPage servlet = null;
    JspPageInfo pi = (JspPageInfo) pageInfo.get( filename );
    if( pi != null )
    {
      long currentMillis = System.currentTimeMillis();
      if( currentMillis < pi.pageCheckTime )
        servlet = pi.servlet;
      else {
        AbstractFile f =
            ServletExec.filesystem.getFileByURI(filename, info.getName(), url);
        if ( f.exists() &&
             f.lastModified() == pi.lastModified &&
             !jspDependenciesModified(pi.servlet))
        {
          servlet = pi.servlet;
          pi.pageCheckTime = currentMillis + pageCheckSeconds * 1000;
        }
        else
        {
          try
          {
            pi.servlet.destroy();
          }
          catch ( Exception e )
          {
            ServletExec.logException( e );
          }
          catch ( Error e )
          {
            ServletExec.logException( e );
          }
          pageInfo.remove( filename );
        }
      }
    }
    return servlet;
  }
  
  public boolean tagFileDependenciesModified( Class c )
    throws IllegalAccessException, InstantiationException
  {
    if (!checkDependencies)
      return false;
    return dependenciesModified( c.newInstance() );
  }

  private boolean jspDependenciesModified( Object o )
  {
    if (!checkDependencies)
      return false;
    return dependenciesModified( o );
  }

  private boolean dependenciesModified( Object o )
  {
    if (!(o instanceof JspFileDependencies))
      return false;
    JspFileDependency[] dependencies = ((JspFileDependencies)o).getFileDependencies();
    for( int i = 0; i < dependencies.length; i++ )
    {
      JspFileDependency d = dependencies[i];
      File f = new File( d.path );
      if (!f.exists() || (f.lastModified() != d.lastModified) )
      {
        return true;
      }
    }
    return false;
  }
    
  private void cacheServlet( String filename, HttpJspPage servlet, String url )
  {
    AbstractFile f = ServletExec.filesystem.getFileByURI(filename, info.getName(), url);
    if( f.exists() )
    {
      JspPageInfo pi = new JspPageInfo( servlet, f.lastModified(), pageCheckSeconds );
      pageInfo.put( filename, pi );
    }
  }

  /*
   * Returns the line number of where pos is in filedata
   */
  public static int getLineNumber( String filedata, int pos )
  {
    int lineNum = 1;
    if ( pos < 0)
      return lineNum;
    for (int i=0; i <= pos && pos < filedata.length(); i++)
    {
      if (filedata.charAt(i) == '\r')
      {
        lineNum++;
        if ((i+1 < filedata.length()) && (filedata.charAt(i+1) == '\n'))
          i++;
      }
      else if (filedata.charAt(i) == '\n')
      {
        lineNum++;
      }
    }
    if (pos < filedata.length())
    {
      if ((filedata.charAt(pos) == '\r')||(filedata.charAt(pos) == '\n'))
      {
        lineNum--;
      }
    }
    return lineNum;
  }

  /**
   * Prints the line number and the data
   * of where the error occurred.  Also, prints an Error message
   * @param filedata
   * The jsp page
   * @param pos
   * The position in the page where the error occurred (starts at 0)
   * @param filename
   * The name of the jsp page
   */
  private static void parseError( String filedata, int pos, String filename )
  {
    int lineNum;
    int begin;
    int end;

    lineNum = getLineNumber(filedata, pos);
    begin = pos;
    while ( begin > 0 && filedata.charAt(begin-1) != '\r' &&
                        filedata.charAt(begin-1) != '\n' )
      begin--;

    if (pos >= filedata.length() - 1)
      end = filedata.length() - 1;
    else
    {
      end = pos + 1;
      while (end < filedata.length() && filedata.charAt(end) != '\r' &&
                                        filedata.charAt(end) != '\n' )
        end++;
    }
    Object[] args =
      { new Integer(lineNum),
        filename };
    System.out.println
      ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_LINE_NUMBER" ), args ) );
    Object[] args1 =
      { filedata.substring(begin,end) };
    System.out.println
      ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_DATA" ), args1 ) );
  }

  private static void parseXmlError( Node n, String filename )
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "<" + n.getNodeName() );
    NamedNodeMap attributes = n.getAttributes();
    if ( attributes.getLength() > 0 )
    {
      for( int i = 0; i < attributes.getLength(); i++ )
      {
        Node attr = attributes.item(i);
        if( attr.getNodeValue().indexOf('\"') == -1 )
          sb.append( " " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"" );
        else
          sb.append( " " + attr.getNodeName() + "='" + attr.getNodeValue() + "'" );
      }
    }
    if ( n.getFirstChild() == null )
      sb.append( "/>" );
    else
      sb.append( ">" );
    Object[] args = { sb.toString(), filename };
    System.out.println
     ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ELEMENT" ), args ) );
  }
  
  /**
   * Parses the filedata for JSP tags (including servlet tags)
   * @param req
   * If this is a servlet then it is set to null
   * @param filebytes
   * The jsp page
   * @param parsedPage
   * Parsed results are stored in this class
   * @return boolean
   * True if success.
   */
  public boolean parseFile( HttpServletRequest req,
                            byte[] filebytes,
                            JspParsedPage parsedPage, boolean isTagFile,
                            String filename, int lineOffset, String sourcePath )
  {
    return parseFile( req, filebytes, parsedPage, null,
                      isTagFile, filename, lineOffset, sourcePath );
  }

  public boolean parseFile( HttpServletRequest req,
                            byte[] filebytes,
                            JspParsedPage parsedPage,
                            JspTagLibraryInfo tagLibInfo,
                            boolean isTagFile,
                            String filename,
                            int lineOffset,
                            String sourcePath )
  {
    int pos = 0;
    int nextpos = 0;

    String filedata;
    try
    {
      filedata = new String(filebytes,parsedPage.getEncoding());
    }
    catch (UnsupportedEncodingException e)
    {
      Object[] args = { parsedPage.getEncoding() };
      System.out.println
        ( MessageFormat.format( ErrorMsg.getMessage("ERR_JSP_ENC_NOT_SUPPORTED"), args ) );
      return false;
    }

    // Find jsp tags
    while ( pos < filedata.length() && (nextpos = filedata.indexOf( '<', nextpos)) != -1)
    {
      boolean foundJSPTag = false;
      int i;
      // Check to see if tag is a valid jsp tag
      for ( i=0; i < tags.size(); i++)
      {
        String nextTag = (String) tags.elementAt(i);
        if ( skipTag( nextTag ) )
          continue;
        if ( !filedata.regionMatches( false, nextpos, nextTag, 0, nextTag.length() ) )
        {
          if ( filedata.regionMatches( true, nextpos, (String) tags.elementAt(i), 0, ((String) tags.elementAt(i)).length() ) &&
               !ANCHOR_a.equals((String) tags.elementAt(i))  )
          {
            Object[] args = { (String) tags.elementAt(i) };
            System.out.println
              ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_CASE" ), args ) );
            parseError( filedata,nextpos,filename );
            return false;
          }
          continue;
        }
        foundJSPTag = true;
        break;
      }
      // if we found a jsp tag then instantiate class and parse tag
      if( foundJSPTag )
      {
        // create JspTemplateData tag and store it
        if ( nextpos > 0 )
        {
          JspTemplateDataTag templTag =
            new JspTemplateDataTag(filedata, pos, nextpos-1, generateSMAP,
                                   lineOffset, sourcePath);
          if (!templTag.validTemplateExpressions(parsedPage))
            return false;
          parsedPage.addServiceTag(templTag);
          parsedPage.addValidatePageTag(templTag);
        }
        JspBaseTag tag;
        try
        {
          // get tag class and instantiate it
          tag = (JspBaseTag) ((Class) tagClass.elementAt(i)).newInstance();
          // create parse info and call parse
          JspParseInfo parseInfo = new JspParseInfo( info, req, parsedPage, tagLibInfo,
                                                     filedata, nextpos, this, isTagFile,
                                                     filename );

          if ( generateSMAP )
          {
            tag.setSourcePath(sourcePath);
            tag.setStartLine(getLineNumber(filedata, nextpos) + lineOffset );
          }
          
          pos = tag.parse( parseInfo );
          
          if ( generateSMAP )
            tag.setEndLine(getLineNumber(filedata, pos-1) + lineOffset );
            
          if ( tag instanceof JspDeclarationTag )
            parsedPage.addClassTag( tag );
          else if ( !PAGECOMMENT.equals((String) tags.elementAt(i)) &&
            !(tag instanceof JspDirectiveTag) )
            parsedPage.addServiceTag( tag );
          
          if ( PAGECOMMENT.equals((String) tags.elementAt(i)) ) {}
          else if ( tag instanceof JspDirectiveTag )
          {
            if( ((JspDirectiveTag)tag).getDirectiveType() == 3 )
              parsedPage.addValidateRootTag( tag, false );
            else
              parsedPage.addValidatePageTag( tag );
          }
          else
            parsedPage.addValidatePageTag( tag );

          // Now that the tag has been parsed, check to see if the page
          // encoding has changed.  We want to reinitialize filedata if
          // necessary because later tags may contain UTF-8 characters.
          if( parsedPage.getEncodingChanged() )
          {
            parsedPage.setEncodingChanged( false );
            try
            {
              filedata = new String(filebytes,parsedPage.getEncoding());
            }
            catch (UnsupportedEncodingException e)
            {
              Object[] args = { parsedPage.getEncoding() };
              System.out.println
                ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ENC_NOT_SUPPORTED" ), args ) );
              return false;
            }
          }
        }
        catch (Exception e)
        {
          ServletExec.logException( e );
          pos = -1;
        }
        // if (JspTemplateDataTag or JspParseInfo) fails
        if ( pos == -1 )
        {
          parseError(filedata, nextpos, filename);
          return false;
        }
        nextpos = pos;
      }
      // else check for custom tags        
      else 
      {
        // check to see if this is a custom tag
        Enumeration prefixes = parsedPage.getTagExtensions().keys();
        while ( prefixes.hasMoreElements() )
        {
          String prefix = (String) prefixes.nextElement();
          if ( filedata.regionMatches(true, nextpos, "<"+prefix+":", 0, prefix.length()+2) )
          {
            // create JspTemplateData tag and store it
            if ( nextpos > 0 )
            {
              JspTemplateDataTag templTag =
                new JspTemplateDataTag(filedata, pos, nextpos-1, generateSMAP,
                                       lineOffset, sourcePath);
              if (!templTag.validTemplateExpressions(parsedPage))
                return false;
              parsedPage.addServiceTag(templTag);
              parsedPage.addValidatePageTag(templTag);
            }
            JspTagExtension tag;
            try
            {
              // create tag class and instantiate it
              tag = new JspTagExtension();
              // create parse info and call parse
              JspParseInfo parseInfo = new JspParseInfo( info, req, parsedPage, tagLibInfo,
                                                         filedata, nextpos, this, isTagFile,
                                                         filename, prefix );
              if ( generateSMAP )
              {
                tag.setSourcePath(sourcePath);
                tag.setStartLine(getLineNumber(filedata, nextpos) + lineOffset);
              }

              pos = tag.parse( parseInfo );
              if (!tag.isUseable())
              {
                System.out.println
                 ( ErrorMsg.getMessage( "ERR_JSP_BODY_CONTENT_NOT_SUPPORTED2" ));
                parseError(filedata, nextpos, filename);
                return false;
              }
              if ( generateSMAP )
                tag.setEndLine(getLineNumber(filedata, pos-1) + lineOffset);
                
              parsedPage.addServiceTag( tag );
              parsedPage.addValidatePageTag( tag );
            }
            catch (Exception e)
            {
              ServletExec.logException( e );
              pos = -1;
            }
            // if (JspTemplateDataTag or JspParseInfo) fails
            if ( pos == -1 ) 
            {
              parseError(filedata, nextpos, filename);
              return false;
            }
            nextpos = pos;
            foundJSPTag = true;
            break;
          }
        }
        // else check for invalid tags
        if (!foundJSPTag)
        {
          for ( int i1 = 0; i1 < endTags.size(); i1++ )
          {
            if ( filedata.regionMatches( false, nextpos,
                                           (String) endTags.elementAt(i1), 0,
                                           ((String) endTags.elementAt(i1)).length() ) )
            {
              Object[] args = { endTags.elementAt( i1 ) };
              System.out.println
                ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_UNMATCHED_CLOSING_TAG" ), args ) );
              parseError(filedata, nextpos, filename);
              return false;
            }
          }
          int space = filedata.indexOf( ' ', nextpos );
          int slash = filedata.indexOf( '/', nextpos );
          int gt = filedata.indexOf( '>', nextpos );
          int endTag = Integer.MAX_VALUE;
          if ( space != -1 || slash != -1 || gt != -1 )
          {
            // find the nearest symbol that could end the tag name
            if ( space != -1 )
              endTag = space;
            if ( slash != -1 && slash < endTag )
              endTag = slash;
            if ( gt != -1 && gt < endTag )
              endTag = gt;
            String nonJspTag = filedata.substring( nextpos, endTag );
            if ( nonJspTag.startsWith( JspServlet.JSPPREFIX ) )
            {
              Object[] args = { nonJspTag };
              System.out.println
              ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_TAG_DOES_NOT_EXIST" ), args ) );
              parseError(filedata,nextpos,filename);
              return false;
            }
            else
              parsedPage.addNonJSPTag( nonJspTag );
          }
          nextpos++;
        }
      }
    }
    // parse remaining template data
    if ( pos < filedata.length() )
    {
      JspTemplateDataTag templTag =
        new JspTemplateDataTag(filedata, pos, -1, generateSMAP, lineOffset, sourcePath);
      if (!templTag.validTemplateExpressions(parsedPage))
        return false;
      parsedPage.addServiceTag(templTag);
      parsedPage.addValidatePageTag(templTag);
    }
    return true;
  }

  /**
   * Parses the filedata for JSP Body tags
   * @param req
   * If this is a servlet then it is set to null
   * @param filebytes
   * The jsp page
   * @param parsedPage
   * Parsed results are stored in this class
   * @param bodyTags
   * String of JSP Body tags (i.e. pluginTags)
   * @param bodyTagClass
   * The class associated with the JSP Body tags (i.e. pluginTagClass)
   * @return boolean
   * True if success
   */
  public boolean parseTagBody( HttpServletRequest req,
                            byte[] filebytes,
                            JspParsedPage parsedPage,
                            boolean isTagFile,
                            String filename,
                            Vector bodyTags,
                            Vector bodyTagClass,
                            int lineOffset,
                            String sourcePath )
  {
    String invalidTag = null;
    int invalidPos = -1;
    int pos = 0;
    int nextpos = 0;

    String filedata;
    try
    {
      filedata = new String(filebytes,parsedPage.getEncoding());
    }
    catch (UnsupportedEncodingException e)
    {
      Object[] args = { parsedPage.getEncoding() };
      System.out.println
        ( MessageFormat.format( ErrorMsg.getMessage("ERR_JSP_ENC_NOT_SUPPORTED"), args ) );
      return false;
    }

    // Find jsp tags
    while ( pos < filedata.length() && (nextpos = filedata.indexOf( '<', nextpos)) != -1)
    {
      boolean foundJSPBodyTag = false;
      int i;
      // Check to see if tag is a JSP Body tag
      for ( i=0; i < bodyTags.size(); i++)
      {
        if ( !filedata.regionMatches( false, nextpos,
                                      (String) bodyTags.elementAt(i), 0,
                                      ((String) bodyTags.elementAt(i)).length() ) )
        {
          if ( filedata.regionMatches( true, nextpos,
                                      (String) bodyTags.elementAt(i), 0,
                                      ((String) bodyTags.elementAt(i)).length() ) )
          {
            Object[] args = { (String) bodyTags.elementAt(i) };
            System.out.println
              ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_CASE" ), args ) );
            return false;
          }
          continue;
        }
        foundJSPBodyTag = true;
        break;
      }
      // if we found a JSP Body tag then instantiate class and parse tag
      if( foundJSPBodyTag )
      {
        JspBaseTag tag;
        try
        {
          // get tag class and instantiate it
           tag = (JspBaseTag) ((Class) bodyTagClass.elementAt(i)).newInstance();
          // create parse info and call parse
          JspParseInfo parseInfo = new JspParseInfo( info, req, parsedPage, filedata, nextpos,
                                                     this, isTagFile, filename );
          if ( generateSMAP )
          {
            tag.setSourcePath(sourcePath);
            tag.setStartLine(getLineNumber(filedata, nextpos) + lineOffset );
          }

          pos = tag.parse( parseInfo );
          
          if ( generateSMAP )
            tag.setEndLine(getLineNumber(filedata, pos-1) + lineOffset );

          if ( JspServlet.ATTRIBUTE.equals((String) bodyTags.elementAt(i)) )
            parsedPage.addAttributeTag( (JspAttributeTag) tag );
          else if ( JspServlet.PARAM.equals((String) bodyTags.elementAt(i)) )
            parsedPage.addParamTag( (JspParamTag) tag );
          else if ( JspServlet.PARAMS.equals((String) bodyTags.elementAt(i)) )
            parsedPage.addParamsTag( (JspParamsTag) tag );
          else
            parsedPage.addServiceTag( tag );
          parsedPage.addValidatePageTag( tag );
        }
        catch (Exception e1)
        {
          ServletExec.logException( e1 );
          pos = -1;
        }
        // if (JspTemplateDataTag or JspParseInfo) fails
        if ( pos == -1 )
        {
          parseError(filedata, nextpos, filename);
          return false;
        }
        nextpos = pos;
      }

      if( !foundJSPBodyTag )
      {
        // the tag is not a JSP Body tag
        for ( i=0; i < tags.size(); i++)
        {
          if ( skipTag( (String) tags.elementAt(i) ) )
            continue;
          // if the tag is a valid JSP tag this is ok so continue parsing
          if ( filedata.regionMatches( false, nextpos,
                                       (String) tags.elementAt(i), 0,
                                       ((String) tags.elementAt(i)).length() ) )
          {
            return true;
          }
        }
        // the tag is not a valid JSP tag
        if ( invalidTag == null )
        {
          int endTag = Integer.MAX_VALUE;
          if ( filedata.charAt(nextpos+1) == '/' )
          {
            endTag = filedata.indexOf( '>', nextpos );
            if ( endTag == -1 )
              endTag = Integer.MAX_VALUE;
            else
              endTag++;
          }
          else {
            int space = filedata.indexOf( ' ', nextpos );
            int slash = filedata.indexOf( '/', nextpos );
            int gt = filedata.indexOf( '>', nextpos );
            if ( space != -1 || slash != -1 || gt != -1 )
            {
              // find the nearest symbol that could end the tag name
              if ( space != -1 )
                endTag = space;
              if ( slash != -1 && slash < endTag )
                endTag = slash;
              if ( gt != -1 && gt < endTag )
                endTag = gt;
            }
          }
          if ( endTag != Integer.MAX_VALUE )
          {
            // this is an invalid tag
            invalidPos = nextpos;
            if (endTag < filedata.length())
              invalidTag = filedata.substring( nextpos, endTag );
            else
              invalidTag = filedata.substring( nextpos );
          }
        }
        nextpos++;
      }
    }
    // if there were service, attribute, params, or param tags on the page
    if (( parsedPage.getServiceTagSize() > 0 ||
          parsedPage.getAttributeTagSize() > 0 ||
          parsedPage.getParamsTagSize() > 0 ||
          parsedPage.getParamTagSize() > 0 ||
          parsedPage.getFallback() != null ) && invalidTag != null )
    {
      Object[] args = { invalidTag };
      if (    ( invalidTag.charAt(1) == '/' ) )
      {
        System.out.println
         ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_UNMATCHED_CLOSING_TAG" ), args ) );
      }
      else
      {
        System.out.println
         ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_INVALID_BODY_TAG" ), args ) );
      }
      return false;
    }

    return true;
  }

  private boolean parseXmlDeclaration( byte[] filebytes, JspParsedPage parsedPage )
  {
    if ( filebytes.length > 7 &&
         filebytes[0] == '<' &&
         filebytes[1] == '?' &&
         filebytes[2] == 'x' &&
         filebytes[3] == 'm' &&
         filebytes[4] == 'l' &&
         filebytes[5] == ' ' )
    {
      int start = "<?xml ".length();
      int end = start;
      while ( end+1 < filebytes.length &&
            ( filebytes[end] != '?' ||
              filebytes[end+1] != '>' ) )
        end++;
      if ( end+1 >= filebytes.length )
        return true;
      String nvpairs = new String(filebytes,start,end-start);
      start = nvpairs.indexOf("encoding");
      if ( start == -1 )
        return true;
      start += "encoding".length();
      while ( start < nvpairs.length() &&
              nvpairs.charAt(start) != '=' )
        start++;
      while ( start < nvpairs.length() &&
              nvpairs.charAt(start) != '"' &&
              nvpairs.charAt(start) != '\'' )
        start++;
      if ( start >= nvpairs.length() )
        return true;
      char quoteChar = nvpairs.charAt(start++);
      end = start;
      while ( end < nvpairs.length() &&
            nvpairs.charAt(end) != quoteChar )
        end++;
      if ( start >= nvpairs.length() )
        return true;
      String encoding = nvpairs.substring(start,end);
      if ( parsedPage.getJspPageEncoding() != null &&
           !encoding.equalsIgnoreCase(parsedPage.getJspPageEncoding()) )
      {
        Object[] args = { "page-encoding element",
                          parsedPage.getJspPageEncoding(),
                          "XML declaration encoding attribute",
                          encoding };
        System.out.println
          ( MessageFormat.format( ErrorMsg.getMessage("ERR_JSP_ENC_MISMATCH"), args ) );
        return false;
      }
      parsedPage.setXmlPageEncoding(encoding);
      parsedPage.setEncoding(Response.convertCharSetToCharEncoding(encoding));
      parsedPage.setEncodingChanged(true);
    }
    return true;
  }
  
  public boolean parseXmlFile( HttpServletRequest req,
                               byte[] filebytes,
                               JspParsedPage parsedPage, boolean isTagFile,
                               String filename, String sourcePath )
  {
    return parseXmlFile( req, filebytes, parsedPage, null,
                         isTagFile, filename, sourcePath, false );
  }

  public boolean parseXmlFile( HttpServletRequest req,
                               byte[] filebytes,
                               JspParsedPage parsedPage,
                               JspTagLibraryInfo tagLibInfo,
                               boolean isTagFile,
                               String filename,
                               String sourcePath )
  {
    return parseXmlFile( req, filebytes, parsedPage, tagLibInfo,
                         isTagFile, filename, sourcePath, false );
  }

  public boolean parseXmlFile( HttpServletRequest req,
                               byte[] filebytes,
                               JspParsedPage parsedPage,
                               boolean isTagFile,
                               String filename,
                               String sourcePath,
                               boolean isIncludedXmlFile )
  {
    return parseXmlFile( req, filebytes, parsedPage, null,
                         isTagFile, filename, sourcePath, isIncludedXmlFile );
  }

  public boolean parseXmlFile( HttpServletRequest req,
                               byte[] filebytes,
                               JspParsedPage parsedPage,
                               JspTagLibraryInfo tagLibInfo,
                               boolean isTagFile,
                               String filename,
                               String sourcePath,
                               boolean isIncludedXmlFile )
  {
    ClassLoader prevcl = null;
    try
    {
      prevcl = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

      if ( !parseXmlDeclaration( filebytes, parsedPage ) )
        return false;

      InputSource input = new InputSource(new ByteArrayInputStream(filebytes));

      DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
        
      Document doc = docBuilder.parse(input);

      Element docElement = doc.getDocumentElement();

      // combine split text nodes (i.e. those that contain &xyz; entities)
      docElement.normalize();

      Node currentNode = docElement;
      JspElementNodeLocation rootNodeLocation = null;

      if ( generateSMAP )
        rootNodeLocation = JspElementNodesLocator.locateNodes( filebytes );
        
      String jspElementPrefix = getPrefix( currentNode );
      if ( jspElementPrefix != null )
        parsedPage.addJspElementPrefix( jspElementPrefix );

      return parseXmlNode( req, currentNode, parsedPage, tagLibInfo,
                           isTagFile, filename, sourcePath, rootNodeLocation,
                           FUNCTION_MAPPER_NAME, isIncludedXmlFile );
    }
    catch (SAXParseException err)
    {
      Object[] args =
        { new Integer(err.getLineNumber()),
          (req != null) ? req.getRequestURL() : filename };
      System.out.println
       ( MessageFormat.format( ErrorMsg.getMessage( "ERR_PARSING_XML_JSP" ), args ) );
      ServletExec.logException( err );
      return false;
    }
    catch (SAXException e)
    {
      Exception x = e.getException();
      if (x != null)
        ServletExec.logException(x);
      else
        ServletExec.logException(e);
      return false;
    }
    catch (Exception exc)
    {
      ServletExec.logException(exc);
      return false;
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(prevcl);
    }
  }

  private static String getPrefix( Node currentNode )
  {
    NamedNodeMap attributes = currentNode.getAttributes();
    if ( attributes == null )
      return null;
    for( int i = 0; i < attributes.getLength(); i++ )
    {
      Node n = attributes.item(i);
      String name = n.getNodeName();
      if( name == null )
        continue;
      if( name.startsWith( "xmlns:" ) )
      {
        String value = n.getNodeValue();
        String prefix = name.substring( "xmlns:".length() );
        if ( value.equalsIgnoreCase( "http://java.sun.com/jsp_1_2" ) ||
             value.equalsIgnoreCase( "http://java.sun.com/JSP/Page" ) )
          return prefix + ':';
      }
      else if( name.equals( "xmlns" ) )
      {
        String value = n.getNodeValue();
        if ( value.equalsIgnoreCase( "http://java.sun.com/jsp_1_2" ) ||
             value.equalsIgnoreCase( "http://java.sun.com/JSP/Page" ) )
          return "";
      }
    }
    return null;
  }

  private static String getJspElementPrefix( String currentNodeName, Vector prefixes )
  {
    for ( int i = 0; i < prefixes.size(); i++ )
    {
      String prefix = (String) prefixes.elementAt(i);
      if ( currentNodeName.startsWith( prefix ) )
        return prefix;
    }
    return null;
  }

  private boolean updateTagExtensions(HttpServletRequest req, Node currentNode,
                                      JspParsedPage parsedPage, boolean isTagFile,
                                      String filename, JspElementNodeLocation rootNodeLocation )
  {
    boolean updated = false;
    NamedNodeMap attributes = currentNode.getAttributes();
    if ( attributes == null )
      return updated;
    for( int i = 0; i < attributes.getLength(); i++ )
    {
      Node n = attributes.item(i);
      String name = n.getNodeName();
      if( name == null )
        continue;
      if( name.startsWith( "xmlns:" ) )
      {
        String value = n.getNodeValue();
        String prefix = name.substring( "xmlns:".length() );
        if ( value.equalsIgnoreCase( "http://java.sun.com/jsp_1_2" ) ||
             value.equalsIgnoreCase( "http://java.sun.com/JSP/Page" ) ||
             value.startsWith( "http://www.w3.org/" ) )
          continue;

        Node attrNode = n;
        
        JspDirectiveTag tag =
          new JspDirectiveTag(prefix, value);

        JspParseXmlInfo parseInfo =
          new JspParseXmlInfo( info, req, parsedPage, attrNode,
                               this, isTagFile, filename,
                               rootNodeLocation );
        if( !tag.parseXml( parseInfo ) )
        {
          Object[] args = { name };
          System.out.println
           ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ELEMENT_ATTR" ), args ) );
          return updated;
        }
        parsedPage.addValidateRootTag( tag, true );
        updated = true;
      }
      else if( name.equals( "xmlns" ) )
      {
        String value = n.getNodeValue();
        String prefix = "";
        if ( value.equalsIgnoreCase( "http://java.sun.com/jsp_1_2" ) ||
             value.equalsIgnoreCase( "http://java.sun.com/JSP/Page" ) ||
             value.startsWith( "http://www.w3.org/" ) )
          continue;

        Node attrNode = n;
        
        JspDirectiveTag tag =
          new JspDirectiveTag(prefix, value);

        JspParseXmlInfo parseInfo =
          new JspParseXmlInfo( info, req, parsedPage, attrNode,
                               this, isTagFile, filename,
                               rootNodeLocation );
        if( !tag.parseXml( parseInfo ) )
        {
          Object[] args = { name };
          System.out.println
           ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ELEMENT_ATTR" ), args ) );
          return updated;
        }
        parsedPage.addValidateRootTag( tag, true );
        updated = true;
      }
    }
    return updated;
  }


  public boolean parseXmlNode( HttpServletRequest req,
                               Node currentNode,
                               JspParsedPage parsedPage, boolean isTagFile,
                               String filename, String sourcePath,
                               JspElementNodeLocation rootNodeLocation,
                               String functionMapperName )
  {
    return parseXmlNode( req, currentNode, parsedPage, isTagFile,
                         filename, sourcePath, rootNodeLocation,
                         functionMapperName, false );
  }

  public boolean parseXmlNode( HttpServletRequest req,
                               Node currentNode,
                               JspParsedPage parsedPage, boolean isTagFile,
                               String filename, String sourcePath,
                               JspElementNodeLocation rootNodeLocation,
                               String functionMapperName,
                               boolean isIncludedXmlFile )
  {
    return parseXmlNode( req, currentNode, parsedPage, null, isTagFile,
                         filename, sourcePath, rootNodeLocation,
                         functionMapperName, isIncludedXmlFile );
  }

  public boolean parseXmlNode( HttpServletRequest req,
                               Node currentNode,
                               JspParsedPage parsedPage,
                               JspTagLibraryInfo tagLibInfo,
                               boolean isTagFile,
                               String filename,
                               String sourcePath,
                               JspElementNodeLocation rootNodeLocation,
                               String functionMapperName,
                               boolean isIncludedXmlFile )
  {
    boolean isRootElementInIncludedXmlFile = isIncludedXmlFile;
    Node origNode = null;
    
    try
    {
      String jspElementPrefix = null;

      do {

        if ( origNode == null )
          origNode = currentNode;

        String currentNodeName = currentNode.getNodeName();
        short currentNodeType = currentNode.getNodeType();
        Class tagClass = null;
        Vector oldPrefixes = null;
        String newPrefix = getPrefix( currentNode );
        if ( newPrefix != null )
        {
          oldPrefixes = (Vector) parsedPage.getJspElementPrefixes().clone();
          parsedPage.addJspElementPrefix( newPrefix );
        }
        Hashtable oldTagExtensions = (Hashtable)parsedPage.getTagExtensions().clone();
        boolean updated = updateTagExtensions(req, currentNode, parsedPage, isTagFile, filename, rootNodeLocation);
        if ( currentNodeType == Node.ELEMENT_NODE &&
            (jspElementPrefix = getJspElementPrefix( currentNodeName, parsedPage.getJspElementPrefixes() )) != null )
        {
          if ( currentNodeName.length() > jspElementPrefix.length() )
            tagClass = (Class) xmlTags.get( currentNodeName.substring(jspElementPrefix.length()) );
          if ( tagClass == null )
          {
            Object[] args = { currentNodeName };
            System.out.println
             ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_TAG_DOES_NOT_EXIST" ), args ) );
            parseXmlError(currentNode,filename);
            return false;
          }
        }
        if ( tagClass != null )
        {
          // get tag class and instantiate it
          JspBaseTag tag = (JspBaseTag) tagClass.newInstance();
          // create parse info and call parse
          JspParseXmlInfo parseInfo =
            new JspParseXmlInfo( info, req, parsedPage, tagLibInfo, currentNode,
                                 this, isTagFile, filename, rootNodeLocation );
          if ( updated )
            tag.setTagExtensions( parsedPage );
          else
            tag.setFunctionMapperName(functionMapperName);
          if( generateSMAP && rootNodeLocation != null )
          {
            tag.setSourcePath( sourcePath );
            JspElementNodeLocation location =
             rootNodeLocation.getNodeLocation(currentNode);
            if( location != null )
            {
              tag.setStartLine(location.startLine);
              tag.setEndLine(location.endLine);
            }
          }
          tag.setRootElementInIncludedXmlFile( isRootElementInIncludedXmlFile );
          if( !tag.parseXml( parseInfo ) )
          {
            parseXmlError(currentNode,filename);
            return false;
          }
          if ( currentNodeName.equals( jspElementPrefix + "declaration" ) )
            parsedPage.addClassTag( tag );
          else if ( !currentNodeName.startsWith( jspElementPrefix + "directive." ) )
            parsedPage.addServiceTag( tag );
          if ( !currentNodeName.equals( jspElementPrefix + "root" ) )
            parsedPage.addValidatePageTag( tag );
        }
        else
        {
          boolean foundJSPTag = false;
          int pos = currentNodeName.indexOf( ':' );
          if ( pos > 0 )
          { 
            String prefix = currentNodeName.substring( 0, pos );
            if ( parsedPage.getTagExtensions().containsKey(prefix) )
            {
              // create tag class and instantiate it
              JspTagExtension tag = new JspTagExtension();
              // create parse info and call parse
              JspParseXmlInfo parseInfo =
                new JspParseXmlInfo( info, req, parsedPage, tagLibInfo, currentNode,
                                     this, isTagFile, filename, rootNodeLocation,
                                     prefix );
              if ( updated )
                tag.setTagExtensions( parsedPage );
              else
                tag.setFunctionMapperName(functionMapperName);
              if( generateSMAP && rootNodeLocation != null )
              {
                tag.setSourcePath( sourcePath );
                JspElementNodeLocation location =
                 rootNodeLocation.getNodeLocation(currentNode);
                if( location != null )
                {
                  tag.setStartLine(location.startLine);
                  tag.setEndLine(location.endLine);
                }
              }
              tag.setRootElementInIncludedXmlFile( isRootElementInIncludedXmlFile );
              if( !tag.parseXml( parseInfo ) )
              {
                Object[] args = { currentNodeName, filename };
                System.out.println
                 ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ELEMENT" ), args ) );
                parseXmlError(currentNode,filename);
                return false;
              }
              parsedPage.addServiceTag( tag );
              parsedPage.addValidatePageTag( tag );
              foundJSPTag = true;
            }
          }
          if ( !foundJSPTag )
          {
              if ( currentNodeName.equals("#comment") ) {}
              else
              {
            // create tag class and instantiate it
            JspXmlFragment tag = new JspXmlFragment();
            // create parse info and call parse
            JspParseXmlInfo parseInfo =
              new JspParseXmlInfo( info, req, parsedPage, currentNode, this,
                                   isTagFile, filename, rootNodeLocation );
            if ( updated )
              tag.setTagExtensions( parsedPage );
            else
              tag.setFunctionMapperName(functionMapperName);
            if( generateSMAP && rootNodeLocation != null )
            {
              tag.setSourcePath( sourcePath );
              JspElementNodeLocation location =
               rootNodeLocation.getNodeLocation(currentNode);
              if( location != null )
              {
                tag.setStartLine(location.startLine);
                tag.setEndLine(location.endLine);
              }
            }
            tag.setRootElementInIncludedXmlFile( isRootElementInIncludedXmlFile );
            if( !tag.parseXml( parseInfo ) )
            {
              Object[] args = { currentNodeName, filename };
              System.out.println
               ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ELEMENT" ), args ) );
              parseXmlError(currentNode,filename);
              return false;
            }
            parsedPage.addServiceTag( tag );
            parsedPage.addValidatePageTag( tag );
               }
          }
        }
        if ( newPrefix != null )
          parsedPage.setJspElementPrefixes( oldPrefixes );
        if ( newPrefix == null && (!currentNode.isSameNode(origNode)) )
          parsedPage.resetTagExtensions( oldTagExtensions );
        isRootElementInIncludedXmlFile = false;
      } while( (currentNode = currentNode.getNextSibling()) != null );

      return true;
    } 
    catch (InstantiationException e)
    {
      ServletExec.logException(e);
    }
    catch (IllegalAccessException exc)
    {
      ServletExec.logException(exc);
    }
    return false;
  }

  public boolean parseXmlBodyNode( HttpServletRequest req,
                              Node currentNode,
                              JspParsedPage parsedPage,
                              boolean isTagFile,
                              String filename,
                              Hashtable xmlBodyTags,
                              String sourcePath,
                              JspElementNodeLocation rootNodeLocation,
                              String functionMapperName )
  {
    try
    {
      Node invalidNode = null;    

      String jspElementPrefix = null;

      do {

        String currentNodeName = currentNode.getNodeName();
        Class tagClass = null;
        Vector oldPrefixes = null;
        String newPrefix = getPrefix( currentNode );
        if ( newPrefix != null )
        {
          oldPrefixes = (Vector) parsedPage.getJspElementPrefixes().clone();
          parsedPage.addJspElementPrefix( newPrefix );
        }
        Hashtable oldTagExtensions = (Hashtable)parsedPage.getTagExtensions().clone();
        boolean updated = updateTagExtensions(req, currentNode, parsedPage, isTagFile, filename, rootNodeLocation);
        if ( (jspElementPrefix = getJspElementPrefix( currentNodeName, parsedPage.getJspElementPrefixes() )) != null )
        {        
          if ( currentNodeName.length() > jspElementPrefix.length() )
            tagClass = (Class) xmlBodyTags.get( currentNodeName.substring(jspElementPrefix.length()) );
        }
        if ( tagClass != null )
        {
          // get tag class and instantiate it
          JspBaseTag tag = (JspBaseTag) tagClass.newInstance();
          // create parse info and call parse
          JspParseXmlInfo parseInfo =
            new JspParseXmlInfo( info, req, parsedPage, currentNode, this,
                                 isTagFile, filename, rootNodeLocation );
          if ( updated )
            tag.setTagExtensions( parsedPage );
          else
            tag.setFunctionMapperName(functionMapperName);
          if( generateSMAP && rootNodeLocation != null )
          {
            tag.setSourcePath( sourcePath );
            JspElementNodeLocation location =
             rootNodeLocation.getNodeLocation(currentNode);
            if( location != null )
            {
              tag.setStartLine(location.startLine);
              tag.setEndLine(location.endLine);
            }
          }
          if( !tag.parseXml( parseInfo ) )
          {
            parseXmlError(currentNode,filename);
            return false;
          }
          if ( currentNodeName.equals( jspElementPrefix + "attribute" ) )
            parsedPage.addAttributeTag( (JspAttributeTag) tag );
          else if ( currentNodeName.equals( jspElementPrefix + "param" ) )
            parsedPage.addParamTag( (JspParamTag) tag );
          else if ( currentNodeName.equals( jspElementPrefix + "params" ) )
            parsedPage.addParamsTag( (JspParamsTag) tag );
          else
            parsedPage.addServiceTag( tag );
          parsedPage.addValidatePageTag( tag );
        }
        else if ( invalidNode == null &&
                  !currentNodeName.equals("#text") &&
                  !currentNodeName.equals("#comment") ) 
            invalidNode = currentNode;
        if ( newPrefix != null )
          parsedPage.setJspElementPrefixes( oldPrefixes );
        parsedPage.resetTagExtensions( oldTagExtensions );
      } while( (currentNode = currentNode.getNextSibling()) != null );

      // if there were service, attribute, params, or param tags on the page
      if (( parsedPage.getServiceTagSize() > 0 ||
            parsedPage.getAttributeTagSize() > 0 ||
            parsedPage.getParamsTagSize() > 0 ||
            parsedPage.getParamTagSize() > 0 ||
            parsedPage.getFallback() != null ) && invalidNode != null )
      {
        Object[] args = { invalidNode.getNodeName() };
        System.out.println
         ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_INVALID_BODY_TAG" ), args ) );
        parseXmlError(invalidNode,filename);
        return false;
      }

      return true;
    } 
    catch (InstantiationException e)
    {
      ServletExec.logException(e);
    }
    catch (IllegalAccessException exc)
    {
      ServletExec.logException(exc);
    }
    return false;
  }
  
  /**
   * Write out the package declaration and the package imports
   * @param pkgJavaPath
   * Java package derived from the filename of the jsp page
   * @param parsedPage
   * Parsed JSP page information
   * @param out
   * Generated Java page
   * @return the next line number in the generated page
   */
  private int writePackages( String pkgJavaPath,
                              JspParsedPage parsedPage,
                              PrintStream out)
  {
    int currentFormatLine = 1;
    
    if ( packagePrefix != null )
    {
      out.println( "package " + packagePrefix + pkgJavaPath + ";");
      currentFormatLine++;
    }
    else if ( pkgJavaPath.length() > 1 )
    {
      out.println( "package " + pkgJavaPath.substring( 1 ) + ";");
      currentFormatLine++;
    }
    out.print(ServletExec.NL);
    out.println( "//packages that are imported by default" );
    out.println( "import javax.servlet.*;");
    out.println( "import javax.servlet.jsp.*;");
    out.println( "import javax.servlet.http.*;");
    out.println( "import javax.servlet.jsp.tagext.*;");

    out.println( "import com.seldabex.servletexec.JspFragment;");

    out.println( "import com.seldabex.servletexec.JspHttpJspPage;");
    out.println( "import com.seldabex.servletexec.JspServlet;");
    
    out.println( "import com.seldabex.servletexec.el.FunctionMapperImpl;" );
    out.println( "import com.seldabex.servletexec.JspFunctionMapperParam;" );
    
    out.println( "import com.seldabex.servletexec.JspFileDependencies;" );
    out.println( "import com.seldabex.servletexec.JspFileDependency;" );
    out.print(ServletExec.NL);
    currentFormatLine += 14;

    if ((additionalImports != null) && (!additionalImports.isEmpty()))
    {
      out.println( "//packages that are specified by the " +
      "init parameter named \"import\"" );
      currentFormatLine++;
      Iterator it = additionalImports.iterator();
      while (it.hasNext())
      {
        String currentGlobalImport = (String)it.next();
        if (currentGlobalImport != null && currentGlobalImport.trim().length() > 0)
        {
          out.println("import " + currentGlobalImport + ';');
          currentFormatLine++;
        }
      }
      out.print(ServletExec.NL);
      currentFormatLine++;
    }

    Vector imports = parsedPage.getImports();
    int size = imports.size();
    if ( size > 0 )
    {
      out.println("//packages specified in the JSP page itself");
      currentFormatLine++;
      for ( int i = 0; i < size; i++ )
        out.println( "import " + (String)imports.elementAt( i ) + ";");
      out.print(ServletExec.NL);
      currentFormatLine+=size+1;
    }
    
    return currentFormatLine;
  }
  
  public static int writeFragments( JspParsedPage parsedPage,
                                     PrintStream out,
                                     int currentFormatLine )
  {
    for ( int i = 0; i < parsedPage.getFragmentsSize(); i++ )
    {
      JspFormatInfo formatInfo = parsedPage.getFragment( i );
      out.print(ServletExec.NL);
      out.println( "    class "+formatInfo.parent+"_"+formatInfo.attrName+
                  " extends com.seldabex.servletexec.JspFragment" );
      out.println( "    {" );
      out.println( "        public " + formatInfo.parent+"_"+formatInfo.attrName + 
                        "( JspContext jspContext, JspTag parentTag )" );
      out.println( "        {" );
      out.println( "            super( jspContext, parentTag );" );
      out.println( "        }" );
      out.print(ServletExec.NL);
      out.println(
        "        public void invoke( java.io.Writer writer ) throws java.io.IOException, JspException" );
      out.println("        {");
      currentFormatLine += 10;
      
      out.println("            javax.servlet.jsp.JspWriter out;");
      out.print(ServletExec.NL);
      out.println("            if ( writer == null )");
      out.println("                out = jspContext.getOut();");
      out.println("            else");
      out.println("                out = jspContext.pushBody( writer );");
      out.print(ServletExec.NL);
      currentFormatLine += 7;
      
      out.println("            try");
      out.println("            {");
      currentFormatLine += 2; 
      
      out.println( "                ServletContext             application         = ((PageContext)jspContext).getServletContext();" );
      out.println( "                JspFactory                 na_jsp_factory      = JspFactory.getDefaultFactory();" );
      out.println( "                javax.el.ExpressionFactory elExpressionFactory = na_jsp_factory.getJspApplicationContext(application).getExpressionFactory();" );
      out.println( "                javax.el.ELContext         elContext           = new com.seldabex.servletexec.el.ELContextWrapper(((PageContext)jspContext).getELContext(), jsp_na_func_mapper);" );
      out.print(ServletExec.NL);
      
      currentFormatLine += 5;
    
      formatInfo.pageContext = "(PageContext)jspContext";
      formatInfo.simpleParent = "new TagAdapter( (SimpleTag)parentTag )";
      formatInfo.parent = "parentTag";
      formatInfo.currentFormatLine = currentFormatLine;

      for ( int x = 0; x < formatInfo.parsedPage.getServiceTagSize(); x++ )
      {
        JspBaseTag tag = (JspBaseTag)formatInfo.parsedPage.getServiceTag(x);
        tag.setFormatBeginLine( formatInfo.currentFormatLine );
        tag.format( formatInfo);
        tag.setFormatNumLines( formatInfo.currentFormatLine );
      }
      currentFormatLine = formatInfo.currentFormatLine;
    
      out.println("            }");
      out.println("            catch ( Throwable t )");
      out.println("            {");
      out.println("                if ( t instanceof java.io.IOException )");
      out.println("                \tthrow (java.io.IOException)t;");
      out.println("                else if ( t instanceof JspException )");
      out.println("                \tthrow (JspException)t;");
      out.println("                else");
      out.println("                \tthrow new JspException( t );");
      out.println("            }");
      out.println("            finally");
      out.println("            {");
      out.println("                if ( writer != null )");
      out.println("                    jspContext.popBody();");  
      out.println("            }");
      out.println("        }");
      out.println("    }");
                  
      currentFormatLine += 17;
    }
    return currentFormatLine;
  }

  public static int writeDependencies( JspParsedPage parsedPage,
                                        PrintStream out,
                                        int currentFormatLine )
  {
    Vector dependencies = parsedPage.getDependencies();
    if ( dependencies.size() == 0 )
      return currentFormatLine;

    out.println("    private JspFileDependency[] jsp_na_file_dependencies = new JspFileDependency[] {");
    currentFormatLine++;

    for (int i=0; i < dependencies.size(); i++)
    {
      JspFileDependency d = (JspFileDependency)dependencies.elementAt(i);
      if (i+1 < dependencies.size())
        out.println("            new JspFileDependency( \""+
          escapeFileDependency(d.path)+"\", "+d.lastModified+"L ),");
      else
        out.println("            new JspFileDependency( \""+
          escapeFileDependency(d.path)+"\", "+d.lastModified+"L )");
      currentFormatLine++;
    }

    out.println("        };");
    out.println("");
    out.println("    public JspFileDependency[] getFileDependencies() { return jsp_na_file_dependencies; }");
    out.println("");
    currentFormatLine += 4;
            
    return currentFormatLine;
  }
  
  private static String escapeFileDependency(String s)
  {
    StringBuffer sb = new StringBuffer(s.length()*2);
    for ( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt(i);

      switch (c)
      {
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '\t':
          sb.append("\\t");
          break;
        case '\\':
          sb.append("\\\\");
          break;
        case '"':
          sb.append("\\\"");
          break;
        default:
          if ( (c <= 31) || (c >= 127) )
          {
            // Convert to a Unicode escape
            String uni = Integer.toHexString(c);
            if (uni.length() == 1)
              sb.append("\\u000"+uni);
            else if (uni.length() == 2)
              sb.append("\\u00"+uni);
            else if (uni.length() == 3)
              sb.append("\\u0"+uni);
            else // (uni.length() == 4)
              sb.append("\\u"+uni);
          }
          else
          {
            sb.append(c);
          }
          break;
        }
    }
    return sb.toString();
  }

  
  public static int writeFunctionMapper( JspParsedPage parsedPage,
                                         PrintStream out,
                                         int currentFormatLine,
                                         boolean isXml )
  {
    return writeFunctionMapper( parsedPage, out, currentFormatLine, isXml, true );
  }
  
  public static int writeFunctionMapper( JspParsedPage parsedPage,
                                         PrintStream out,
                                         int currentFormatLine,
                                         boolean isXml,
                                         boolean firstCall )
  {
    if ( parsedPage == null )
      return currentFormatLine;

    if ( !isXml )
    {
      currentFormatLine = writeFunctionMapperDecl( parsedPage.getTagExtensions(), out, currentFormatLine, FUNCTION_MAPPER_NAME );
    }
    else
    {
      if ( firstCall )
      {
        out.println("    private FunctionMapperImpl "+FUNCTION_MAPPER_NAME+" = null;");
        out.println("");
        currentFormatLine += 2;
      }
      for ( int i=0; i < parsedPage.getValidatePageTagSize(); i++ )
      {
        JspBaseTag tag = (JspBaseTag)parsedPage.getValidatePageTag( i );
        Hashtable tagExtensions = tag.getTagExtensions();
        if ( tagExtensions != null )
          currentFormatLine = writeFunctionMapperDecl( tagExtensions, out, currentFormatLine, tag.getFunctionMapperName() );
        currentFormatLine = writeFunctionMapper( tag.getParsedBody(), out, currentFormatLine, isXml, false );
     }
   }
    
   return currentFormatLine;
  }

  public static int writeFunctionMapperDecl( Hashtable tagExtensions, PrintStream out,
                                             int currentFormatLine, String name )
  {
    out.println("    private FunctionMapperImpl "+name+" = new FunctionMapperImpl(");
    out.println("        new JspFunctionMapperParam[] {");
    currentFormatLine += 2;
    
    boolean firstFunction = true;
    Enumeration keys = tagExtensions.keys();
    while ( keys.hasMoreElements() )
    {
      String prefix = (String) keys.nextElement();
      JspTagLibraryInfo tagLibInfo = (JspTagLibraryInfo) tagExtensions.get( prefix );
      FunctionInfo[] functions = tagLibInfo.getFunctions();
      for (int i=0; i<functions.length; i++)
      {
        if ( firstFunction )
          firstFunction = false;
        else
        {
          out.println("                                         ,");
          currentFormatLine++;
        }
        JspFunction func = (JspFunction)functions[i];
        out.println("            new JspFunctionMapperParam( \""+prefix+"\",");
        out.println("                                        \""+func.getName()+"\",");
        out.println("                                         "+func.getFunctionClass()+".class,");
        out.println("                                        \""+func.getMethodName()+"\",");
        out.println("                                         new Class[] {");
        currentFormatLine += 5;
        
        Vector params = func.getMethodParameters();
        for (int j=0; j < params.size(); j++)
        {
          if ( j+1 < params.size() )
            out.println("                                             "+params.elementAt(j)+".class,");
          else
            out.println("                                             "+params.elementAt(j)+".class");
          currentFormatLine++;
        }
        
        out.println("                                         })");
        currentFormatLine++;
      }
    }
    
    out.println("        });");
    out.println("");
    currentFormatLine += 2;
    
    return currentFormatLine;
  }
    
  private static String getContentType( JspParsedPage parsedPage, boolean isXml )
  {
    // See if page sets contentType ( i.e. with directive tag)
    if ( parsedPage.getContentType() != null )
    {
      return parsedPage.getContentType();
    }
    // XML syntax pages default to UTF-8
    else if( isXml )
    {
      return "text/xml; charset=UTF-8";
    }
    else {
      // See if jsp page encoding was specified
      if ( parsedPage.getJspPageEncoding() != null )
        return "text/html; charset=" + parsedPage.getJspPageEncoding();
      // Else see if directive page sets pageEncoding
      else if( parsedPage.getPageEncoding() != null )
        return "text/html; charset=" + parsedPage.getPageEncoding();
      else
        return "text/html; charset=iso-8859-1";
    }
  }
  
  /**
   * Formats the _jspService(HttpServletRequest req, HttpServletResponse res)
   * method
   * @param filename
   * Name of the *.jsp file
   * @param parsedPage
   * @param out
   * Generated page
   * @param isXml
   * True if the page uses XML syntax
   * @param currentFormatLine
   * Current line number in the generated page
   * @param jfilename
   * Name of the *.java file
   * @return the next line number in the generated page
   */
  private int writeMethod( String filename, JspParsedPage parsedPage,
          PrintStream out, boolean isXml, int currentFormatLine, String jfilename )
  {
    int buffSize;

    if ((bufferSizeKb > -1) && // buffer size from the init parameter
        (!parsedPage.getBufferSet())) // none set explicitly in page
        buffSize = bufferSizeKb;
    else
        buffSize = parsedPage.getBuffer();
        
    
    out.println("    public void _jspService( HttpServletRequest request, HttpServletResponse response ) throws ServletException, java.io.IOException");
    out.println("    { ");
    out.println("        response.setContentType( \""+getContentType( parsedPage, isXml )+"\" );");
    out.print(ServletExec.NL);
    out.println("        JspFactory          na_jsp_factory = JspFactory.getDefaultFactory();");
    out.println("        PageContext         pageContext    = na_jsp_factory.getPageContext( this, request, response, \""+parsedPage.getErrorPage()+"\", "+parsedPage.getSession()+", "+
		        	buffSize+
                     ", "+parsedPage.getAutoFlush()+" );");
    out.println("        ServletConfig       config         = pageContext.getServletConfig();");
    out.println("        ServletContext      application    = pageContext.getServletContext();");
    out.println("        Object              page           = this;");
    out.println("        JspWriter           out            = pageContext.getOut();");
    if ( parsedPage.getSession() )
    {
      out.println("        HttpSession         session        = pageContext.getSession();");
      currentFormatLine++;
    }
    if ( parsedPage.getIsErrorPage() )
    {
      out.println("        Throwable           exception      = (Throwable)request.getAttribute( \"javax.servlet.error.exception\" );");
      out.println("        if (exception == null)");
      out.println("          exception = (Throwable)request.getAttribute( \"javax.servlet.jsp.jspException\" );");
      currentFormatLine += 3;
    }
    out.print(ServletExec.NL);
    out.println("        try {");
    out.print(ServletExec.NL);
    currentFormatLine += 13;

    // use the numbered variable names when the page has allocated them
    String elContextName = EL_CONTEXT_NAME;
    String functionMapperName = FUNCTION_MAPPER_NAME;
    Integer varNameNum = parsedPage.getVariableNameNum(FUNCTION_MAPPER_NAME);
    if ( (varNameNum != null) && (varNameNum.intValue() > 0) )
    {
      functionMapperName += varNameNum.toString();
      elContextName += varNameNum.toString();
    }
    out.println( "        javax.el.ExpressionFactory elExpressionFactory = na_jsp_factory.getJspApplicationContext(application).getExpressionFactory();" );
    out.println( "        javax.el.ELContext         "+elContextName+"           = new com.seldabex.servletexec.el.ELContextWrapper(pageContext.getELContext(), "+functionMapperName+");" );
    out.print(ServletExec.NL);
    currentFormatLine += 3;

    if ( isXml )
    {
      // default to UTF-8 when the content type has no charset
      String charset = Response.getCharSetFromContentType( parsedPage.getContentType() );
      String encoding;
      if ( charset == null )
        encoding = "UTF-8";
      else
        encoding = Response.convertCharSetToCharEncoding( charset );
          
      String omitXmlDeclaration = parsedPage.getOmitXmlDeclaration();
      if ( omitXmlDeclaration != null )
      {
        if ( omitXmlDeclaration.equals("no") ||
             omitXmlDeclaration.equals("false") )
        {
          out.println("            out.println( \"<?xml version=\\\"1.0\\\" encoding=\\\""+ encoding + "\\\" ?>\" );");
          currentFormatLine++;
        }
      }
      else if ( !parsedPage.getHasRootElement() )
      {
        out.println("            out.println( \"<?xml version=\\\"1.0\\\" encoding=\\\""+ encoding + "\\\" ?>\" );");
        currentFormatLine++;
      }
          
      String doctypeSystem = parsedPage.getDoctypeSystem();
      String doctypeRoot   = parsedPage.getDoctypeRoot();
      String doctypePublic = parsedPage.getDoctypePublic();
    
      if ( doctypeSystem != null )
      {
        if ( doctypePublic != null )
        {
          out.println("            out.println( \"<!DOCTYPE "+doctypeRoot+" PUBLIC \\\""+doctypePublic+"\\\" "+
                      "\\\""+doctypeSystem+"\\\">\" );");
        }
        else
        {
          out.println("            out.println( \"<!DOCTYPE "+doctypeRoot+" SYSTEM \\\""+doctypeSystem+"\\\">\" );");
        }
        currentFormatLine++;
      }
    }

    JspFormatInfo formatInfo = new JspFormatInfo( info, out,
                                                  "        ", parsedPage,
                                                  this, false, currentFormatLine );
    formatInfo.jfilename = jfilename;
    
    for ( int i=0; i<parsedPage.getServiceTagSize(); i++ )
    {
      JspBaseTag tag = (JspBaseTag)parsedPage.getServiceTag( i );
      tag.setFormatBeginLine( formatInfo.currentFormatLine );
      tag.format( formatInfo );
      tag.setFormatNumLines( formatInfo.currentFormatLine );
    }
    currentFormatLine = formatInfo.currentFormatLine;
    
    out.print(ServletExec.NL);
    out.println("        } catch ( Throwable t ) {");
    out.println("            pageContext.handlePageException( t );");
    out.println("        } finally {");
    out.println("            out.flush();");
    out.println("            na_jsp_factory.releasePageContext( pageContext );");
    out.println("        }");
    out.print(ServletExec.NL);
    out.println("    }");
    
    currentFormatLine += 9;
    
    return currentFormatLine;
  }

  public static boolean isXmlPage( byte[] filebytes, String uriOrFilename, String isXmlString, boolean servletAPI23orEarlier )
  {
    return isXmlPage( filebytes, null, uriOrFilename, isXmlString, servletAPI23orEarlier );
  }

  public static boolean isXmlPage( byte[] filebytes, String initialEncoding, String uriOrFilename, String isXmlString, boolean servletAPI23orEarlier )
  {
    // Check to see if isXml has been declared in page
    if ( isXmlString != null )
    {
      if ( isXmlString.equalsIgnoreCase("true") )
        return true;
      else
        return false;
    }
    if ( !servletAPI23orEarlier )
    {
      // Check for .jspx file extension
      int pos = uriOrFilename.lastIndexOf('.');
      if ( pos != -1 )
      {
        String ext = uriOrFilename.substring(pos);
        if( ext.equals(".jspx") )
          return true;
      }
    }
    String file;
    if( initialEncoding == null )
      initialEncoding = getInitialEncoding(filebytes);
    try
    {
      file = new String(filebytes, initialEncoding);
    }
    catch (UnsupportedEncodingException e1)
    {
      try
      {
        file = new String(filebytes, "UTF-8");
      }
      catch (UnsupportedEncodingException e2)
      {
        file = new String(filebytes);
      }
    }

    // An XML syntax page starts with <jsp:root after any
    // XML declaration, DOCTYPE or comments
    int firstElementPos = 0;
    while( (firstElementPos = file.indexOf('<',firstElementPos)) != -1 )
    {
      if( firstElementPos+"<jsp:root ".length() >= file.length() )
      {
        firstElementPos = -1;
        break;
      }
      if( file.charAt(firstElementPos+1) != '?' &&
          file.charAt(firstElementPos+1) != '!' )
        break;
      if( file.charAt(firstElementPos+1) == '?' )
      {
        firstElementPos = file.indexOf( "?>", firstElementPos );
        if( firstElementPos == -1 )
          break;
        firstElementPos++;
      }
      if( file.charAt(firstElementPos+1) == '!' &&
          file.charAt(firstElementPos+2) == '-' &&
          file.charAt(firstElementPos+3) == '-' )
      {
        firstElementPos = file.indexOf( "-->", firstElementPos+4 );
        if( firstElementPos == -1 )
          break;
        firstElementPos += 2;
      }
      firstElementPos++;
    }
    
    if ( firstElementPos != -1 &&
         file.regionMatches( false, firstElementPos,
                             "<jsp:root ", 0, "<jsp:root ".length() ) )
      return true;
    else
      return false;    
  }
  
  private static String getInitialEncoding(byte[] b)
  {
    if (b.length >= 4)
    {
      if( // big-endian UC4
          (b[0] == 0 && b[1] == 0 && b[2] == -2 && b[3] == -1) ||
          // little-endian UC4
          (b[0] == -1 && b[1] == -2 && b[2] == 0 && b[3] == 0) ||
          // unusual UC4 byte order (MSB-first)
          (b[0] == 0 && b[1] == 0 && b[2] == -1 && b[3] == -2) ||
          // unusual UC4 byte order (LSB-first)
          (b[0] == -2 && b[1] == -1 && b[2] == 0 && b[3] == 0) )
      {
        return "ISO-10646-UCS-4";
      }
      else if( // UTF-16 with BOM
               (b[0] == -1 && b[1] == -2) ||
               (b[0] == -2 && b[1] == -1) )
      {
        return "UTF-16";
      }
      else if( // UTF-8 with BOM
               (b[0] == -17 && b[1] == -69 && b[2] == -65) )
      {
        return "UTF-8";
      }
      else if( // UCS-4 without BOM, any byte order
               (b[0] == 0 && b[1] == 0 && b[2] == 0 && b[3] == 60) ||
               (b[0] == 60 && b[1] == 0 && b[2] == 0 && b[3] == 0) ||
               (b[0] == 0 && b[1] == 0 && b[2] == 60 && b[3] == 0) ||
               (b[0] == 0 && b[1] == 60 && b[2] == 0 && b[3] == 0) )
      {
        return "ISO-10646-UCS-4";
      }
      else if( // UTF-16 big-endian without BOM, starting with "<?"
               (b[0] == 0 && b[1] == 60 && b[2] == 0 && b[3] == 63) )
      {
        return "UTF-16BE";
      }
      else if( // UTF-16 little-endian without BOM, starting with "<?"
               (b[0] == 60 && b[1] == 0 && b[2] == 63 && b[3] == 0) )
      {
        return "UTF-16LE";
      }
      else if( // ASCII-compatible encoding starting with "<?xm"
               (b[0] == 60 && b[1] == 63 && b[2] == 120 && b[3] == 109) )
      {
        return "ISO-8859-1";
      }
      else if( // EBCDIC (in some flavor)
               (b[0] == 76 && b[1] == 111 && b[2] == (byte)0xA7 && b[3] == (byte)0x94) )
      {
        return "CP037";
      }
    }

    return "UTF-8";
  }
  
  /**
   * Parses the jsp page and creates the *.java file by formatting
   * the jsp page into a java class
   * @param pkgJavaPath
   * Java package derived from the filename of the jsp page
   * @param filename
   * Name of the *.jsp file
   * @param servletname
   * Name of the generated class
   * @param jfilename
   * Name of the *.java file
   * @param filebytes
   * The jsp page
   * @param url
   * Request URL of the jsp page
   * @return boolean
   * True if success.
   */
  private boolean createFile( HttpServletRequest req,
                              String pkgJavaPath,
                              String filename,
                              String servletname,
                              String jfilename,
                              byte[] filebytes,
                              String url )
    throws JspTagException
  {
    JspParsedPage parsedPage = new JspParsedPage(info.getServletAPI23orEarlier());

    String initialEncoding = getInitialEncoding(filebytes);
    initialEncoding = Response.convertCharSetToCharEncoding(initialEncoding);
    parsedPage.setEncoding(initialEncoding);
    
    // apply settings from the matching jsp-property-group
    JspPropertyGroup jspPropGrp = info.getJspPropertyGroup(url);
    if ( jspPropGrp != null)
    {
      parsedPage.setElIgnored( jspPropGrp.getElIgnored() );
      parsedPage.setScriptingInvalid( jspPropGrp.getScriptingInvalid() );
      parsedPage.setDeferredSyntaxAllowedAsStringLiteral(
                                    jspPropGrp.getDeferredSyntaxAllowedAsLiteral());
      parsedPage.setTrimDirectiveWhitespaces( jspPropGrp.getTrimDirectiveWhitespaces() );
      parsedPage.setJspPageEncoding( jspPropGrp.getPageEncoding() );
      parsedPage.setIsXmlString( jspPropGrp.getIsXmlString() );
      if ( jspPropGrp.getPageEncoding() != null )
      {
        parsedPage.setEncoding(Response.convertCharSetToCharEncoding(jspPropGrp.getPageEncoding()));
        parsedPage.setEncodingChanged(true);
      }
    }
      
    parsedPage.setAbsolutePath(filename);
      
    boolean isXml = isXmlPage(filebytes, parsedPage.getEncoding(), filename,
      parsedPage.getIsXmlString(), info.getServletAPI23orEarlier());

    Vector preludes = info.getPreludes(url);
    for ( int i = 0; i < preludes.size(); i++ )
    {
      String preludeURL = (String) preludes.elementAt(i);
      JspDirectiveTag tag = new JspDirectiveTag( preludeURL );
      if ( !tag.processIncludeDirective( info, req, parsedPage, this, false, 0))
        return false;
    }
    
    if ( !isXml )
    {
      if( verbose )
      {
        Object[] args = new Object[] { filename, new Boolean(parsedPage.ignoreEL()), new Boolean(parsedPage.getScriptingInvalid()) };
        System.out.println( MessageFormat.format( StatusMsg.getMessage( "PARSING_FILE" ), args ) );
      }
      if ( !parseFile( req, filebytes, parsedPage, false, filename, 0,
                       url.substring(1) ) )
        return false;
      if( verbose )
      {
        Object[] args = new Object[] { filename, new Boolean(parsedPage.ignoreEL()), new Boolean(parsedPage.getScriptingInvalid()) };
        System.out.println( MessageFormat.format( StatusMsg.getMessage( "PARSED_FILE" ), args ) );
      }
    }
    else
    {
      if( verbose )
      {
        Object[] args = new Object[] { filename, new Boolean(parsedPage.ignoreEL()), new Boolean(parsedPage.getScriptingInvalid()) };
        System.out.println( MessageFormat.format( StatusMsg.getMessage( "PARSING_XML_FILE" ), args ) );
      }
      if ( !parseXmlFile( req, filebytes, parsedPage, false, filename, url.substring(1) ) )
        return false;
        if( verbose )
        {
          Object[] args = new Object[] { filename, new Boolean(parsedPage.ignoreEL()), new Boolean(parsedPage.getScriptingInvalid()) };
          System.out.println( MessageFormat.format( StatusMsg.getMessage( "PARSED_XML_FILE" ), args ) );
        }
            
    }

    Vector codas = info.getCodas(url);
    for ( int i = 0; i < codas.size(); i++ )
    {
      String codaURL = (String) codas.elementAt(i);
      JspDirectiveTag tag = new JspDirectiveTag( codaURL );
      if ( !tag.processIncludeDirective( info, req, parsedPage, this, false, 0))
        return false;
    }
    
    if (parsedPage.getExtend() == null)
    {
      //always need to specify a baseclass
      parsedPage.setExtend( defaultPageClassName );
    }
    
    // validate fields on the page
    if ( parsedPage.getTagValidatorSize() > 0 )
    {
      JspPageData pagedata = new JspPageData( parsedPage, filebytes.length, isXml );
      for ( int i = 0; i < parsedPage.getTagValidatorSize(); i++ )
      {
        if( !parsedPage.getTagValidator( i ).validate( pagedata ) )
          return false;
        pagedata.reset();
      }
    }
    validateTagsRecursive(parsedPage);

    if( !formatFile( pkgJavaPath, filename, servletname, jfilename, parsedPage, isXml ) )
      return false;
    if ( generateSMAP && !formatSMAPFile( servletname, jfilename, parsedPage ) )
      return false;
    
    return true;
  }

  /**
   * Validate the service tags of the page and their bodies recursively
   * @param parsedPage
   * Caller's page
   * @throws JspTagException
   * If a tag fails validation
   */
  public static void validateTagsRecursive
    (JspParsedPage parsedPage) throws JspTagException
  {
    if ( parsedPage == null)
      return;
      
    int i = 0;

    // For each element on page
    while ( i < parsedPage.getServiceTagSize() )
    {
      // Get the current tag to be validated
      JspBaseTag customTag = (JspBaseTag) parsedPage.getServiceTag( i );
      // Validate tag
      String[] result = customTag.validate();
      if (result == null)
      {
        // Get inner body for tag
        JspParsedPage subBody = customTag.getParsedBody();
        // Call validateTags recursively
        validateTagsRecursive(subBody);
      }
      else
      {
        StringBuffer buf = new StringBuffer();
        for (int j = 0; j < result.length; j++)
        {
          buf.append(result[j]);
          buf.append('\n');
        }
        throw new JspTagException(buf.toString());
      }
      i++;
    }
  }

  /**
   * Responsible for formatting *.jsp file into a valid java class
   * @param pkgJavaPath
   * Java package derived from the filename of the jsp page
   * @param filename
   * Name of the *.jsp file
   * @param servletname
   * Name of the generated class
   * @param jfilename
   * Name of the *.java file
   * @param parsedPage
   * Parsed JSP page information
   * @param isXml
   * True if the page uses XML syntax
   * @return boolean
   * True if success.
   */
  private boolean formatFile( String pkgJavaPath,
                              String filename,
                              String servletname,
                              String jfilename,
                              JspParsedPage parsedPage,
                              boolean isXml )
  {
    File f;
    FileOutputStream outStream;

    try
    {
      f = new File( jfilename );
      outStream = new FileOutputStream( f );

      PrintStream out = new PrintStream( outStream );
      
      // Write out imports
      int currentFormatLine = writePackages( pkgJavaPath, parsedPage, out );

      // Write out class definition
      if( parsedPage.getIsThreadSafe() )
      {
        if( parsedPage.getDependencies().size() > 0 )
        {
          out.println("public final class "+servletname+" extends "+
            parsedPage.getExtend()+" implements JspFileDependencies" );
        }
        else
        {
          out.println("public final class "+servletname+" extends "+
            parsedPage.getExtend());
        }
      }
      else
      {
        if( parsedPage.getDependencies().size() > 0 )
        {
          out.println("public final class "+servletname+" extends "+
            parsedPage.getExtend()+
            " implements SingleThreadModel, JspFileDependencies" );
        }
        else
        {
          out.println("public final class "+servletname+" extends "+
            parsedPage.getExtend()+
            " implements SingleThreadModel" );
        }
      }
      out.println("{\t");
      currentFormatLine += 2;

      currentFormatLine = writeDependencies( parsedPage, out, currentFormatLine );

      currentFormatLine = writeFunctionMapper( parsedPage, out, currentFormatLine, isXml );
      
      JspFormatInfo formatInfo = new JspFormatInfo( info, out,
                                                    "    ", parsedPage,
                                                    this, false, currentFormatLine );
      // Write out declarations
      for ( int i = 0; i < parsedPage.getClassTagSize(); i++ )
      {
        JspBaseTag tag = (JspBaseTag)parsedPage.getClassTag( i );
        tag.setFormatBeginLine( formatInfo.currentFormatLine );
        tag.format( formatInfo );
        tag.setFormatNumLines( formatInfo.currentFormatLine );
      }
      currentFormatLine = formatInfo.currentFormatLine;

      // Write out method
      currentFormatLine = writeMethod( filename, parsedPage, out, isXml, currentFormatLine, jfilename );

      // Write out fragment classes
      currentFormatLine = writeFragments( parsedPage, out, currentFormatLine );

      if( parsedPage.getInfo() != null )
      {
        out.print(ServletExec.NL);
        out.println("    public String getServletInfo()");
        out.println("    { ");
        out.println("        return \""+parsedPage.getInfo()+"\";");
        out.println("    } ");
      }
    
      out.println("}");

      out.close();
      outStream.close();

      return true;
    }
    catch ( FileNotFoundException e )
    {
      ServletExec.logException(e);
      return false;
    }
    catch ( IOException e )
    {
      ServletExec.logException(e);
      return false;
    }
  }

  private boolean formatSMAPFile( String servletname,
                                  String jfilename,
                                  JspParsedPage parsedPage )
  {
    File f;
    FileOutputStream outStream;

    try
    {
      f = new File( jfilename + ".smap" );
      outStream = new FileOutputStream( f );

      PrintStream out = new PrintStream( outStream );

      JspSMAPFormatInfo smapFormatInfo = new JspSMAPFormatInfo();
      
      for ( int i = 0; i < parsedPage.getClassTagSize(); i++ )
      {
        JspBaseTag tag = (JspBaseTag)parsedPage.getClassTag( i );
        tag.formatSMAP( smapFormatInfo );
      }
    
      for ( int i = 0; i < parsedPage.getServiceTagSize(); i++ )
      {
        JspBaseTag tag = (JspBaseTag)parsedPage.getServiceTag( i );
        tag.formatSMAP( smapFormatInfo );
      }

      for ( int i=0; i < parsedPage.getFragmentsSize(); i++ )
      {
        JspFormatInfo formatInfo = (JspFormatInfo)parsedPage.getFragment( i );
        for ( int x = 0; x < formatInfo.parsedPage.getServiceTagSize(); x++ )
        {
          JspBaseTag tag = (JspBaseTag)formatInfo.parsedPage.getServiceTag(x);
          tag.formatSMAP( smapFormatInfo );
        }
      }
              
      smapFormatInfo.print(out,servletname);
      
      out.close();
      outStream.close();

      return true;
    }
    catch ( FileNotFoundException e )
    {
      ServletExec.logException(e);
      return false;
    }
    catch ( IOException e )
    {
      ServletExec.logException(e);
      return false;
    }
  }

  public static void insertSMAPIntoClassFile(String cfilename, String jfilename)
  {
    File smapFile = new File(jfilename + ".smap");
    if (!smapFile.exists())
      return;

    try
    {
      File oldOrigClass = new File(cfilename + ".orig");
      oldOrigClass.delete();
      
      File origClass = new File(cfilename);
      FileInputStream fis = new FileInputStream(origClass);
      DataInputStream dis = new DataInputStream(fis);
      ClassData cd = new ClassData(dis);
      fis.close();
      dis.close();
      
      byte tag = 1; // CONSTANT_Utf8
      byte[] utf8_bytes = "SourceDebugExtension".getBytes("UTF8");
      cd.addConstantPoolEntry(new ConstantPoolInfo(tag, (short)utf8_bytes.length, utf8_bytes));
      short attribute_name_index = (short)(cd.getConstantPoolCount() - 1);

      byte[] attrInfo = readFile(jfilename + ".smap", null, null);
      if (attrInfo == null)
        return;

      cd.addAttribute(new AttributeInfo(cd, attribute_name_index, attrInfo.length, attrInfo));

      File newClass = new File(cfilename + ".new");
      FileOutputStream fos = new FileOutputStream(newClass);
      DataOutputStream dos = new DataOutputStream(fos);
      cd.toClassFile(dos);
      fos.close();
      dos.close();

      if( !origClass.renameTo(new File(cfilename + ".orig")) )
        throw new IllegalStateException( "Failed to rename "+cfilename+" to "+cfilename+".orig");
      if( !newClass.renameTo(new File(cfilename)) )
        throw new IllegalStateException( "Failed to rename "+cfilename+".new to "+cfilename);
    }
    catch (Throwable t)
    {
      Object[] args =
        { cfilename };
      System.out.println
       ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_INSERT_SMAP" ), args ) );
      ServletExec.logException( t );
    }
  }
  
  /**
   * Compiles the *.java file; the class file is written under workingDir
   * @param req
   * HttpServletRequest from the web server, or null
   * @param res
   * HttpServletResponse for the web server, or null
   * @param jfilename
   * Name of the *.java file
   * @return boolean
   * True if success.
   */
  public boolean compileFile( HttpServletRequest req,
                              HttpServletResponse res,
                              String jfilename )
    throws IOException
  {
    if ( verbose )
    {
      Object[] args = { jfilename };
      System.out.println
        ( MessageFormat.format( StatusMsg.getMessage( "COMPILING_FILE" ), args ) );
    }

    File f = new File( jfilename );
    if( !f.exists() )
    {
      Object[] args = { jfilename };
      System.out.println
        ( MessageFormat.format( ErrorMsg.getMessage( "ERR_FILE_NOT_FOUND" ), args ) );
      return false;
    }

    if ( compiler != null )    
      return compileFileWithExternalCompiler( req, res, jfilename );
    else
      return compileFileWithJavac14( req, res, jfilename, compileOptions,
                                     workingDir, verbose, info, errorPage );
  }

  private static synchronized boolean compileFileWithJavac14( HttpServletRequest req,
                                                              HttpServletResponse res,
                                                              String jfilename,
                                                              Vector compileOptions,
                                                              String workingDir,
                                                              boolean verbose,
                                                              ApplicationInfo info,
                                                              String errorPage )
    throws IOException
  {

    String[] javacArgs;
    if ( compileOptions.size() <= 0 )
    {
      javacArgs = new String[3];
      javacArgs[0] = "-d";
      javacArgs[1] = workingDir;
      javacArgs[2] = jfilename;
    }
    else
    {
      int num = compileOptions.size();
      javacArgs = new String[num+3];
      for ( int i = 0; i < num; i++ )
        javacArgs[i] = (String) compileOptions.elementAt(i);
      // classes are written under workingDir
      javacArgs[num] = "-d";
      javacArgs[num+1] = workingDir;
            
      javacArgs[num+2] = jfilename;
    }

    ByteArrayOutputStream javacOut = null;
    Class javacClass = null;
    try
    {
      javacClass = Class.forName( "com.sun.tools.javac.Main" );
    }
    catch (ClassNotFoundException e)
    {
      ServletExec.logException( e );
      if ( res != null )
      {
        res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        res.setContentType("text/html; charset=" + AdminMsg.getMessage( "CHARSET" ));
        res.getWriter().println( ErrorPageMsg.getMessage( "JAVAC_14_NOT_FOUND" ));
      }
      return false;
    }
    if ( verbose )
    {
      System.out.println(StatusMsg.getMessage( "COMPILER_OPTIONS" ) );
      for ( int i = 0; i < javacArgs.length; i++ )
        System.out.print( javacArgs[i] + " " );
      System.out.println("");
    }
    
    Integer result = new Integer(-1);
    try {
      SESystemOutputStream.startBuffer();
      Method m = javacClass.getMethod( "compile", new Class[] { javacArgs.getClass() } );
      result = (Integer) m.invoke( null, new Object[] { javacArgs } );
    }
    catch ( Throwable t )
    {
      ServletExec.logException( t );
    }
    finally
    {
      javacOut = SESystemOutputStream.stopBuffer();
    }
    // if javac failed to compile the file
    if ( result.intValue() != 0 )
    {
      if( res != null )
        res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

      if( req != null )
      {
        req.setAttribute("javax.servlet.error.status_code",
        						 new Integer(501));
        req.setAttribute("javax.servlet.error.message",
        						 "Internal Server Error - failed to compile JSP page: "+jfilename);
        req.setAttribute("javax.servlet.error.request_uri", req.getServletPath());
      }
      if ( req != null && res != null && !info.ReturnErrorPage(errorPage, req, res) )
      {
        res.setContentType("text/html; charset=" + AdminMsg.getMessage( "CHARSET" ));
        PrintWriter out = res.getWriter();
        out.println("<html><head><title>"+ErrorPageMsg.getMessage("COMPILE_FAILED")+"</title></head>");
        out.println("<body><h1>"+ErrorPageMsg.getMessage("COMPILE_FAILED")+"</h1><pre>");
        
        // Check to see if javac wrote anything to the stream
        if(javacOut.size() > 0)
          out.println(javacOut.toString());
        else
          out.println(ErrorPageMsg.getMessage("CHECK_LOG_FILES"));
        out.println("</pre></body></html>");
      }
      return false;
    }
    return true;
  }
    
  private boolean compileFileWithExternalCompiler( HttpServletRequest req,
                                                   HttpServletResponse res,
                                                   String jfilename )
    throws IOException
  {
    int num = compileOptions.size();
    String[] cmdarray = new String[num+4];
    cmdarray[0] = compiler;
    cmdarray[1] = "-d";
    // Only on Windows are paths wrapped in quotes; elsewhere exec passes them on literally.
    String q = ServletExec.OS.startsWith("Windows") ? "\"" : "";
    cmdarray[2] = q + workingDir.substring( 0, workingDir.length()-1 ) + q;
    for ( int i = 0; i < num; i++ )
    {
      String option = (String) compileOptions.elementAt(i);
      if ( option.indexOf(' ') == -1 )
        cmdarray[i+3] = option;
      else
        cmdarray[i+3] = q + option + q;
    }
    cmdarray[num+3] = q + jfilename + q;
    
    if ( verbose )
    {
      System.out.println(StatusMsg.getMessage( "COMPILER_OPTIONS" ) );
      for ( int i = 0; i < cmdarray.length; i++ )
        System.out.print( cmdarray[i] + " " );
      System.out.println("");
    }
    
    return compileFileOOP(req, res, cmdarray);
  }
  
  private boolean compileFileOOP( HttpServletRequest req,
                                  HttpServletResponse res,
			    String[] cmdarray )
    throws IOException
  {
    Process p;
    p = Runtime.getRuntime().exec(cmdarray);
    return compileFileOOPResults(req, res, p);
  }
  
  private boolean compileFileOOP( HttpServletRequest req,
                                  HttpServletResponse res,
                                  String cmdarray )
    throws IOException
  {
    Process p;
    p = Runtime.getRuntime().exec(cmdarray);
    return compileFileOOPResults(req, res, p);
  }

  private boolean compileFileOOPResults( HttpServletRequest req,
                                         HttpServletResponse res,
                                         Process p)
    throws IOException
  {
    //get error stream and standard output stream
    BufferedInputStream err = new BufferedInputStream(p.getErrorStream());
    ByteArrayOutputStream errorOut = new ByteArrayOutputStream();
    BufferedInputStream standard = new BufferedInputStream(p.getInputStream());
    ByteArrayOutputStream standardOut = new ByteArrayOutputStream();

    boolean processDone = false;
    boolean errDone = false;
    boolean standardDone = false;
    int status = 0;

    byte[] b = new byte[4096];
    // keep reading until the process has ended and both streams are drained
    while(!processDone || !errDone || !standardDone)
    {
      if(!errDone)
      {
        if(err.available() > 0)
        {
          int len = err.read(b);
          if(len == -1)
          { //we are done with the error output
            errDone = true;
          }
          else
          {
            errorOut.write(b, 0, len);
          }
        }
        else 
        {
          if(processDone)
          { //we are done if theres currently
             // no more error output and theres no more input to be read
             errDone = true;
          }
        }
      }

      if(!standardDone)
      {
        if(standard.available() > 0)
        {
          int len = standard.read(b);
          if(len == -1)
          {
            standardDone = true;
          }
          else
          {
            standardOut.write(b, 0, len);
          }
        }
        else
        {
          if(processDone)
          {
            // no more standard output and there are no errors
            standardDone = true;
          }
        }
      }

      // Checks to see if the process has ended
      if (!processDone)
      {
        try
        {
          status = p.exitValue();
          processDone = true;
        }
        catch(IllegalThreadStateException e)
        {
          // still running
        }
      }
      try
      {
        //wait a second to give the subprocess some CPU to do something
        Thread.sleep(1000);
      }
      catch(InterruptedException ie)
      {}
    }

    if( status != 0 )
    {
      if ( res != null )
        res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

      if( req != null )
      {
        req.setAttribute("javax.servlet.error.status_code",
                     new Integer(501));
        req.setAttribute("javax.servlet.error.message",
                      "Internal Server Error - failed to compile JSP page");
        req.setAttribute("javax.servlet.error.request_uri", req.getServletPath());
      }
     
      if ( req != null && res != null && !info.ReturnErrorPage(errorPage, req, res) )
      {
        res.setContentType("text/html; charset=" + AdminMsg.getMessage( "CHARSET" ));
        PrintWriter out = res.getWriter();
        out.println("<html><head><title>"+ErrorPageMsg.getMessage("COMPILE_FAILED")+"</title></head>");
        out.println("<body><h1>"+ErrorPageMsg.getMessage("COMPILE_FAILED")+"</h1>");
        if ( standardOut.size() > 0 )
          out.println("<pre>" + standardOut.toString() + "</pre><br>");
        if ( errorOut.size() > 0 )
          out.println("<pre>" + errorOut.toString() + "</pre>");
        if ( standardOut.size() == 0 && errorOut.size() == 0 )
          out.println("<p>"+ErrorPageMsg.getMessage("READ_FAILED"));
        out.println("</body></html>");
      }
      
      // log the compiler output
      if (standardOut.size() > 0)
        System.out.println(standardOut.toString());
      if (errorOut.size() > 0)
        System.out.println(errorOut.toString());
      if (standardOut.size() == 0 && errorOut.size() == 0)
        System.out.println(ErrorMsg.getMessage("ERR_JSP_COMPILER_MSGS"));
        
       return false;
    }

    // log the compiler output
    if (standardOut.size() > 0)
      System.out.println(standardOut.toString());
    if (errorOut.size() > 0)
      System.out.println(errorOut.toString());
      
    return true;
  }

  /**
   * Loads *.class file and returns the class instantiated
   * @param cfilename
   * Name of the java Class file
   * @return HttpJspPage
   * Servlet of the JSP page
   */
  private HttpJspPage loadFile( String cfilename,
                                String servletName,
                                JSServletConfig servletConfig )
  {
    // check for the existance of the class file
    File f = new File( cfilename );
    if( !f.exists() )
    {
      Object[] args = { cfilename };
      System.out.println
        ( MessageFormat.format( ErrorMsg.getMessage( "ERR_FILE_NOT_FOUND" ), args ) );
      return null;
    }
    
    try
    {
      // loads *.class file and return the class instantiated
      JspClassLoader jsploader = new JspClassLoader( info, workingDir );
      Class c = jsploader.loadClass( cfilename, true );
      HttpJspPage servlet = (HttpJspPage) c.newInstance();
     
      if(servletName == null)
      {
        servlet.init( new JSServletConfig(info.getContext(),cfilename) );
        return servlet;
      }
     
      ApplServletContext.setServletName( servlet, servletName );
      servlet.init(servletConfig);
      return servlet;
    }
    catch ( InstantiationException e )
    {
      ServletExec.logException(e);
    }
    catch ( IllegalAccessException e )
    {
      ServletExec.logException(e);
    }
    catch ( ClassNotFoundException e )
    {
      ServletExec.logException(e);
    }
    catch ( ServletException e )
    {
      ServletExec.logException(e);
    }

    return null;
  }

  /**
   * Reads the contents of filename
   * @param filename
   * Name of the file
   * @return byte[]
   * Array of bytes of the file, or null if it cannot be read
   */
  public static byte[] readFile( String filename, String host, String url )
  {
    byte[] fileBytes = null;

    // check if file exist
    AbstractFile f = ServletExec.filesystem.getFileByURI(filename,host,url);
    if( f.exists() )
    {
      // make sure we have permission to read the file
      if( f.canRead() )
        // convert the file into a byte array
        fileBytes = FileHelper.convertToByteArray( (File) f );
      else
      {
        Object[] args =
          { "JspServlet", filename };
        System.out.println
          ( MessageFormat.format( ErrorMsg.getMessage( "ERR_READ_FAILED" ), args ) );
      }
    }
    else
    {
      Object[] args =
        { filename };
      System.out.println
        ( MessageFormat.format( ErrorMsg.getMessage( "ERR_FILE_NOT_FOUND" ), args ) );
    }
    return fileBytes;
  }

  /**
   * Reads the contents of an entry in a jar file
   */
  public static byte[] readFileInJar( String jarPath, String path )
  {
    try
    {
      File f = new File(jarPath);
      ZipFile zf = new ZipFile( f );

      ZipEntry zentry;
      if( path.charAt(0) == '/' )
        zentry = zf.getEntry( path.substring(1) );
      else
        zentry = zf.getEntry( path );

      if( zentry != null )
      {
        byte[] cdata = new byte[(int)zentry.getSize()];
        InputStream zis = zf.getInputStream(zentry);
        int len = 0;
        int bytesRead = 0;
        do {
          bytesRead = zis.read(cdata, len, cdata.length-len);
          if (bytesRead != -1)
            len += bytesRead;
        } while ((bytesRead != -1) && (len != cdata.length));
        if( len == cdata.length )
        {
          zf.close();
          return cdata;
        }
        else {
          Object[] args = {path, jarPath};
          System.out.println
            ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_READ_FAILED_IN_JAR" ), args ) );
        }
      }
      else {
        Object[] args = {path, jarPath};
        System.out.println
          ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_FILE_NOT_FOUND_IN_JAR" ), args ) );
      }
      zf.close();
    }
    catch (FileNotFoundException e)
    {
      ServletExec.logException( e );
    }
    catch (IOException e)
    {
      ServletExec.logException( e );
    }
    return null;
  }

  /**
   * Uses introspection to set the values of the fields of a bean with
   * parameters of the supplied request.
   * @param bean
   * Supplied bean object
   * @param request
   * HttpServletRequest
   * @param encoding
   * Client requested encoding
   */
  public static void setProperties( Object bean, HttpServletRequest request, 
                                    String encoding )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException, InstantiationException,ClassNotFoundException
  {
    BeanInfo info = Introspector.getBeanInfo(bean.getClass());
    if (info == null)
    {
      Object[] args = { bean.getClass().getName() };
      System.out.println
        ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_BEAN_INFO" ), args ) );
      return;
    }
    PropertyDescriptor[] pd = info.getPropertyDescriptors();
    Enumeration paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements())
    {
      String name = (String) paramNames.nextElement();
      String[] allValues = request.getParameterValues( name );
      int num = 0;
      for (int i = 0; i < allValues.length; i++)
        if (allValues[i].length() > 0)
          num++;
      if (num == 0)
        continue;
      String[] values = new String[num];
      num = 0;
      for (int i = 0; i < allValues.length; i++)
      {
        if (allValues[i].length() > 0)
        {
          if (encoding != null && !encoding.endsWith("8859_1"))
          {
            try
            {
              byte[] bytes = allValues[i].getBytes("8859_1");
              values[num] = new String(bytes, encoding);
            }
            catch ( UnsupportedEncodingException e)
            {
              Object[] args = { encoding };
              System.out.println
                ( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ENC_NOT_SUPPORTED" ), args ) );
              values[num] = allValues[i];
            }
          }
          else
            values[num] = allValues[i];
          num++;
        }
      }
      for (int i = 0; i < pd.length; i++)
      {
        if ( pd[i].getName().equals(name) )
        {
          Method method = pd[i].getWriteMethod();
          if ( method != null )
          {
            String propClass = method.getParameterTypes()[0].getName();
            if( propClass.startsWith("[") )
              BeanUtilities.setArrayProperty(bean,method,pd[i],propClass,values);
            else
              BeanUtilities.setSingleProperty(bean,method,pd[i],
                                            propClass,values[0]);
            break;
          }
        }
      }
    }
  }

  /**
   * Uses introspection to set a property in a bean to the value in value.
   * @param bean -- Supplied bean object
   * @param name -- Name of the property
   * @param values -- An array of values for the property
   * @param encoding -- Client requested encoding
   */
  public static void setProperty(Object bean, 
                                 String name,
                                 String[] values,
                                 String encoding)
                          throws InvocationTargetException,
                                 IllegalAccessException,
                                 IntrospectionException, 
                                 InstantiationException,
                                 ClassNotFoundException
  {

      // Count the non-empty values and convert them to the encoding
      int num = 0;
      String[] realValues = null; 
      if (values != null ) {
          for (int i = 0; i < values.length; i++)
              if (values[i].length() > 0)
                  num++;

          if ( num > 0 ) {
              realValues = new String[num];
              num = 0;
              for (int i = 0; i < values.length; i++) {
                  if (values[i].length() > 0) {
                      if ( encoding != null 
                           && !encoding.endsWith("8859_1") ) {
                          try {
                              byte[] bytes = values[i].getBytes("8859_1");
                              realValues[num] = new String( bytes, encoding );
                          }
                          catch( UnsupportedEncodingException e ) {
                              Object[] args = { encoding };
                              System.out.println( 
                                  MessageFormat.format( 
                                      ErrorMsg.getMessage( "ERR_JSP_ENC_NOT_SUPPORTED" ), args ) );
                              realValues[num] = values[i];
                          }
                      }
                      else {
                          realValues[num] = values[i];
                      }
                      num++;
                  }
              }       // for()..
          }
      }

      PropertyDescriptor propDesc =BeanUtilities.getPropertyDescriptor( bean, name );
      Method method = propDesc.getWriteMethod();
      if ( method != null ) {
          if ( realValues != null ) {
              String propClass = method.getParameterTypes()[0].getName();
              if( propClass.startsWith("[") ) {
                  BeanUtilities.setArrayProperty( bean,
                                                  method,
                                                  propDesc,
                                                  propClass,
                                                  realValues );
              }
              else {
                  BeanUtilities.setSingleProperty( bean,
                                                   method,
                                                   propDesc,
                                                   propClass,
                                                   realValues[0] );
              }
          }
      }
      else {
          Object[] args = { bean.getClass().getName(), name };
          throw new IllegalArgumentException(
              MessageFormat.format( 
                  ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
      }
  }

  /**
   * Delegates to BeanUtilities.setProperty.
   */
  public static void setProperty( Object bean, String name, String value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException, InstantiationException, ClassNotFoundException
  {
    BeanUtilities.setProperty( bean, name, value );
  }

  public static void setPropertyRT( Object bean, String name, Object value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { value } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyEL( PageContext pageContext, Object bean, String name, String value, FunctionMapperImpl functionMapper)
    throws InvocationTargetException, IllegalAccessException, IntrospectionException, ELException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
    {
      ServletContext application = pageContext.getServletContext();
      ExpressionFactory elExpressionFactory =
        JspFactory.getDefaultFactory().getJspApplicationContext(application).getExpressionFactory();
      ELContext elContext = new ELContextWrapper( pageContext.getELContext(), functionMapper );
      Class typeClass = BeanUtilities.getPropertyTypeClass(bean, name);
      Object val = elExpressionFactory.createValueExpression(elContext,value,typeClass).getValue(elContext);
      method.invoke( bean,new Object[] { val } );
    }
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyRT( Object bean, String name, int value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { new Integer(value) } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyRT( Object bean, String name, short value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { new Short(value) } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyRT( Object bean, String name, long value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { new Long(value) } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyRT( Object bean, String name, double value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { new Double(value) } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyRT( Object bean, String name, float value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { new Float(value) } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyRT( Object bean, String name, char value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { new Character(value) } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyRT( Object bean, String name, byte value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { new Byte(value) } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  public static void setPropertyRT( Object bean, String name, boolean value )
    throws InvocationTargetException, IllegalAccessException, IntrospectionException
  {
    Method method = BeanUtilities.getWriteMethod( bean, name );
    if( method != null )
      method.invoke( bean,new Object[] { new Boolean(value) } );
    else
    {
	Object[] args =
	  { bean.getClass().getName(), name };
	throw new IllegalArgumentException
	( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
    }
  }

  /**
   * Delegates to BeanUtilities.getProperty.
   */
  public static String getProperty( Object bean, String name )
    throws IllegalAccessException, InvocationTargetException, IntrospectionException
  {
    return (BeanUtilities.getProperty( bean, name ));
  }

  private void writeCachedTimestamps()
  {
    if (   ( (cachedTimestamps != null) && (!cachedTimestamps.isEmpty()) )
        || ( (pageInfo != null) && (!pageInfo.isEmpty()) )
       )
    {
      FileOutputStream fout = null;
      PrintStream out = null;
      try
      {
        fout = new FileOutputStream(workingDir + "jsptimestamps.properties");
        out = new PrintStream(fout);
      }
      catch (IOException e)
      {
        ServletExec.logException( e );
      }
      try
      {
        out.print("servletexec.version=" + ServletExec.VERSION + "\n");
        int i = 1;
        String filename;
        Long lastModified;
        
        /* write cachedTimestamps */
        Enumeration keys = cachedTimestamps.keys();
        if( keys != null )
        {
          while( keys.hasMoreElements() )
          {
            filename = (String)keys.nextElement();
            if( filename == null )
              continue;
            lastModified = (Long) cachedTimestamps.get(filename);
            if(lastModified == null )
              continue;
            out.print("jsp.filename." + (i) + "=" + StringHelper.escapePropertyValue(filename) + "\n");
            out.print("jsp.timestamp." + (i) + "=" + lastModified.longValue() + "\n");
            i++;
          }
        }
        /* write pageInfo */
        keys = pageInfo.keys();
        if( keys != null )
        {
          while( keys.hasMoreElements() )
          {
            filename = (String)keys.nextElement();
            if( filename == null )
              continue;
            JspPageInfo pi = (JspPageInfo) pageInfo.get( filename );
            if( pi == null )
              continue;
            out.print("jsp.filename." + (i) + "=" + StringHelper.escapePropertyValue(filename) + "\n");
            out.print("jsp.timestamp." + (i) + "=" + pi.lastModified + "\n");
            i++;
          }
        }
        /* write tag file info */
        keys = tagFileParser.getPageInfo().keys();
        if( keys != null )
        {
          while( keys.hasMoreElements() )
          {
            filename = (String)keys.nextElement();
            if( filename == null )
              continue;
            JspPageInfo pi = (JspPageInfo) tagFileParser.getPageInfo().get( filename );
            if( pi == null )
              continue;
            out.print("jsp.filename." + (i) + "=" + StringHelper.escapePropertyValue(filename) + "\n");
            out.print("jsp.timestamp." + (i) + "=" + pi.lastModified + "\n");
            i++;
          }
        }
      }
      catch (Throwable t)
      {
      	ServletExec.logException( t );
      }
      finally
      {
        if (out != null)
          try
          {
            out.close();
          }
          catch (Throwable t)
          {
            ServletExec.logException( t );
          }
      }
    }
  }

  public void destroy()
  {
    super.destroy();
    
    Enumeration keys = pageInfo.keys();
    String filename;
    JspPageInfo pi;
    int i = 1;

    while ( ( keys != null ) && ( keys.hasMoreElements() ) )
    {
      filename = (String)keys.nextElement();
      if( filename == null )
        continue;
      pi = (JspPageInfo) pageInfo.get( filename );
      if( pi == null )
        continue;
      if( pi.servlet != null )
      {
        try
        {
          pi.servlet.destroy();
        }
        catch ( Exception e )
        {
          ServletExec.logException( e );
        }
        catch ( Error e )
        {
          ServletExec.logException( e );
        }
      }
    }
    writeCachedTimestamps();
  }
  
  public String getServletInfo()
  {
    Object[] args =
      { JspEngineInfo.getImplementationVersion() };
    return MessageFormat.format( StatusMsg.getMessage( "JSP_SERVLET_INFO" ), args );
  }
  
  public static String getAbsoluteUrlPath( String url, String relativeUrl )
  {
    int pos = url.lastIndexOf('/');
    if ( pos == -1 )
      return null;
    while ( relativeUrl.startsWith("../") )
    {
      if ( pos == 0 )
        return null;
      pos = url.lastIndexOf('/',pos-1);
      if ( pos == -1 )
        return null;
      relativeUrl = relativeUrl.substring(3);
    }
    return url.substring(0,pos+1) + relativeUrl;
  }

  public static String getAbsoluteFilePath(String absoluteFilePath,
                                            String relativeFilePath)
  {
    if (absoluteFilePath == null)
      return null;
    if (relativeFilePath == null)
      return null;

    String normalizedAbsolutePath = absoluteFilePath.replace('\\', '/');
    String normalizedRelativePath = relativeFilePath.replace('\\', '/');

    String convertedRelativePath =
      getAbsoluteUrlPath(normalizedAbsolutePath, normalizedRelativePath);

    return convertedRelativePath.replace('/', ServletExec.FS.charAt(0));
  }
  
}
