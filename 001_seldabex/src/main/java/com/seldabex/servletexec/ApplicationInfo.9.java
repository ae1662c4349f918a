package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the settings read from a web application's deployment descriptor. Each parse method
 * handles one element type; problems are reported through logError, and the offending element or
 * value is left out instead of aborting the whole parse.
 */
public class ApplicationInfo
{

    //
    // Can be assigned a String value only as the result of a
    // <description> element in the Deployment Descriptor
    //
    public String description = null;

    //
    // Can be set to TRUE only if the Deployment Descriptor 
    // contains the <distributable> deployment element
    //
    public boolean distributable = false;

    //
    // Populated by 0 or more <context-param> parameters in the 
    // Deployment Descriptor.  Each element will be of type InitParam.
    //
    public Hashtable contextParams = new Hashtable();

    //
    // Populated by 0 or more <servlet> elements in the Deployment Descriptor.
    // Each element will map the servlet's name (unique within a Context ) to
    // a JSServletConfig object.
    //
    public Hashtable servletsPrefs = new Hashtable();

    //
    // Populated by 0 or more <listener> elements in the Deployment Descriptor.
    //
    public Vector listenerClasses = new Vector();

    //
    // Populated by 0 or more <filter-mapping> elements in the Deployment Descriptor.
    // Each element is a Vector of the mapping's upper-cased <dispatcher> values,
    // or Constants.EMPTY_VECTOR when the mapping has none.  These run parallel
    // to the url and servlet filter mapping vectors below.
    //
    public Vector urlFilterDispatchers = new Vector();
    public Vector servletFilterDispatchers = new Vector();

    //
    // Populated by 0 or more <filter> elements in the Deployment Descriptor.
    // Elements appear in the order they are defined in the DD.
    //
    public Vector orderedFilterNames = new Vector();

    //
    // Hashtable of FilterInfo objects.
    //
    public Hashtable filters = new Hashtable();

    //
    // Populated by <filter-mapping> elements in the Deployment Descriptor,
    // in the order they appear.  A mapping with a <url-pattern> adds its
    // pattern to "urlFilterMappings", the canonicalized pattern to
    // "urlFilterMappingsInternal" and its filter-name to "urlFilterNames";
    // a mapping with a <servlet-name> adds the servlet name to
    // "servletFilterMappings" and its filter-name to "servletFilterNames".
    //
    // They are parallel vectors: element k of each belongs to the same mapping.
    //
    public Vector urlFilterMappings        = new Vector();
    public Vector urlFilterMappingsInternal= new Vector();
    public Vector urlFilterNames           = new Vector();

    public Vector servletFilterMappings    = new Vector();
    public Vector servletFilterNames       = new Vector();

    /**
     * The same context is passed to every FilterInfo and JSServletConfig built by this object.
     */
    private ApplServletContext context;

    /**
     * Takes a <description> element in the Deployment Descriptor and
     * stores the description.
     * This element can occur only one time within the Deployment
     * Descriptor.
     *
     * @param   Node n
     *          the node which contains the description element
     * @param   String ddPath
     *          The path to the file being parsed; used in error messages
     */
    private void parseDescription( Node n, String ddPath )
    {
        // Only a description that was actually stored counts as "seen". An earlier empty
        // <description/>, or one whose first child was not plain text, leaves this null and lets a
        // later one through.
        if (this.description != null)
        {
            Object[] args = { "description" };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_EXTRA_TOP_TAGS"), args );
            logError( msg, ddPath );
        }
        else 
        {
            // Only the first child is examined. Text split across several child nodes keeps just
            // its first piece, and a first child that is not character data stores nothing,
            // without any error.
            Node currentChild = n.getFirstChild(); 
            if (currentChild == null)
            {
                Object[] args = { "description" };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_EMPTY_TOP_TAG"), args );
                logError( msg, ddPath );
            }
            else
            {
                if ( containsOnlyPCData( currentChild ) && 
                     currentChild.getNodeValue() != null  
                   )
                {
                    //
                    // Set value to trimmed value
                    //
                    this.description = currentChild.getNodeValue().trim();
                }
            }
        }
    } 

    /**
     * Takes a <distributable> element in the Deployment Descriptor and
     * sets a flag for the Context.
     *
     * @param   Node n
     *          the node which contains the distributable element
     */
    private void parseDistributable( Node n )
    {
        //
        // Note that a plain <distributable/> statement
        // gets us here; no need to check if anything is inside
        //
        this.distributable = true;
    }

    /**
     * Takes a <context-param> element in the Deployment Descriptor and
     * stores its initialization parameters.
     * This element can occur multiple times within the Deployment
     * Descriptor.
     *
     * @param   Node n
     *          the node which contains the context parameter element
     *
     * @param   String ddPath
     *          The path to the file being parsed; used in error messages
     */
    private void parseContextParam( Node n, String ddPath )
    {
        String name         = null;
        String value        = null;
        String description  = null;

        // See if child tags exist
        NodeList childNodeList = n.getChildNodes();
        for (int j=0; j<childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item( j );

            // An empty <param-name/> or <param-value/> has no first child, so the value stays null
            // and the parameter is rejected below as missing that tag.
            if ( childNode.getNodeName().equals( "param-name" ) )
            {
                if (name != null) 
                {
                    Object[] args = 
                    { 
                      "context-param",
                      "param-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value of parameter name
                        //
                        name = pcDataNode.getNodeValue().trim();
                    }
                } 
            }
            else if (childNode.getNodeName().equals("param-value"))
            {
                if (value != null) 
                {
                    Object[] args = 
                    { 
                      "context-param",
                      "param-value"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        value = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (childNode.getNodeName().equals("description"))
            {
                if (description != null) 
                {
                    Object[] args = 
                    { 
                      "context-param",
                      "description"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                    // A second <description> inside a <context-param> ends the whole child scan,
                    // not just this element. Any <param-name> or <param-value> that follows it is
                    // never read, so the parameter may then be rejected as missing a tag.
                    break;
                }

                Node pcDataNode = childNode.getFirstChild();
                if ( containsOnlyPCData( pcDataNode ) &&
                     pcDataNode.getNodeValue() != null    
                   )
                {
                    //
                    // Set description to trimmed value of param description
                    //
                    description = pcDataNode.getNodeValue().trim();
                }
            }
            else if ( childNode.getNodeName().equals("#text") || 
                      childNode.getNodeName().equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }
            else 
            {
                Object[] args = 
                    { 
                      "context-param",
                      childNode.getNodeName() 
                    };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } //end:  for (int j=0; j<childNodeList.getLength(); j++)

        //
        // Check if required name is missing
        //
        if (name == null)
        {
            Object[] args = 
            { 
              "context-param",
              "param-name"
            };
            String msg = MessageFormat.format(
                                 ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Check if required value is missing
        //
        if (value == null)
        {
            Object[] args = 
            { 
              "context-param",
              "param-value"
            };
            String msg = MessageFormat.format(
                                 ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Store parm name, value and description in a object
        // and store in hash table by the parm name as key.
        // Note if there is a duplicate param name, the last
        // one is used.
        //
        InitParam parm = new InitParam( name, value, description );
        // The description may be null; only name and value are required to store a parameter.
        contextParams.put( name, parm );
    } //end:  parseContextParam( Node n, String ddPath )

    /*****************************************************************
     * Takes a <filter> element in the Deployment Descriptor and
     * adds into a hash table the filter specified.
     *****************************************************************/
    private void parseFilter( Node n, String ddPath )
    {
        // A <filter> with no children at all is reported and skipped. Nothing is added to
        // orderedFilterNames or filters.
        Node currentChild = n.getFirstChild();

        if (currentChild == null)
        {
            Object[] args = { "filter" };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_EMPTY_TOP_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Data to collect about the filter
        //
        boolean gotAnIconTag      = false;
        String filterSmallIcon    = null;
        String filterLargeIcon    = null;
        String filterName         = null;
        String filterDisplayName  = null;
        String filterDescription  = null;
        String filterClass        = null;
        // This table is filled by parseInitParams from every <init-param> child and is handed to
        // the FilterInfo as is. A filter without init-params gets an empty table, not null.
        Hashtable filterInitParms = new Hashtable();

        //
        // See if child tags exist
        //
        do 
        {
            String currentName = currentChild.getNodeName();

            if (currentName.equals("icon"))
            {
                // Set icon information if not set; otherwise complain
                if (gotAnIconTag == true) 
                {
                    Object[] args = 
                    {
                        "filter",
                        "icon"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                    // continue in this do-while still runs the getNextSibling() condition, so
                    // parsing moves past the duplicate <icon> rather than repeating it.
                    continue;
                } 
                
                //
                // Set flag that the tag has been encountered so that 
                // multiple sub-tags aren't processed
                //
                gotAnIconTag = true;

                NodeList childNodeList = currentChild.getChildNodes();
                for (int j=0; j<childNodeList.getLength(); j++)
                {
                    Node grandChildNode = childNodeList.item( j );
    
                    if ( grandChildNode.getNodeName().equals( "small-icon" ) )
                    {
                        if (filterSmallIcon != null)
                        {
                            Object[] args = 
                        {
                            "filter",
                            "small-icon"
                        };
                            String msg = MessageFormat.format(
                                                 ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                            logError( msg, ddPath );
                        }
                        else 
                        {
                            Node pcDataNode = grandChildNode.getFirstChild();
                            if ( containsOnlyPCData( pcDataNode ) &&
                                 pcDataNode.getNodeValue() != null    
                               )
                            {
                                //
                                // Set value to trimmed value
                                //
                                filterSmallIcon = 
                                        pcDataNode.getNodeValue().trim();
                            }
                        }
                    }
                    else if (grandChildNode.getNodeName().equals("large-icon"))
                    {
                        if (filterLargeIcon != null)
                        {
                            Object[] args = 
                        {
                            "filter",
                            "large-icon"
                        };
                            String msg = MessageFormat.format(
                                                 ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                            logError( msg, ddPath );
                        }
                        else 
                        {
                            Node pcDataNode = grandChildNode.getFirstChild();
                            if ( containsOnlyPCData( pcDataNode ) &&
                                 pcDataNode.getNodeValue() != null    
                               )
                            {
                                //
                                // Set value to trimmed value
                                //
                                filterLargeIcon = 
                                        pcDataNode.getNodeValue().trim();
                            }
                        }
                    }
                    else if ( grandChildNode.getNodeName().equals("#text") || 
                              grandChildNode.getNodeName().equals("#comment") 
                            )
                    {
                        //
                        // Text and comment nodes are ignored.
                        //
                    }
                    else 
                    {
                        Object[] args = 
                        { 
                          "filter",
                          grandChildNode.getNodeName() 
                        };
                        String msg = MessageFormat.format(
                                             ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                        logError( msg, ddPath );
                    } 
                } //end:  for (int j=0; j<childNodeList.getLength(); j++)
            }
            else if (currentName.equals("filter-name"))
            {
                if (filterName != null)
                {
                    Object[] args = 
                    {
                        "filter",
                        "filter-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filterName = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("display-name"))
            {
                if (filterDisplayName != null)
                {
                    Object[] args = 
                    {
                        "filter",
                        "display-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filterDisplayName = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("description"))
            {
                if (filterDescription != null)
                {
                    Object[] args = 
                    {
                        "filter",
                        "description"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    // An empty <description/> inside a filter is reported as an empty tag.
                    // filterDescription stays null, so a later <description> in the same filter is
                    // accepted without an extra-tag error.
                    if (pcDataNode == null)
                    {
                        Object[] args = 
                        { 
                          "filter",
                          "description",
                          "description"
                        };
                        String msg = MessageFormat.format(
                                             ErrorMsg.getMessage( "ERR_CONTAINS_EMPTY_TAG"), args );
                        logError( msg, ddPath );
                    }
                    else if ( containsOnlyPCData( pcDataNode ) &&
                              pcDataNode.getNodeValue() != null    
                            )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filterDescription = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("filter-class"))
            {
                if (filterClass != null)
                {
                    Object[] args = 
                    {
                        "filter",
                        "filter-class"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filterClass = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("init-param"))
            {
                // Filter init-params from all <init-param> children go into the same table that is
                // later given to FilterInfo.
                parseInitParams(currentChild, ddPath, filterInitParms);
            }
            else if ( currentName.equals("#text") || 
                      currentName.equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }
            else 
            {
                Object[] args = 
                { 
                  "filter",
                  currentName 
                };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } while ((currentChild = currentChild.getNextSibling()) != null);

        //
        // Check for required elements
        //
        if (filterName == null)
        {
            Object[] args = 
            { 
              "filter", 
              "filter-name" 
            };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        if (filterClass == null)
        {
            Object[] args = 
            { 
              "filter", 
              "filter-class" 
            };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Maintain the order of filters as defined in the DD
        //
        orderedFilterNames.addElement( filterName );

        //
        // Construct FilterInfo object
        //
        FilterInfo fInfo = new FilterInfo( filterSmallIcon,
                                           filterLargeIcon,
                                           filterName, 
                                           filterDisplayName, 
                                           filterDescription, 
                                           filterClass,
                                           filterInitParms,
                                           context
                                       );
        
        //
        // Put the filter in a ApplicationInfo-wide hash table
        // for easy lookup.
        //
        filters.put(filterName, fInfo);
    } //end: private void parseFilter( Node n, String ddPath)

    /*****************************************************************
     * Takes a <filter-mapping> element in the Deployment Descriptor 
     * and adds the filter-mapping specified to the url or servlet
     * filter mapping vectors.
     *****************************************************************/
    private void parseFilterMapping( Node n, String ddPath )
    {

        //
        // Values collected from the child elements
        //
        String filtMapName  = null;

        String url  = null;
        String servletName = null;

        //
        // Track dispatcher values
        // Entries are strings
        //
        Vector dispatchers = new Vector(0, 1);

        //
        // See if child tags exist
        //
        NodeList childNodeList = n.getChildNodes();
        for (int j=0; j<childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item( j );

            if ( childNode.getNodeName().equals( "filter-name" ) )
            {
                if (filtMapName != null) 
                {
                    Object[] args = 
                    {
                        "filter-mapping",
                        "filter-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filtMapName = pcDataNode.getNodeValue().trim();
                    }
                } 
            }
            else if ( childNode.getNodeName().equals( "url-pattern" ) )
            {
                // <url-pattern> and <servlet-name> share one slot per mapping. Whichever is read
                // first wins, and any later <url-pattern> or <servlet-name> is reported as an
                // extra tag. If the first one held no usable text, the slot stays empty and the
                // next one is accepted.
                if (url == null && servletName == null) 
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        url = pcDataNode.getNodeValue().trim();
                    }
                } 
                else
                {
                    Object[] args = 
                    {
                        "filter-mapping",
                        "url-pattern"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
            }
            else if ( childNode.getNodeName().equals( "servlet-name" ) )
            {
                if (url == null && servletName == null) 
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        servletName = pcDataNode.getNodeValue().trim();
                    }
                } 
                else
                {
                    Object[] args = 
                    {
                        "filter-mapping",
                        "servlet-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
            }
            else if ( childNode.getNodeName().equals( "dispatcher" ) )
            {
                //
                // A <url-pattern> is used - can have multiple dispatchers
                //
                if (url != null )
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        // Dispatcher values are trimmed and upper-cased, so " forward " is stored
                        // as "FORWARD". Duplicate values are not removed; two
                        // <dispatcher>FORWARD</dispatcher> children give a two-element Vector.
                        dispatchers.addElement(pcDataNode.getNodeValue().trim().toUpperCase());
                    }
                }
               
                //
                // A <servlet-name> is used - can have multiple dispatchers
                //
                if (servletName != null )
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        dispatchers.addElement(pcDataNode.getNodeValue().trim().toUpperCase());
                    }
                }
            }
            else if ( childNode.getNodeName().equals("#text") || 
                      childNode.getNodeName().equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }
            else 
            {
                Object[] args = 
                { 
                  "filter-mapping",
                  childNode.getNodeName() 
                };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } //end:  for (int j=0; j<childNodeList.getLength(); j++)

        // Both required checks return before anything is appended. A rejected mapping therefore
        // leaves all the parallel vectors untouched and still aligned.
        if (filtMapName == null)
        {
            Object[] args = { "filter-mapping", "filter-name" };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        // A mapping must name a target. Without either a url-pattern or a servlet-name it is
        // dropped after the error.
        if (url == null && servletName == null)
        {
            Object[] args = { "filter-mapping", "url-pattern or servlet-name" };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Distinguish between a URL-pattern and servlet
        // for the filter mapping.
        //
        if (url != null)
        {
            urlFilterMappings.addElement(url);

            //
            // Keep the canonicalized pattern alongside the original
            //
            urlFilterMappingsInternal.addElement(
                    ApplicationInfo.CanonicalizePath(url));

            urlFilterNames.addElement(filtMapName);
            // Every mapping adds exactly one dispatcher entry, even when it has no <dispatcher>,
            // so the dispatcher vector keeps the same length as the mapping vectors. A mapping
            // with no dispatchers gets the Constants.EMPTY_VECTOR object instead of its own empty
            // Vector.
            if (dispatchers != null && !dispatchers.isEmpty())
            {
                urlFilterDispatchers.addElement(dispatchers);
            }
            else
            {
                urlFilterDispatchers.addElement(Constants.EMPTY_VECTOR);
            }
        }
        else
        {
            // The servlet-name side follows the same rule: servletFilterMappings,
            // servletFilterNames and servletFilterDispatchers grow by one element each, together.
            servletFilterMappings.addElement(servletName);
            servletFilterNames.addElement(filtMapName);
            if (dispatchers != null && !dispatchers.isEmpty())
            {
                servletFilterDispatchers.addElement(dispatchers);
            }
            else
            {
                servletFilterDispatchers.addElement(Constants.EMPTY_VECTOR);
            }
        }

    } //end: private void parseFilterMapping( Node n, String ddPath)

    /*****************************************************************
     * Takes a <listener> element in the Deployment Descriptor and
     * adds into a vector of listeners the specified listener class.
     *****************************************************************/
    private void parseListener( Node n, String ddPath )
    {
        //
        // See if child <listener-class> element exists
        //
        NodeList childNodeList = n.getChildNodes();
        for (int j=0; j<childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item( j );

            // Every <listener-class> child is appended, so one <listener> holding two of them
            // registers two classes. An empty or non-text <listener-class> is skipped silently,
            // and a <listener> with none adds nothing, without a missing-tag error.
            if ( childNode.getNodeName().equals( "listener-class" ) )
            {
                Node pcDataNode = childNode.getFirstChild();
                if ( containsOnlyPCData( pcDataNode ) &&
                     pcDataNode.getNodeValue() != null    
                   )
                {
                    //
                    // Add trimmed value
                    //
                    String listener = pcDataNode.getNodeValue().trim();
                    // Listener classes keep document order, and the same class name may be
                    // appended more than once.
                    listenerClasses.addElement(listener);
                }
            }
            else if ( childNode.getNodeName().equals("#text") || 
                      childNode.getNodeName().equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }
            else 
            {
                Object[] args = 
                { 
                  "listener",
                  childNode.getNodeName() 
                };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } //end:  for (int j=0; j<childNodeList.getLength(); j++)
    } //end: private void parseListener( Node n, String ddPath)

    /**
     * Takes a <servlet> element in the Deployment Descriptor and
     * stores its configuration.
     * This element can occur multiple times within the Deployment
     * Descriptor.
     *
     * @param   Node n
     *          the node which contains the <servlet> element
     *
     * @param   String ddPath
     *          The path to the file being parsed; used in error messages
     */
    private void parseServlet( Node n, String ddPath )
    {
        // A <servlet> with no children is reported and skipped, so nothing is added to
        // servletsPrefs.
        Node currentChild = n.getFirstChild();

        if (currentChild == null)
        {
            Object[] args = 
            {
                "servlet"
            };
            String msg = MessageFormat.format(
                                 ErrorMsg.getMessage( "ERR_EMPTY_TOP_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Data to collect about the servlet
        //
        boolean usingServletClass = false;
        boolean usingJspFile      = false;
        boolean gotAnIconTag      = false;
        String servletSmallIcon   = null;
        String servletLargeIcon   = null;
        String servletName        = null;
        String servletDisplayName = null;
        String servletDescription = null;
        String servletClass       = null;
        String jspFile            = null;
        Hashtable servletInitParms= new Hashtable();
        // -1 marks "no <load-on-startup> element". The element itself can never produce a negative
        // value, because of the clamp below.
        int loadOnStartup         = -1;
        Hashtable securityRoles   = new Hashtable();

        //
        // See if child tags exist
        //
        do 
        {
            String currentName = currentChild.getNodeName();

            //---------------------------------------------------------------------------------------
            // Handle the complex "icon" nested element
            //---------------------------------------------------------------------------------------
            if (currentName.equals("icon"))
            {
                // Set icon information if not set; otherwise complain
                if (gotAnIconTag == true) 
                {
                    Object[] args = 
                    {
                        "servlet",
                        "icon"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                    // In a do-while, continue jumps to the while condition, which still advances
                    // currentChild to the next sibling. Only the duplicate <icon> is skipped; the
                    // loop does not spin on the same node.
                    continue;
                } 
                
                //
                // Set flag that the tag has been encountered so that 
                // multiple sub-tags aren't processed
                //
                gotAnIconTag = true;

                NodeList childNodeList = currentChild.getChildNodes();
                for (int j=0; j<childNodeList.getLength(); j++)
                {
                    Node grandChildNode = childNodeList.item( j );
    
                    if ( grandChildNode.getNodeName().equals( "small-icon" ) )
                    {
                        if (servletSmallIcon != null)
                        {
                            Object[] args = 
                        {
                            "servlet",
                            "small-icon"
                        };
                            String msg = MessageFormat.format(
                                                 ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                            logError( msg, ddPath );
                        }
                        else 
                        {
                            Node pcDataNode = grandChildNode.getFirstChild();
                            if ( containsOnlyPCData( pcDataNode ) &&
                                 pcDataNode.getNodeValue() != null    
                               )
                            {
                                //
                                // Set value to trimmed value
                                //
                                servletSmallIcon = 
                                        pcDataNode.getNodeValue().trim();
                            }
                        }
                    }
                    else if (grandChildNode.getNodeName().equals("large-icon"))
                    {
                        if (servletLargeIcon != null)
                        {
                            Object[] args = 
                        {
                            "servlet",
                            "large-icon"
                        };
                            String msg = MessageFormat.format(
                                                 ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                            logError( msg, ddPath );
                        }
                        else 
                        {
                            Node pcDataNode = grandChildNode.getFirstChild();
                            if ( containsOnlyPCData( pcDataNode ) &&
                                 pcDataNode.getNodeValue() != null    
                               )
                            {
                                //
                                // Set value to trimmed value
                                //
                                servletLargeIcon = 
                                        pcDataNode.getNodeValue().trim();
                            }
                        }
                    }
                    else if ( grandChildNode.getNodeName().equals("#text") || 
                              grandChildNode.getNodeName().equals("#comment") 
                            )
                    {
                        //
                        // Text and comment nodes are ignored.
                        //
                    }
                    else 
                    {
                        Object[] args = 
                        { 
                          "servlet",
                          grandChildNode.getNodeName() 
                        };
                        String msg = MessageFormat.format(
                                             ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                        logError( msg, ddPath );
                    } 
                } //end:  for (int j=0; j<childNodeList.getLength(); j++)
            }

            //---------------------------------------------------------------------------------------
            // Handle the required "servlet-name" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("servlet-name"))
            {
                if (servletName != null)
                {
                    Object[] args = 
                    {
                        "servlet",
                        "servlet-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        servletName = pcDataNode.getNodeValue().trim();
                    }
                }
            }

            //---------------------------------------------------------------------------------------
            // Handle optional "display-name" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("display-name"))
            {
                if (servletDisplayName != null)
                {
                    Object[] args = 
                    {
                        "servlet",
                        "display-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        servletDisplayName = pcDataNode.getNodeValue().trim();
                    }
                }
            }

            //---------------------------------------------------------------------------------------
            // Handle the optional "description" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("description"))
            {
                if (servletDescription != null)
                {
                    Object[] args = 
                    {
                        "servlet",
                        "description"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    // An empty <description/> is reported, but servletDescription stays null. A
                    // second <description> is therefore accepted rather than flagged as extra.
                    if (pcDataNode == null)
                    {
                        Object[] args = 
                        { 
                          "servlet",
                          "description",
                          "description"
                        };
                        String msg = MessageFormat.format(
                                             ErrorMsg.getMessage( "ERR_CONTAINS_EMPTY_TAG"), args );
                        logError( msg, ddPath );
                    }
                    else if ( containsOnlyPCData( pcDataNode ) &&
                              pcDataNode.getNodeValue() != null    
                            )
                    {
                        //
                        // Set value to trimmed value
                        //
                        servletDescription = pcDataNode.getNodeValue().trim();
                    }
                }
            }

            //---------------------------------------------------------------------------------------
            // Handle either the "Servlet-class" or "jsp-file" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("servlet-class"))
            {
                if (usingServletClass) 
                {
                    Object[] args = 
                    {
                        "servlet",
                        "servlet-class"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else if (usingJspFile)
                {
                    Object[] args = 
                    { 
                      "servlet",
                      "servlet-class",
                      "jsp-file"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_TAG_CONFLICT"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    // The flag is set as soon as the element is seen, even if its text is empty
                    // and servletClass stays null. A second <servlet-class> or a later <jsp-file>
                    // is then still refused, and the servlet fails the servlet-class/jsp-file
                    // check below.
                    usingServletClass = true;
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        servletClass = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("jsp-file"))
            {
                if (usingJspFile)
                {
                    Object[] args = 
                    {
                        "servlet",
                        "jsp-file"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else if (usingServletClass)
                {
                    Object[] args = 
                    { 
                      "servlet",
                      "jsp-file",
                      "servlet-class"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_TAG_CONFLICT"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    // As with servlet-class, the flag tracks that the element appeared, not that
                    // it had a value. An empty <jsp-file/> still blocks a later <servlet-class>.
                    usingJspFile = true;
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        jspFile = pcDataNode.getNodeValue().trim();
                    }
                }
            }

            //---------------------------------------------------------------------------------------
            // Handle the optional "init-param" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("init-param"))
            {
                // Init-params from every <init-param> child are merged into one table. How
                // parseInitParams handles a repeated name is decided there.
                parseInitParams(currentChild, ddPath, servletInitParms);
            }

            //---------------------------------------------------------------------------------------
            // Handle the optional "load-on-startup" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("load-on-startup"))
            {
                Node pcDataNode = currentChild.getFirstChild();
                try 
                {
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        String seq = pcDataNode.getNodeValue().trim();
                        // If <load-on-startup> appears more than once, no extra-tag error is
                        // raised and the last parsable value wins.
                        loadOnStartup = Integer.parseInt(seq);
                    }
                }
                catch (Exception e)
                {
                    // donothing
                }
                // load-on-startup is -1 only when the element is absent. Once the element is
                // present, a negative or unparsable value becomes 0. For example, "3" gives 3,
                // "-5" gives 0, and "abc" leaves -1 after the failed parse, which is then raised
                // to 0.
                if (loadOnStartup < 0)
                {
                    loadOnStartup = 0;
                }
            }  //end: servlet "load-on-startup" element

            //---------------------------------------------------------------------------------------
            // Construct a "security-role-ref"
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("security-role-ref"))
            {
                // Role references from every <security-role-ref> child accumulate in this one
                // table, which is then attached to the servlet config.
                parseSecurityRoleRef(currentChild, ddPath, securityRoles);
            }

            //---------------------------------------------------------------------------------------
            // At this point, handle any white space caused by the formatting of the XML
            //---------------------------------------------------------------------------------------
            else if ( currentName.equals("#text") || 
                      currentName.equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }

            //---------------------------------------------------------------------------------------
            // Otherwise, we have an item that is not allowed in a <servlet> element
            //---------------------------------------------------------------------------------------
            else 
            {
                Object[] args = 
                { 
                  "servlet",
                  currentName 
                };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } while ((currentChild = currentChild.getNextSibling()) != null);


        //--------------------------------------------------------------------------------------
        //
        //              Check Constraints
        //
        //--------------------------------------------------------------------------------------

        if (servletName == null)
        {
            // servlet-name is checked first. A servlet missing both its name and its class reports
            // only the missing name.
            Object[] args = { "servlet", "servlet-name" };

            String msg = MessageFormat.format(
                                 ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        // Exactly one of servletClass and jspFile must hold text. ERR_BAD_SERVLET_TAG1 covers
        // neither, and ERR_BAD_SERVLET_TAG2 below covers both.
        if ( servletClass == null && jspFile == null)
        {
            logError( ErrorMsg.getMessage( "ERR_BAD_SERVLET_TAG1"), ddPath );
            return;
        }

        if ( servletClass != null && jspFile != null)
        {
            logError( ErrorMsg.getMessage( "ERR_BAD_SERVLET_TAG2"), ddPath );
            return;
        }

        //
        // Construct a servlet config object for specifying the servlet preferences
        //
        JSServletConfig prefs = new JSServletConfig( context, 
                servletName,          servletClass,    servletInitParms,          loadOnStartup);

        //
        // Set the optional servlet preferences
        //
        prefs.setSmallIcon(servletSmallIcon);
        // The optional values may be null; each setter receives whatever was collected, including
        // null for elements that were absent or empty.
        prefs.setLargeIcon(servletLargeIcon);
        prefs.setDisplayName(servletDisplayName);
        prefs.setDescription(servletDescription);
        prefs.setJspName(jspFile);
        prefs.setSecurityRoles(securityRoles);
        //
        // Put the servlet preferences info in a ApplicationInfo-wide hash table for easy lookup.
        //
        servletsPrefs.put(servletName, prefs);
    } //end: private void parseServlet( Node n, String ddPath )


} //end: class ApplicationInfo
