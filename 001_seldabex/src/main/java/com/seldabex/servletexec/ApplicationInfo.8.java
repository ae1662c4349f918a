package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ApplicationInfo
{           
    private static WebXmlEntityResolver resolver = new WebXmlEntityResolver();

    /**
     * Set by ReadDD only when the DOCTYPE names the 2.2 or 2.3 web application DTD.
     */
    private boolean servletAPI23orEarlier = false;    

    private String location;

    private String ddPath = null;

    private ApplServletContext context;   

    /**
     * These stay null until the descriptor supplies them, and parseIcon and parseDisplayName use
     * null to detect duplicates.
     */
    public String smallIcon = null;
    public String largeIcon = null;
    public String displayName = null;    

    // maps servlet name (String) to its servlet config
    public Hashtable servletsPrefs = new Hashtable();

    // servlet mappings
    public Vector exactAliases = new Vector();
    public Vector prefixAliases = new Vector();
    public Vector suffixAliases = new Vector();

    // List of security constraints, elements are SecurityConstraint objects
    public Vector securityConstraints = new Vector(0,1);

    // List of security roles, key is role name
    public Hashtable securityRoles = new Hashtable();

    // constraints that will be used by the SAC
    public Vector exactConstraint = new Vector();

    // constraints that will be used by the SAC
    public Vector prefixConstraint = new Vector();

    // constraints that will be used by the SAC
    public Vector suffixConstraint = new Vector();

    /**
     * Returns false on success and true when an IOException occurs. The WAR is rebuilt into
     * "<war>.tmp", and every entry is copied except WEB-INF/web.xml (matched ignoring case), whose
     * bytes come from ddPath. If the archive has no such entry, the new descriptor is not written
     * into it.
     */
    private boolean writeWarFile(String ddPath)
    {
        try 
        {
            File oldWAR = new File(warLocation);
            File newWAR = new File(warLocation + ".tmp");
            JarInputStream jarIn = new JarInputStream(new FileInputStream(oldWAR));
            // JarInputStream reads the manifest itself and does not return it as an entry, so it
            // has to be passed to the output constructor to be kept.
            Manifest manifest = jarIn.getManifest();             
            JarOutputStream jarOut;
            if (manifest == null)
                jarOut = new JarOutputStream(new FileOutputStream(newWAR));                         
            else
                jarOut = new JarOutputStream(new FileOutputStream(newWAR), manifest);
            FileInputStream fileIn = new FileInputStream(ddPath);    
            JarEntry jarEntry;
            while ((jarEntry = jarIn.getNextJarEntry()) != null)
            {
                byte[] b = new byte[4096];
                String entryName = jarEntry.getName();

                // a new entry object is written for each copied entry
                jarOut.putNextEntry(new ZipEntry(entryName));

                if (entryName.equalsIgnoreCase("WEB-INF/web.xml")) {
                    int len;
                    // replace existing web.xml with new one
                    while ((len = fileIn.read(b)) != -1)
                        jarOut.write(b, 0, len);
                } else { // copy existing file
                    // Directories get an entry but no data. Reading jarIn returns only the current
                    // entry's bytes, and read returns -1 at the end of that entry.
                    if (!jarEntry.isDirectory()) {
                        int len;
                        while ((len = jarIn.read(b)) != -1)
                            jarOut.write(b, 0, len);
                    }
                }
                jarOut.closeEntry();
            }             
            fileIn.close();
            jarOut.close();
            jarIn.close();

            // The WAR's current timestamp must be read before it is deleted below. If it equals
            // the recorded one, the previous write was recorded here, and the new timestamp is
            // stored after the rename. Otherwise the recorded timestamp is left as it was.
            boolean oldWarTouchedByCustomer = true;

            long recordedWarTimestamp = -1;
            long oldWarTimestamp = -1;
            try 
            {
                recordedWarTimestamp = getRecordedWarTimestamp();
                oldWarTimestamp = oldWAR.lastModified();
            } 
            catch (Throwable t) {}

            if ((recordedWarTimestamp != -1) && 
                (oldWarTimestamp != -1) && 
                (recordedWarTimestamp == oldWarTimestamp))
            {
                // the timestamp that we recorded and the current timestamp match,
                //  so the recorded war file timestamp is synced below
                //  after writing the updated WAR file.
                oldWarTouchedByCustomer = false;
            }

            oldWAR.delete();
            newWAR.renameTo(oldWAR);
            newWAR = new File(warLocation);

            if (!oldWarTouchedByCustomer)
            {
                // update our recorded war timestamp from the rewritten file
                Long newTimestamp = null;
                try 
                {
                    newTimestamp = new Long(newWAR.lastModified());
                } 
                catch (Throwable t) {}

                if (newTimestamp != null)
                {
                    // store away the new timestamp as we were responsible for changing it right here
                    setTimestamp(newTimestamp);
                    // write out the properties file now with the new timestamp
                    getServerHostInfo().WriteApplicationPrefs();
                }
            }
            return (false);
        }
        catch (IOException e)
        {
            Object[] args = {ddPath}; 
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage("ERR_WRITE_WAR_FAILED"), args));
            e.printStackTrace();
            return (true);
        }
    }       

     /**
      * Returns true only for a text node with non-blank content. A null node returns false without
      * logging. A blank text node or a node of any other type returns false and is logged and
      * added to the parse log.
      */
     public boolean containsOnlyPCData(Node n)
     {
         if (n == null) return false;

         String name = n.getNodeName();
         String nameOfParent = n.getParentNode().getNodeName();
         // #text nodes only
         if ( n.getNodeType() == Node.TEXT_NODE ) {
             if ( n.getNodeValue() != null && !n.getNodeValue().trim().equals("") ) {
                 return true;
             } else {
                 Object[] args = {name, nameOfParent}; 
                 System.out.println(MessageFormat.format(
                         ErrorMsg.getMessage("ERR_INVALID_VALUE"), args));
                 addToXmlParseLog(MessageFormat.format(
                         ErrorMsg.getMessage("ERR_INVALID_VALUE"), args));
             }
         } else {
             // The message arguments are name, value, parent, parent; the parent name fills two
             // positions in ERR_INVALID_CHILD.
             Object[] args = {name, n.getNodeValue(), nameOfParent, nameOfParent};
             System.out.println(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_INVALID_CHILD"), args));
             addToXmlParseLog(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_INVALID_CHILD"), args));
         }

         return false;
     }         

    private void ReadDD() throws IOException
    {        
        ClassLoader prevcl = null;
        boolean gotPrevcl = false;

        try
        {
            File f = new File(ddPath);
            if (!f.exists())
            {
                Object[] args = {ddPath}; 
                throw new IOException(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
            }

            if (!f.canRead())
            {
                Object[] args = {ddPath}; 
                throw new IOException(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_NEED_READ_ACCESS"), args));
            }                  

            /*
             * Parse with ServletExec.sysClassLoader as the context class loader;
             * the previous one is restored in the finally block.
             */
            prevcl = Thread.currentThread().getContextClassLoader();
            // The flag ensures the finally block restores the loader only if it was actually
            // saved. The existence and readability checks above throw before the loader is
            // replaced.
            gotPrevcl = true;
            Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

            DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();

            // override default entity resolver 
            docBuilder.setEntityResolver(resolver);
            Document doc = docBuilder.parse(f);

            // check whether the DD is for servlet 2.3 or 2.2
            DocumentType docType = doc.getDoctype();
            if (docType != null) 
            {
                String publicId = docType.getPublicId();
                // Only a 2.2 or 2.3 DOCTYPE sets this flag. A descriptor without a DOCTYPE, or
                // with any other public id, leaves it false.
                if (publicId != null &&
                    (publicId.equalsIgnoreCase("-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN") ||
                     publicId.equalsIgnoreCase("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN"))) 
                {
                    servletAPI23orEarlier = true;
                }
            }
            Element docElement = doc.getDocumentElement();
            // Merges adjacent text nodes so getFirstChild() returns an element's whole text as one
            // node, which the parse methods pass to containsOnlyPCData.
            docElement.normalize(); // this will normalize the document so we have no text nodes next to each other

            processDD(docElement, ddPath);
            postProcessDD();
            // Set only after processing succeeds, so a failed parse never replaces this field.
            parsedXmlDoc = doc;
        } 
        catch (SAXParseException err)
        {
            // SAXParseException is a subclass of SAXException and must be caught first to report
            // its line number and system id.
            ServletExec.logException(err);
 
            Object[] args = { new Integer(err.getLineNumber()),
                                 err.getSystemId()}; 
            throw new IOException(MessageFormat.format(
                ErrorMsg.getMessage("ERR_PARSING_TLD"), args));
        }
        catch (SAXException e)
        {
            // The wrapped exception, when present, is logged instead of its wrapper.
            Exception x = e.getException ();

            if (x != null)
                ServletExec.logException(x);
            else
                ServletExec.logException(e);

            String xr = null;
            Object[] args = {ddPath}; 
            xr = MessageFormat.format(
                ErrorMsg.getMessage("ERR_PARSING_DD"), args);
            throw new IOException(xr);
        } finally {
            if (gotPrevcl) {
                Thread.currentThread().setContextClassLoader(prevcl);
            }
        }
    }

    /** 
     * builds the internal security constraint lists
     * from the url patterns of all the security constraints
     */ 
    public void postProcessDD()
    {
        initInternalSecurityConstraints();
    }

    /** 
     * goes through all the security constraints and 
     * creates ordered lists of internal constraints for the
     * prefix, suffix and exact url patterns.
     * 
     * Note: Existing security constraints will NOT be modified in any way !!
     */ 
    public void initInternalSecurityConstraints()
    {
        // remove all the previous elements of the vectors
        prefixConstraint.clear();
        suffixConstraint.clear();
        exactConstraint.clear();
        if (securityConstraints == null || securityConstraints.isEmpty())
        {
            return;
        }
        Enumeration constraints = securityConstraints.elements();
        while (constraints.hasMoreElements()){
            SecurityConstraint sC = (SecurityConstraint)constraints.nextElement();
            // first get the prefix urls
            Vector scurlsPrefix = sC.getUrlPatternsPrefix();
            Vector urlPatternPrefixWRC = sC.getUrlPatternsPrefixWRC();
            /**
             * order the urls if they are prefix .. ie /url/* (longest first)
             */
            updateInternalSecurityConstraintVector(sC,scurlsPrefix,prefixConstraint,urlPatternPrefixWRC);

            // now get the suffix urls
            Vector scurlsSuffix = sC.getUrlPatternsSuffix();
            Vector urlPatternSuffixWRC = sC.getUrlPatternsSuffixWRC();
            // order the suffix urls (longest first)
            updateInternalSecurityConstraintVector(sC,scurlsSuffix,suffixConstraint,urlPatternSuffixWRC);

            // now get the exact urls
            Vector scurlsExact = sC.getUrlPatternsExact();
            Vector urlPatternExactWRC = sC.getUrlPatternsExactWRC();
            // order the exact urls (longest first)
            updateInternalSecurityConstraintVector(sC,scurlsExact,exactConstraint,urlPatternExactWRC);
            }
    }
    private void updateInternalSecurityConstraintVector(SecurityConstraint sC,Vector urls,Vector constraintVec,Vector urlPatternsWRC){
        String urlPattern = null;
        WebResourceCollection wRC = null;
        boolean nullMethods = false;
        // handle possible auth constraint
        AuthConstraint auth = sC.getAuthConstraint();
        // now data constraint
        UserDataConstraint uDC = sC.getUserDataConstraint();
        InternalSecurityConstraint iSC = null;
        // This local path is used only for error messages and is built from location, not from the
        // ddPath field.
        String ddPath = location + "WEB-INF" + ServletExec.FS + "web.xml"; 
        String meths = null;
        Vector scurls = null;
        scurls = urls;
        // urls and urlPatternsWRC are parallel vectors: the WebResourceCollection at index i owns
        // the pattern at index i. One InternalSecurityConstraint is built for each (pattern,
        // method) pair.
        for (int numPatterns = 0; numPatterns < scurls.size();numPatterns++){
            urlPattern = (String)scurls.elementAt(numPatterns);
            wRC = (WebResourceCollection)urlPatternsWRC.elementAt(numPatterns);
            // get the http methods for this url
            Vector methods = wRC.getHttpMethods();
            // test for a null list of methods which means all methods should be
            // included
            nullMethods = (wRC.getHttpMethods() == null || wRC.getHttpMethods()
                .isEmpty());

            // A collection with no HTTP methods applies to every method, so it is expanded into
            // the first 7 entries of ApplAdminServlet.Methods.
            if (nullMethods)
            {
                // set the methods to include all methods
                methods = new Vector();
                for (int num = 0; num < 7; num++)
                    methods.addElement(ApplAdminServlet.Methods[num]);
            }
            // now ready to loop over the methods
            for (int methNum = 0; methNum < methods.size();methNum++){
                meths =(String)methods.elementAt(methNum);
                Vector conType = null;
                if (uDC != null)
                {
                    // Single element holding the transport guarantee.
                    // addInternalSecurityConstraint reads only element 0. conType stays null when
                    // there is no user-data-constraint.
                    conType = new Vector(1, 0); 
                    conType.addElement(uDC.getTransportGuarantee());  
                }

                Vector roleNames = null;
                if (auth != null)
                {
                    roleNames = auth.getRoleNames();
                    if (roleNames != null) {
                        for (int j = 0; j < roleNames.size(); j++) {                
                            String roleName = (String) roleNames.elementAt(j);
                            // "*" is allowed without a security-role declaration. Any other
                            // undeclared role is logged, but the constraint is still built with
                            // it.
                            if (!roleName.equals("*")) {
                                if (!securityRoles.containsKey(roleName)) {
                                    Object[] args = {sC.getName(), roleName}; 
                                    logError(MessageFormat.format(
                                        ErrorMsg.getMessage("ERR_ROLE_NOT_DEFINED"), args), ddPath);
                                }
                            }
                        }
                    }
                }
                iSC= new InternalSecurityConstraint(urlPattern,meths,roleNames,conType);
                addInternalSecurityConstraint(iSC,constraintVec);
            }
        }
    }
    /**
     * Keeps constraintVec ordered by URL pattern length, longest first, and merges any entry with
     * the same pattern and HTTP method instead of adding a duplicate. For example, with entries
     * "/abc/def" and "/x", a new "/abc" (length 4) is not longer than "/abc/def" (8) but is longer
     * than "/x" (2), so it is inserted at index 1. A pattern of equal length goes after the
     * existing ones.
     */
    private void addInternalSecurityConstraint(InternalSecurityConstraint iSC,Vector constraintVec){

        int size = constraintVec.size();
        String temp = null;
        String tempmeth = null;
        String urlPattern = iSC.getUrlPattern();
        String meths = iSC.getHttpMethod();
        Vector roleNames = iSC.getPermittedRoles();
        iSC.getSupportedConnectionTypes();
        Vector hasRoles = new Vector();
        Vector tempContype = null;
        int num;
        for (num =0;num<size;num++){
            InternalSecurityConstraint tempIsc = (InternalSecurityConstraint)constraintVec.elementAt(num);
            temp = tempIsc.getUrlPattern();
            tempmeth = tempIsc.getHttpMethod();
            hasRoles = tempIsc.getPermittedRoles();
            tempContype = tempIsc.getSupportedConnectionTypes();
            // If url pattern and http methods match

            Vector combinedRoles = new Vector();
            Vector combinedTypes = new Vector();
            // Merge rule for the same pattern and method. Roles: if either side is null, the
            // result is null. If either side is empty, the result is empty. Otherwise both lists
            // are concatenated, new roles first, so {user} merged into {admin} gives {user,
            // admin}, and a role present on both sides appears twice.
            if (urlPattern.equals(temp) && meths.equals(tempmeth)) {
                // Check for null or "none"
                // If it has any null roles or "NONE" then it can be anyone or noone respectively
                if (iSC.getPermittedRoles() != null && hasRoles != null) {
                    if (!iSC.getPermittedRoles().isEmpty() && !hasRoles.isEmpty()) {
                        for (int n = 0; n < roleNames.size(); n++)
                            combinedRoles.addElement(roleNames.elementAt(n));
                        for (int n = 0; n < hasRoles.size(); n++)
                            combinedRoles.addElement(hasRoles.elementAt(n));
                    } else
                        combinedRoles.clear();
                } else
                    combinedRoles = null;
                // Transport guarantees are kept only when both sides have one and neither is
                // "NONE". Otherwise the merged entry carries the single value "NONE".
                if (iSC.getSupportedConnectionTypes() != null && tempContype != null) {
                    String type = (String) iSC.getSupportedConnectionTypes().elementAt(0);
                    String tempType = (String) tempContype.elementAt(0);
                    if (!type.equals("NONE") && !tempType.equals("NONE")) {
                        combinedTypes.addElement(type);
                        combinedTypes.addElement(tempType);
                    } else
                        combinedTypes.addElement("NONE");
                }else combinedTypes.addElement("NONE");
                
                iSC = new InternalSecurityConstraint(urlPattern, meths, combinedRoles, combinedTypes);
                constraintVec.set(num, iSC);
                break;
            }else{
                if (urlPattern.length() >temp.length()){
                    constraintVec.insertElementAt(iSC,num);
                    break;
                }
        }
        }
        // num reaches size only when no break happened, meaning no merge and no shorter pattern
        // was found, so the constraint goes at the end. This also covers an empty vector.
        if (num == size) constraintVec.addElement(iSC);
    
    }

    private void processDD(Element docElement, String ddPath)
    {
        boolean resourceEnvRefFound = false;
        boolean resourceRefFound    = false;
        boolean ejbLocalRefFound    = false;
        boolean serviceRefFound     = false;
        boolean msgDestRefFound     = false;
        boolean msgDestFound        = false;

        String currentNodeName;
        Node currentNode = null;
        boolean badTopElement = false;
        String topTag = docElement.getTagName();
        // If the root is not web-app, its children are skipped, but JspServlet and the implicit
        // mappings below are still registered.
        if (!topTag.equals("web-app")) {
            badTopElement = true;
            Object[] args = { "web-app", topTag}; 
            logError(MessageFormat.format
                (ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"), args), ddPath);
        }
        if (!badTopElement) {
            currentNode = docElement.getFirstChild();
            if (currentNode == null) {
                Object[] args = {"web-app"}; 
                logError(MessageFormat.format
                    (ErrorMsg.getMessage("ERR_EMPTY_TAG"), args), ddPath);
            }
        }

        // JspServlet is always registered, before any descriptor element is read.
        JSServletConfig config = new JSServletConfig(context, "JspServlet",
            "com.seldabex.servletexec.JspServlet", 
            new Hashtable(),
            -1);
        /*
         * store in the hash table 
         */
        servletsPrefs.put("JspServlet", config);

        if (currentNode != null)
        {
            while (true)
            {
                currentNodeName = currentNode.getNodeName();             
                if (currentNodeName.equals("icon"))
                    parseIcon(currentNode, ddPath);
                else if (currentNodeName.equals("display-name"))
                    parseDisplayName(currentNode, ddPath);
                else if (currentNodeName.equals("description"))
                    parseDescription(currentNode, ddPath);
                else if (currentNodeName.equals("distributable"))
                    parseDistributable(currentNode);
                else if (currentNodeName.equals("context-param"))
                    parseContextParam(currentNode, ddPath);
                else if (currentNodeName.equals("filter"))
                    parseFilter(currentNode, ddPath);
                else if (currentNodeName.equals("filter-mapping"))
                    parseFilterMapping(currentNode, ddPath);
                else if (currentNodeName.equals("listener"))
                    parseListener(currentNode, ddPath);
                else if (currentNodeName.equals("servlet"))
                    parseServlet(currentNode, ddPath);
                else if (currentNodeName.equals("servlet-mapping"))
                    parseServletMapping(currentNode, ddPath);
                else if (currentNodeName.equals("session-config"))
                    parseSessionConfig(currentNode, ddPath);
                else if (currentNodeName.equals("mime-mapping"))
                    parseMimeMapping(currentNode, ddPath);
                else if (currentNodeName.equals("welcome-file-list"))
                    parseWelcomeFileList(currentNode, ddPath);
                else if (currentNodeName.equals("external-lib-list"))
                    parseExternalLibList(currentNode, ddPath);
                else if (currentNodeName.equals("error-page"))
                    parseErrorPage(currentNode, ddPath);
                else if (currentNodeName.equals("jsp-config"))
                    parseJspConfig(currentNode, ddPath);
                else if (currentNodeName.equals("taglib"))
                    parseTagLib(currentNode, ddPath);
                else if (currentNodeName.equals("resource-env-ref")) {
                    parseResourceEnvRef(currentNode, ddPath);
                    resourceEnvRefFound = true;
                }
                else if (currentNodeName.equals("resource-ref")) {
                    parseResourceRef(currentNode, ddPath);
                    resourceRefFound = true;
                }
                else if (currentNodeName.equals("security-constraint"))
                    parseSecurityConstraint(currentNode, ddPath);
                else if (currentNodeName.equals("login-config"))
                    parseLoginConfig(currentNode, ddPath);
                else if (currentNodeName.equals("security-role"))
                    parseSecurityRole(currentNode, ddPath);
                else if (currentNodeName.equals("env-entry"))
                    parseEnvEntry(currentNode, ddPath);
                else if (currentNodeName.equals("ejb-ref"))
                    parseEjbRef(currentNode, ddPath);
                else if (currentNodeName.equals("ejb-local-ref")) { 
                    parseEjbLocalRef(currentNode, ddPath);
                    ejbLocalRefFound = true;
                }
                else if (currentNodeName.equals("service-ref")) {
                    // service-ref, message-destination-ref and message-destination are only noted
                    // so a warning can be printed. Their content is not parsed.
                    serviceRefFound = true;
                }
                else if (currentNodeName.equals("message-destination-ref")) {
                    msgDestRefFound = true;
                }
                else if (currentNodeName.equals("message-destination")) {
                    msgDestFound = true;
                }
                else if (currentNodeName.equals("locale-encoding-mapping-list"))
                    parseLocaleEncoding(currentNode, ddPath);                
                else if (currentNodeName.equals("#text"))
                    ; // do nothing
                else if (currentNodeName.equals("#comment"))
                    ; // do nothing                
                else 
                {
                    Object[] args = {currentNodeName};    
                    logError(MessageFormat.format
                        (ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args), ddPath);
                }
                if ((currentNode = currentNode.getNextSibling()) == null)
                    break;
            }
        }

        // Add mappings contained in JspPropertyGroups
        ServletMapping.addJspPropertyGroupMappings(exactAliases, prefixAliases, suffixAliases,
            jspPropertyGroups);            

        // Add "implicit mappings"
        ServletMapping.addImplicitMappings(exactAliases, prefixAliases, suffixAliases);            
        // print warnings if elements are found that are not supported
        if (resourceEnvRefFound) {
            Object[] args = {"resource-env-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (resourceRefFound) {
            Object[] args = {"resource-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (ejbLocalRefFound) {
            Object[] args = {"ejb-local-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (serviceRefFound) {
            Object[] args = {"service-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (msgDestRefFound) {
            Object[] args = {"message-destination-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (msgDestFound) {
            Object[] args = {"message-destination"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
    } 

    /**
     * holds the location of the WAR/EAR
     */
    private String warLocation = null;
    private Document parsedXmlDoc;

    private void parseIcon(Node n, String ddPath)
    {
        // A second icon element is rejected if either icon is already set. An icon with neither
        // child sets nothing, so a later icon is still accepted.
        if ((smallIcon != null) || (largeIcon != null))
        {
            Object[] args = {"web-app", "icon"}; 
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            return;
        }
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item(j);
            if (childNode.getNodeName().equals("small-icon"))
            {
                // The first small-icon wins; later ones are only logged. The same applies to
                // large-icon below.
                if (smallIcon != null)
                {
                    Object[] args = {"icon", "small-icon"}; 
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } 
                else {
                    Node textNode = childNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if(textNode.getNodeValue()!= null)
                            smallIcon = textNode.getNodeValue().trim();
                    }
                }
            }
            else if (childNode.getNodeName().equals("large-icon"))
            {
                if (largeIcon != null)
                {
                    Object[] args = {"icon", "large-icon"}; 
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } 
                else {
                    Node textNode = childNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null)
                            largeIcon = textNode.getNodeValue().trim();
                    }
                }
            }
            else if (childNode.getNodeName().equals("#text"))
                ; // do nothing
            else if (childNode.getNodeName().equals("#comment"))
                ; // do nothing
            else
            {
                Object[] args = {"icon", childNode.getNodeName()}; 
                logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        }
    }

    private void parseDisplayName(Node n, String ddPath)
    {
        // The first display-name wins; later ones are only logged. A blank value leaves
        // displayName null.
        if (displayName != null)
        {
            Object[] args = {"display-name"}; 
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args), ddPath);
        } 
        else {
            Node textNode = n.getFirstChild();            
            if (containsOnlyPCData(textNode)) {
                if (textNode.getNodeValue() != null)
                    displayName = textNode.getNodeValue().trim();
            }
        }
    }       

    /**
     * holds the JSPPropertyGroups 
     */
    private Vector jspPropertyGroups = new Vector();
}
