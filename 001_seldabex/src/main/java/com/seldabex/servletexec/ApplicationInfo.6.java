package com.seldabex.servletexec;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Holds the settings of one web application and writes them into a DOM Document as indented
 * web.xml sections. Each private format method appends its section after the root element's
 * existing children, so the order in which they are called fixes the order of sections in the
 * output. Calling one twice writes its section twice.
 */
public class ApplicationInfo
{
    private String     name                    = null;
    public  String     description             = null;
    public  Vector     externalLibs            = new Vector();
    /**
     * Parallel to errorPageForCode: entry i here is written with entry i there, so the page vector
     * must be at least as long as this one. Entries must be Strings, or the casts in
     * formatErrorPages throw ClassCastException.
     */
    public  Vector     errorCode               = new Vector();
    public  Vector     errorPageForCode        = new Vector();
    /**
     * Parallel to errorPageForException in the same way as errorCode and errorPageForCode.
     */
    public  Vector     errorException          = new Vector();
    public  Vector     errorPageForException   = new Vector();
    private Vector     jspPropertyGroups       = new Vector();
    /**
     * Keyed by resource-env-ref name with ResourceEnvRef values. The name written out comes from
     * the key, not from the value.
     */
    private Hashtable  resourceEnvRefs         = new Hashtable();
    /**
     * Keyed by res-ref-name with ResourceRef values.
     */
    private Hashtable  resourceRefs            = new Hashtable();
    /**
     * Starts with capacity 0 and grows by one slot per add.
     */
    public  Vector     securityConstraints     = new Vector(0, 1);
    /**
     * Keyed by role name with SecurityRole values. The role-name element is written from the key.
     */
    public  Hashtable  securityRoles           = new Hashtable();
    /**
     * Maps a locale String to an encoding String.
     */
    public  Hashtable  localeEncoding          = new Hashtable();
    /**
     * The value "NONE" (exact case) is treated like null: no auth-method element is written.
     */
    public  String     authMethod              = null;
    public  String     realmName               = null;
    public  String     formLoginPage           = null;
    public  String     formErrorPage           = null;

    /**
     * Writes one locale-encoding-mapping-list holding a mapping per table entry, or nothing when
     * the table is empty. For locale "en" and encoding "UTF-8" the output is "
     * <locale-encoding-mapping-list>", then "        <locale-encoding-mapping>", then "
     * <locale>en</locale>" and "            <encoding>UTF-8</encoding>", then the two closing tags
     * at 8 and 4 spaces.
     */
    private void formatLocaleEncoding(Document doc)
    {

        // return if there are no locale encodings
        if(localeEncoding.isEmpty())
        {
            return;
        }

        // The document must already have a root element. Every section is added after whatever it
        // holds now.
        Element webApp   = doc.getDocumentElement();
        // take care of locale encoding mapping list.
        Element localeEncMappingList = doc.createElement("locale-encoding-mapping-list");
        Text    t                    = doc.createTextNode("\n");

        localeEncMappingList.appendChild(t);
        
        // Hashtable key order is unspecified, so mappings can come out in a different order from
        // the one they were put in.
        Enumeration localeEnum        = localeEncoding.keys();

        while(localeEnum.hasMoreElements())
        {
            // take care of locale encoding mapping.
            Element localeEncMapping = doc.createElement("locale-encoding-mapping");
            t  = doc.createTextNode("\n");
            localeEncMapping.appendChild(t);

            //move it into a string from a hashtable
            Element localeTag        = doc.createElement("locale");
            Element encodingTag      = doc.createElement("encoding");

            String  locale           = (String) localeEnum.nextElement();
            String  encoding         = (String) localeEncoding.get(locale);

            // <locale>...</locale>
            if(locale != null)
            {
                t = doc.createTextNode("            ");
                localeEncMapping.appendChild(t);
                
                t = doc.createTextNode(locale);
                localeTag.appendChild(t);
                localeEncMapping.appendChild(localeTag);
                t = doc.createTextNode("\n");
                localeEncMapping.appendChild(t);
            }
            
            // <encoding>...</encoding>
            if(encoding != null)
            {
                t = doc.createTextNode("            ");
                localeEncMapping.appendChild(t);
                
                t = doc.createTextNode(encoding);
                encodingTag.appendChild(t);

                localeEncMapping.appendChild(encodingTag);
                t = doc.createTextNode("\n");
                localeEncMapping.appendChild(t);
            }

            // The indentation scheme used throughout: a child sits 4 spaces deeper than its
            // parent, and each element is preceded by its indent text and followed by "\n".
            t = doc.createTextNode("        ");
            localeEncMappingList.appendChild(t);
            localeEncMappingList.appendChild(localeEncMapping);
            t = doc.createTextNode("\n");
            localeEncMappingList.appendChild(t);

            // This is appended after the mapping is already in the list. That works because the
            // node is shared, and it indents the mapping's closing tag to 8 spaces.
            t = doc.createTextNode("        ");
            localeEncMapping.appendChild(t);
            
            
        }// while there are more pair of locale-encoding.

        // Indents the list's closing tag to match its 4-space opening.
        t = doc.createTextNode("    ");
        localeEncMappingList.appendChild(t);
        // append locale encoding mapping list to web-app.
        t = doc.createTextNode("    ");
        webApp.appendChild(t);
        
        webApp.appendChild(localeEncMappingList);
        t = doc.createTextNode("\n");
        webApp.appendChild(t);
        
    }// formatLocaleEncoding
    
    /**
     * Unlike the other format methods, this appends into the given jsp-config element rather than
     * the root. Groups format themselves in vector order, and an empty vector adds nothing.
     */
    private void formatJspPropertyGroups(Document doc,Element jspConfigTag)
    {
    	for (int i=0; i < jspPropertyGroups.size(); i++)
       {
           JspPropertyGroup grp = (JspPropertyGroup) jspPropertyGroups.elementAt(i);
           grp.format(doc,jspConfigTag);
       }
    }
    
    /**
     * For a single entry "a.jar" the output is "    <external-lib-list>", then "
     * <external-lib>a.jar</external-lib>", then "    </external-lib-list>". Nothing is written
     * when the vector is empty.
     */
    private void formatExternalLibs(Document doc)
    {
         // return if there are no external-libs
        if(externalLibs.isEmpty())
        {
            return;
        }

        Element webApp               = doc.getDocumentElement();
        
        Element externalLibListTag   = doc.createElement("external-lib-list");
        Text t                       = doc.createTextNode("\n");
        externalLibListTag.appendChild(t);
        // Vector order is kept, so libraries come out in the order they were added.
        for (int i = 0; i < externalLibs.size(); i++)
        {
            t = doc.createTextNode("        ");
            externalLibListTag.appendChild(t);

            Element externalLibTag = doc.createElement("external-lib");
            
            t = doc.createTextNode((String) externalLibs.elementAt(i));
            externalLibTag.appendChild(t);
            externalLibListTag.appendChild(externalLibTag);
            t = doc.createTextNode("\n");
            externalLibListTag.appendChild(t);
        }
        
        t = doc.createTextNode("    ");
        externalLibListTag.appendChild(t);
        // append the external lib list to web-app.
        t = doc.createTextNode("    ");
        webApp.appendChild(t);
        webApp.appendChild(externalLibListTag);
        t    = doc.createTextNode("\n");
        webApp.appendChild(t);
        
    }//formatExternalLibs


    /**
     * Writes one error-page per exception type, then one per error code. All exception pages come
     * before all code pages, whatever order the entries were added in.
     */
    private void formatErrorPages(Document doc)
    {                  
        // return if there are no error-pages
        if(errorException.isEmpty() && errorCode.isEmpty())
        {
            return;
        }
        
        Element webApp    = doc.getDocumentElement();
        Text    t;

        // The loop runs over errorException's size. Extra entries in errorPageForException are
        // ignored, and a shorter page vector throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < errorException.size(); i++)
        {
            
            Element errorPageTag            = doc.createElement("error-page");
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            
            t                               = doc.createTextNode("        ");
            errorPageTag.appendChild(t);
            Element exceptionTypeTag        = doc.createElement("exception-type");
            String  exceptionType           = (String) errorException.elementAt(i);
            t                               = doc.createTextNode(exceptionType);
            exceptionTypeTag.appendChild(t);
            errorPageTag.appendChild(exceptionTypeTag);
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            
            t                               = doc.createTextNode("        ");
            errorPageTag.appendChild(t);            
            Element locationTag             = doc.createElement("location");
            t                               = doc.createTextNode((String) errorPageForException.elementAt(i));
            locationTag.appendChild(t);
            errorPageTag.appendChild(locationTag);
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            
            t                               = doc.createTextNode("    ");
            errorPageTag.appendChild(t);
            
            // append the error page to web-app.
            t    = doc.createTextNode("    ");
            webApp.appendChild(t);
            webApp.appendChild(errorPageTag);
            t    = doc.createTextNode("\n");
            webApp.appendChild(t);
            

        }//for each error exception

        // Same pairing rule as above, with errorCode driving errorPageForCode.
        for (int i = 0; i < errorCode.size(); i++)
        {
            
            Element errorPageTag            = doc.createElement("error-page");
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);

            t                               = doc.createTextNode("        ");
            errorPageTag.appendChild(t);
            
            Element errorCodeTag            = doc.createElement("error-code");
            String  code                    = (String) errorCode.elementAt(i);
            t                               = doc.createTextNode(code);
            errorCodeTag.appendChild(t);
            errorPageTag.appendChild(errorCodeTag);
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            
            t                               = doc.createTextNode("        ");
            errorPageTag.appendChild(t);
            Element locationTag             = doc.createElement("location");
            t                               = doc.createTextNode((String) errorPageForCode.elementAt(i));
            locationTag.appendChild(t);
            errorPageTag.appendChild(locationTag);
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            t                               = doc.createTextNode("    ");
            errorPageTag.appendChild(t);            
            
            // append the error page to web-app.
            t    = doc.createTextNode("    ");            
            webApp.appendChild(t);
            webApp.appendChild(errorPageTag);
            t    = doc.createTextNode("\n");
            webApp.appendChild(t);
              
         }// for each error code
        
    }//formatErrorPages
    
    /**
     * Writes one resource-env-ref per table entry, in unspecified key order. The description is
     * optional, but the name and type are always written.
     */
    private void formatResourceEnvRefs(Document doc)
    {

        // return if there are no resources
        if(resourceEnvRefs.isEmpty())
        {
            return;
        }
        
        Element webApp = doc.getDocumentElement();
        // take care of resouces.
        Enumeration names       = resourceEnvRefs.keys();

        while(names.hasMoreElements())
        {
            Element resRefTag               = doc.createElement("resource-env-ref");
            Text    t                       = doc.createTextNode("\n");
            resRefTag.appendChild(t);
            
            Element nameTag                 = doc.createElement("resource-env-ref-name");
            Element typeTag                 = doc.createElement("resource-env-ref-type");
            
            String name                     = (String) names.nextElement();
            // ref is never null here: the key comes from the table's own enumeration, and
            // Hashtable holds no null values.
            ResourceEnvRef   ref            = (ResourceEnvRef) resourceEnvRefs.get(name);

            //add description
            if(ref.getDescription() != null)
            {
                t = doc.createTextNode("        ");
                resRefTag.appendChild(t);

                Element descTag =doc.createElement("description");
                t = doc.createTextNode(ref.getDescription());

                descTag.appendChild(t);
                resRefTag.appendChild(descTag);
                t = doc.createTextNode("\n");
                resRefTag.appendChild(t);

            }

            
            // <resource-env-ref-name>java:</resource-env-ref-name>
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(name);
            nameTag.appendChild(t);
            resRefTag.appendChild(nameTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            // <resource-env-ref-type>javax.sql.DataSource</resource-env-ref-type>
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(ref.getType());
            typeTag.appendChild(t);
            resRefTag.appendChild(typeTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            t                  = doc.createTextNode("    ");
            resRefTag.appendChild(t);
            // append resource env ref to web-apps.
            t    = doc.createTextNode("    ");
            webApp.appendChild(t);
            webApp.appendChild(resRefTag);
            t    = doc.createTextNode("\n");
            webApp.appendChild(t);
            
        }// for each resource
        
    }//formatResourceEnvRefs
    

    /**
     * Writes each resource-ref with its children in the order description, res-ref-name, res-type,
     * res-auth, res-sharing-scope. That is the sequence the web.xml schema expects, so keep it.
     */
    private void formatResourceRefs(Document doc)
    {
        
        // take care of resource references.
        // return if there are no resource-refs
        if(resourceRefs.isEmpty())
        {
            return;
        }

        Element webApp = doc.getDocumentElement();

        // Key order is unspecified, as with the other Hashtable-backed sections.
        Enumeration names       = resourceRefs.keys();

        while(names.hasMoreElements())
        {
            Element resRefTag                 = doc.createElement("resource-ref");
            Text    t                         = doc.createTextNode("\n");
            resRefTag.appendChild(t);
            
            Element nameTag                   = doc.createElement("res-ref-name");
            Element typeTag                   = doc.createElement("res-type");
            Element authTag                   = doc.createElement("res-auth");
            
            String   name                     = (String) names.nextElement();
            ResourceRef   ref                 = (ResourceRef) resourceRefs.get(name);
            
            // <description></description>
            if(ref.getDescription() != null)
            {
                t = doc.createTextNode("        ");
                resRefTag.appendChild(t);

                Element descTag =doc.createElement("description");
                t = doc.createTextNode(ref.getDescription());

                descTag.appendChild(t);
                resRefTag.appendChild(descTag);
                t = doc.createTextNode("\n");
                resRefTag.appendChild(t);
            }

            // <res-ref-name>java:</res-ref-name>
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(name);
            nameTag.appendChild(t);
            resRefTag.appendChild(nameTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            // <res-type>java.net.URL</res-type>
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(ref.getType());
            typeTag.appendChild(t);
            resRefTag.appendChild(typeTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            // res-auth is always written. Only description and res-sharing-scope are optional.
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(ref.getAuth());
            authTag.appendChild(t);
            resRefTag.appendChild(authTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            if(ref.getScope() != null)
            {
                // <res-sharing-scope></res-sharing-scope>
                t = doc.createTextNode("        ");
                resRefTag.appendChild(t);
                Element scopeTag =doc.createElement("res-sharing-scope");
                t = doc.createTextNode(ref.getScope());
                scopeTag.appendChild(t);
                resRefTag.appendChild(scopeTag);
                t = doc.createTextNode("\n");
                resRefTag.appendChild(t);
            }
            
            t                  = doc.createTextNode("    ");
            resRefTag.appendChild(t);
            //append resource ref to web-apps
            t    = doc.createTextNode("    ");            
            webApp.appendChild(t);
            webApp.appendChild(resRefTag);
            t    = doc.createTextNode("\n");
            webApp.appendChild(t);
            
        }//for each resource ref
        
    }//formatResourceRefs

    /**
     * Writes one security-constraint per entry, in vector order. A constraint with no collections,
     * no auth-constraint and no user-data-constraint still produces an element, possibly empty.
     */
    private void formatSecurityConstraints(Document doc)
    {
        if(securityConstraints == null || securityConstraints.isEmpty())
            return;

        Element webApp    = doc.getDocumentElement();
        Text    t;

        for (int i = 0; i < securityConstraints.size(); i++)
        {
            Element consTag              = doc.createElement("security-constraint");
            Text    t1                   = doc.createTextNode("\n");
            consTag.appendChild(t1);

            SecurityConstraint sC        = (SecurityConstraint)
                                             securityConstraints.elementAt(i);

            //<display-name>
            String scDisplayName         = sC.getName();
            if(scDisplayName != null)
            {   t1                       = doc.createTextNode("        ");
                consTag.appendChild( t1);
                Element nameTag          = doc.createElement("display-name");
                t1                       = doc.createTextNode(scDisplayName);
                nameTag.appendChild(t1);
                consTag.appendChild(nameTag);
                t1                       = doc.createTextNode("\n");
                consTag.appendChild(t1);
            }

            //<web-resource-collection>
            Vector collections           = sC.getWebResourceCollections();
            WebResourceCollection WRC;
            String webResourceName;
            
            for( int j = 0; j < collections.size(); j++)
            {
                WRC                      = (WebResourceCollection)
                                                collections.elementAt(j);
                        
                webResourceName          = WRC.getName();

                // re-appends the last text node, which is already the last child
                consTag.appendChild( t1);
                // Collection children sit at 12 spaces, one level deeper than the collection at 8.
                Element resourceColTag   = doc.createElement("web-resource-collection");
                t1                       = doc.createTextNode("\n");
                resourceColTag.appendChild( t1);

                //<web-resource-name>
                t1                       = doc.createTextNode("            ");
                resourceColTag.appendChild( t1);                
                Element nameTag          = doc.createElement("web-resource-name");
                // web-resource-name is always written, even when description, url-patterns and
                // http-methods are all absent.
                t1                       = doc.createTextNode(webResourceName);
                nameTag.appendChild(t1);
                resourceColTag.appendChild(nameTag);
                t1                       = doc.createTextNode("\n");
                resourceColTag.appendChild(t1);

                //<description>
                String description      = WRC.getDescription();
                if(description != null)
                {
                    t1                   = doc.createTextNode("            ");
                    resourceColTag.appendChild( t1);                
                    Element descriptionTag     = doc.createElement("description");
                    t1                   = doc.createTextNode(description);
                    descriptionTag.appendChild(t1);
                    resourceColTag.appendChild(descriptionTag);
                    t1                   = doc.createTextNode("\n");
                    resourceColTag.appendChild(t1);
                }

                //<url-pattern>
                Vector urlPatterns      = WRC.getUrlPatterns();
                if(urlPatterns != null && !urlPatterns.isEmpty())
                {
                    for(int k = 0; k < urlPatterns.size(); k++)
                    {
                        t1               = doc.createTextNode("            ");
                        resourceColTag.appendChild( t1);                
                        Element urlPatTag= doc.createElement("url-pattern");
                        t1               = doc.createTextNode((String)urlPatterns.elementAt(k));
                        urlPatTag.appendChild(t1);
                        resourceColTag.appendChild(urlPatTag);
                        t1               = doc.createTextNode("\n");
                        resourceColTag.appendChild(t1);
                    }
                }

                // <http-method>s, if any
                Vector httpMethods       = WRC.getHttpMethods();
                if(httpMethods != null && !httpMethods.isEmpty())
                {
                    String httpMethod;
                    Enumeration methods = httpMethods.elements();
                    while(methods.hasMoreElements())
                    {   t1               = doc.createTextNode("            ");
                        resourceColTag.appendChild( t1);                
                        Element mTag     = doc.createElement("http-method");
                        httpMethod       = (String) methods.nextElement();
                        t1               = doc.createTextNode(httpMethod);
                        mTag.appendChild(t1);
                        resourceColTag.appendChild(mTag);
                        t1               = doc.createTextNode("\n");
                        resourceColTag.appendChild(t1);
                    }
                }

                // indent for </web-resource-collection>
                t1 = doc.createTextNode("        ");
                resourceColTag.appendChild(t1);

                // indent for </security-constraint>
                t1 = doc.createTextNode("        ");
                consTag.appendChild(t1);

                // add the resource collection
                consTag.appendChild(resourceColTag);
                t1 = doc.createTextNode("\n");
                consTag.appendChild(t1);

            }//for each WebResourceCollection

            //<auth-constraint>
            AuthConstraint  aC           = sC.getAuthConstraint();

            // The auth-constraint is written only when one is set.
            if(aC != null)
            {
                Element authTag          = doc.createElement("auth-constraint");
                t1                       = doc.createTextNode("\n");
                authTag.appendChild( t1);                

                if(aC.getDescription() != null) 
                {
                    t1                       = doc.createTextNode("            ");
                    authTag.appendChild( t1);                
                    Element descTag      = doc.createElement("description");
                    t1                   = doc.createTextNode(aC.getDescription());
                    descTag.appendChild(t1);
                    authTag.appendChild(descTag );
                    t1                   = doc.createTextNode("\n");
                    authTag.appendChild(t1);
                }

                Vector roleNames         = aC.getRoleNames();
                // A null roleNames still yields an auth-constraint element, just with no role-name
                // children.
                if(roleNames != null)
                {   String roleName;
                    Enumeration names = roleNames.elements();
                    while(names.hasMoreElements())
                    {   t1               = doc.createTextNode("            ");
                        authTag.appendChild( t1);                
                        Element nameTag  = doc.createElement("role-name");
                        roleName         = (String) names.nextElement();
                        t1               = doc.createTextNode(roleName);
                        nameTag.appendChild(t1);
                        authTag.appendChild(nameTag );
                        t1               = doc.createTextNode("\n");
                        authTag.appendChild(t1);
                    }
                }

                // indent for </auth-constraint>
                t1 = doc.createTextNode("        ");
                authTag.appendChild(t1);

                // indent for </security-constraint>
                t1 = doc.createTextNode("        ");
                consTag.appendChild(t1);

                // add the auth-constraint
                consTag.appendChild(authTag);
                t1 = doc.createTextNode("\n");
                consTag.appendChild(t1);

            }//if aC != null

            //<user-data-constraint>
            UserDataConstraint UDC      = sC.getUserDataConstraint();
            // When a user-data-constraint is set, transport-guarantee is always written. Its
            // description is optional.
            if(UDC != null)
            {
                Element UDCTag          = doc.createElement("user-data-constraint");
                t1                      = doc.createTextNode("\n");
                UDCTag.appendChild( t1);                

                if(UDC.getDescription() != null) 
                {
                    t1                   = doc.createTextNode("            ");
                    UDCTag.appendChild( t1);                
                    Element descTag      = doc.createElement("description");
                    t1                   = doc.createTextNode(UDC.getDescription());
                    descTag.appendChild(t1);
                    UDCTag.appendChild(descTag );
                    t1                   = doc.createTextNode("\n");
                    UDCTag.appendChild(t1);
                }

                t1                       = doc.createTextNode("            ");
                UDCTag.appendChild( t1);                
                Element tGTag            = doc.createElement("transport-guarantee");
                t1                       = doc.createTextNode(UDC.getTransportGuarantee());
                tGTag.appendChild(t1);
                UDCTag.appendChild(tGTag );
                t1                       = doc.createTextNode("\n");
                UDCTag.appendChild(t1);

                // indent </user-data-constraint>                
                t1                       = doc.createTextNode("        ");
                UDCTag.appendChild(t1);

                // indent </security-constraint>                
                t1                       = doc.createTextNode("        ");
                consTag.appendChild(t1);

                // add </user-data-constraint>
                consTag.appendChild(UDCTag);
                t1                       = doc.createTextNode("\n");
                consTag.appendChild(t1);

            }//if UDC != null

            
            // Indents the constraint's closing tag to 4 spaces, matching its opening.
            t                           = doc.createTextNode("    ");
            consTag.appendChild(  t);           
            // add </security-constraint>
            t                           = doc.createTextNode("    ");
            webApp.appendChild(   t);     
            webApp.appendChild(consTag);
            t                           = doc.createTextNode("\n");
            webApp.appendChild(   t); 

        }//for each SecurityConstraint
        
    }//formatSecurityConstraints 

    /**
     * Writes login-config only when at least one of authMethod (other than "NONE"), realmName,
     * formLoginPage or formErrorPage is set. So a realm name alone gives a login-config with no
     * auth-method.
     */
    private void formatLoginConfig(Document doc)
    {

        // This test and the one guarding auth-method below must stay in step. If they drift apart,
        // an empty login-config can be written.
        if( (authMethod   == null || authMethod.equals("NONE")) &&
            realmName     == null &&
            formLoginPage == null && 
            formErrorPage == null
           )
            return;

        Element  webApp          = doc.getDocumentElement();
        Text     t1;
        Element     loginCfgTag  = doc.createElement("login-config");
        Text     t               = doc.createTextNode("\n");
                                   loginCfgTag.appendChild(t);

        if(authMethod != null && !authMethod.equals("NONE"))
        {   
            // <auth-method>
            t1       = doc.createTextNode("        ");
            loginCfgTag.appendChild(t1);
            Element methodTag = doc.createElement("auth-method");
            t1       = doc.createTextNode(authMethod);
            methodTag.appendChild(t1);
            loginCfgTag.appendChild(methodTag);
            t1       = doc.createTextNode("\n");
            loginCfgTag.appendChild(t1);
        }

        if(realmName != null )
        {   
            // <realm-name>
            t1       = doc.createTextNode("        ");
            loginCfgTag.appendChild(t1);
            Element realmNameTag=doc.createElement("realm-name");
            t1       = doc.createTextNode(realmName);
            realmNameTag.appendChild(t1);
            loginCfgTag.appendChild(realmNameTag);
            t1       = doc.createTextNode("\n");
            loginCfgTag.appendChild(t1);
        }

        // form-login-config is written when either page is set, so it can hold just one of the
        // pair.
        if( formLoginPage != null || formErrorPage != null)
        {
            // <form-login-config>
            Element formLoginCfgTag = doc.createElement("form-login-config");
                    t1      = doc.createTextNode("\n");
                    formLoginCfgTag.appendChild(t1);

            if(formLoginPage != null )
            {
                t1      = doc.createTextNode("            ");
                formLoginCfgTag.appendChild(t1);
                Element formLoginPageTag=doc.createElement("form-login-page");
                t1      = doc.createTextNode(formLoginPage);
                formLoginPageTag.appendChild(t1);
                formLoginCfgTag.appendChild(formLoginPageTag);
                t1      = doc.createTextNode("\n");
                formLoginCfgTag.appendChild(t1);
            }

            if(formErrorPage != null )
            {
                t1      = doc.createTextNode("            ");
                formLoginCfgTag.appendChild(t1);
                Element formLoginPageTag=doc.createElement("form-error-page");
                t1      = doc.createTextNode(formErrorPage);
                formLoginPageTag.appendChild(t1);
                formLoginCfgTag.appendChild(formLoginPageTag);
                t1      = doc.createTextNode("\n");
                formLoginCfgTag.appendChild(t1);
            }
        
            // indent </form-login-config>
            t1      = doc.createTextNode("        ");
            formLoginCfgTag.appendChild(t1);        
            t1      = doc.createTextNode("        ");
            loginCfgTag.appendChild(t1);            
            
            // <form-login-config> </form-login-config>
            loginCfgTag.appendChild(formLoginCfgTag);
            t1      = doc.createTextNode("\n");
            loginCfgTag.appendChild(t1);

        }//if form-login-config is needed

        // indent </login-config>
        t1               = doc.createTextNode("    ");
        loginCfgTag.appendChild(t1);   
        t1               = doc.createTextNode("    ");
        webApp.appendChild(t1);
        
        // <login-config> </login-config>
        webApp.appendChild(loginCfgTag);
        t1               = doc.createTextNode("\n");
        webApp.appendChild(t1);  

    }//formatLoginConfig
    
    /**
     * Writes one security-role per table entry, in unspecified key order. The description, when
     * present, comes before role-name.
     */
    private void formatSecurityRoles(Document doc)
    {
        if(securityRoles == null || securityRoles.isEmpty())
            return;

        Element  securityRoleTag;
        Element  nameTag;
        Element  descTag;

        Text     t;

        Element  webApp       = doc.getDocumentElement();
        Enumeration names     = securityRoles.keys();
        SecurityRole  role;
        String   name;

        while(names.hasMoreElements())
        {   // create a security-role tag
            securityRoleTag = doc.createElement("security-role");
            t  = doc.createTextNode("\n");
            securityRoleTag.appendChild( t );
            // The 8-space indent is added up front because whichever child comes first,
            // description or role-name, needs it.
            t  = doc.createTextNode("        ");
            securityRoleTag.appendChild( t );

            // security role is a name/role pair
            name            = (String) names.nextElement();
            role            = (SecurityRole) securityRoles.get(name);

            //append the description of the role
            if(role.getDescription() != null)
            {   descTag = doc.createElement("description");
                t       = doc.createTextNode(role.getDescription());
                descTag.appendChild(t);
                securityRoleTag.appendChild(descTag);
                t       = doc.createTextNode("\n");
                securityRoleTag.appendChild(t);
                // Indents the role-name that follows the description.
                t       = doc.createTextNode("        ");
                securityRoleTag.appendChild(t);
            }

            //create the name of the role
            nameTag         = doc.createElement("role-name");
            t               = doc.createTextNode(name);
            nameTag.appendChild(t);
            securityRoleTag.appendChild(nameTag);
            t  = doc.createTextNode("\n");
            securityRoleTag.appendChild(t);
            t  = doc.createTextNode("    ");
            securityRoleTag.appendChild(t);

            // append the security role to web-app.
            t  = doc.createTextNode("    ");
            webApp.appendChild(t);
            webApp.appendChild(securityRoleTag);
            t  = doc.createTextNode("\n");
            webApp.appendChild(t);

        }//for each security role

    }//formatSecurityRoles 
  }
