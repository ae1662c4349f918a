package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SESessionManagerConfiguration;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

// Application settings, with private helpers that append filter, filter-mapping, listener
// and servlet elements to a web application descriptor document.
public class ApplicationInfo 
{
  private ServerHostInfo info;
  private SESessionManagerConfiguration config = null;
  
  public String smallIcon = null;
  public String largeIcon = null;
  public String displayName = null;
  public String description = null;
  /**
   * servletsPrefs values are JSServletConfig objects. Only the values are read, and the keys are
   * ignored.
   */
  public Hashtable servletsPrefs    = new Hashtable();
  public Hashtable securityRoles    = new Hashtable();

  public Vector listenerClasses = new Vector();
  
  /**
   * urlFilterMappings, urlFilterNames and urlFilterDispatchers are parallel vectors. Index i of
   * each describes one filter-mapping. Each dispatcher entry is a Vector of strings, which may be
   * empty but not null. The servlet-name trio below follows the same rule.
   */
  public Vector urlFilterDispatchers = new Vector();
  public Vector servletFilterDispatchers = new Vector();
  public Vector orderedFilterNames = new Vector();
  /**
   * filters maps a filter name to its FilterInfo. Its iteration order is not used for output.
   */
  public Hashtable filters = new Hashtable();
  public Vector urlFilterMappings = new Vector();
  public Vector urlFilterNames = new Vector();
  public Vector servletFilterMappings = new Vector();	//Vector of servlet Names associated with filter name.
  public Vector servletFilterNames = new Vector();		//Vector of filter names
  
  /**
   * Each format method appends after the root's existing children, so the order in which the
   * methods are called fixes the section order in the descriptor.
   */
  private void formatFilters(Document doc){
  	// This returns when filters is empty, even if orderedFilterNames still holds names, so the two
  	// collections must be kept in step.
  	if (filters.isEmpty()){
		return;
  	}
	
	Element webApp = doc.getDocumentElement();
		
	// Filters are written in the order of orderedFilterNames, not in the unordered order of the
	// filters table. Every name in that vector must have an entry in filters, or the lookup yields
	// null and the first getter call throws.
	Enumeration keys = orderedFilterNames.elements();
	
	if(keys != null){
		while(keys.hasMoreElements()){
			
			String filterName = (String)keys.nextElement();
			// This local info hides the info field for the rest of the loop.
			FilterInfo info = (FilterInfo)filters.get(filterName);
			
			//<filter>
			Element filterTag = doc.createElement("filter");
			// A DOM node can have only one parent, so every indent and newline gets a fresh text
			// node rather than reusing one. The layout puts four spaces before a web-app child,
			// eight before its children and twelve before theirs. A trailing indent node before
			// each closing tag lines that tag up with its opening tag.
			Text t = doc.createTextNode("\n");
			filterTag.appendChild(t);
			//<icon>
			Element iconTag = doc.createElement("icon");	        
	        t = doc.createTextNode("\n");
	        iconTag.appendChild(t);
	        
	        String smallIcon = info.getSmallIcon();
	        String largeIcon = info.getLargeIcon();
	        
	        //<small-icon>
	        if(smallIcon != null){
	        	t = doc.createTextNode("            ");
	        	iconTag.appendChild(t);
	        	Element smallIconTag = doc.createElement("small-icon");
	        	t = doc.createTextNode(smallIcon);
	        	smallIconTag.appendChild(t);
	        	iconTag.appendChild(smallIconTag);
	        	t = doc.createTextNode("\n");
				iconTag.appendChild(t);
	        }        
	        //</small-icon>
	        
	        //<large-icon>
	        if(largeIcon != null){
	        	t = doc.createTextNode("            ");
	        	iconTag.appendChild(t);
	        	Element largeIconTag = doc.createElement("large-icon");
	        	t = doc.createTextNode(largeIcon);
	        	largeIconTag.appendChild(t);
	        	iconTag.appendChild(largeIconTag);
	        	t = doc.createTextNode("\n");
				iconTag.appendChild(t);
	        }
			//</large-icon>
			if(smallIcon != null || largeIcon != null){
				//</icon> tag
				t = doc.createTextNode("        ");
			    iconTag.appendChild(t);
				//<icon> tag
				t = doc.createTextNode("        ");
				filterTag.appendChild(t);
				filterTag.appendChild(iconTag);
				t = doc.createTextNode("\n");
				filterTag.appendChild(t);
			}
			//</icon>
						
			//<filter-name>
			t = doc.createTextNode("        ");
	        filterTag.appendChild(t);
	        Element filterNameTag = doc.createElement("filter-name");
	        t = doc.createTextNode(filterName);
	        filterNameTag.appendChild(t);
	        filterTag.appendChild(filterNameTag);
	        t = doc.createTextNode("\n");
			filterTag.appendChild(t);
			//</filter-name>
	        
	        //<display-name>
	        String displayName = info.getDisplayName();
	        if(displayName != null) {
	        	t = doc.createTextNode("        ");
	        	filterTag.appendChild(t);
	        	Element displayNameTag = doc.createElement("display-name");
	        	t = doc.createTextNode(displayName);
	        	displayNameTag.appendChild(t);
	        	filterTag.appendChild(displayNameTag);
	        	t = doc.createTextNode("\n");
				filterTag.appendChild(t);
	        }
	        //</display-name>

	        //<description>
	        String description = info.getDescription();
	        if(description!=null) {
	        	t = doc.createTextNode("        ");
	        	filterTag.appendChild(t);
	        	  Element descriptionTag = doc.createElement("description");
	            t = doc.createTextNode(description);
	            descriptionTag.appendChild(t);
	            filterTag.appendChild(descriptionTag);
	            t = doc.createTextNode("\n");
				filterTag.appendChild(t);
	        }
	        //</description>

	        //<filter-class>
	        t = doc.createTextNode("        ");
	        filterTag.appendChild(t);
	        Element filterClassTag = doc.createElement("filter-class");
	        // filter-class is always written, whatever getFilterClass returns.
	        t = doc.createTextNode(info.getFilterClass());
	        filterClassTag.appendChild(t);
	        filterTag.appendChild(filterClassTag);
	        t = doc.createTextNode("\n");
			filterTag.appendChild(t);
	        //</filter-class>
			
			Hashtable initParams = info.getInitParams();
			// Init-param order follows Hashtable key enumeration, which is unspecified, so
			// repeated runs may list parameters differently.
			Enumeration names = initParams.keys();
			while(names.hasMoreElements()){
				Element initParamTag = doc.createElement("init-param");
		        t = doc.createTextNode("\n");
		        initParamTag.appendChild(t);
		        
		        //<param-name>
		        t = doc.createTextNode("            ");
		        initParamTag.appendChild(t);
		        Element paramNameTag = doc.createElement("param-name");
		        String paramName = (String)names.nextElement();	
		        t = doc.createTextNode(paramName);
		        paramNameTag.appendChild(t);
		        initParamTag.appendChild(paramNameTag);
		        t = doc.createTextNode("\n");
		        initParamTag.appendChild(t);
		        //</param-name>
				
		        //<param-value>
		        t = doc.createTextNode("            ");
		        initParamTag.appendChild(t);
				// The cast assumes every value in the init-param table is an InitParam keyed by
				// its name.
				InitParam p = (InitParam)initParams.get(paramName);

				Element paramValueTag = doc.createElement("param-value");
		        String paramValue = p.getValue();
		        t = doc.createTextNode(paramValue);
		        paramValueTag.appendChild(t);
		        initParamTag.appendChild(paramValueTag);  
		        t = doc.createTextNode("\n");
		        initParamTag.appendChild(t);
		        //</param-value>
		        
		        //<description> (optional)
		        String paramDescription = p.getDescription();
		        if(paramDescription != null){
		        	t = doc.createTextNode("            ");
		        	initParamTag.appendChild(t);
		        	Element paramDescriptionTag = doc.createElement("description");
		        	t = doc.createTextNode(paramDescription);
		        	paramDescriptionTag.appendChild(t);
		        	initParamTag.appendChild(paramDescriptionTag);
		        	t = doc.createTextNode("\n");
		        	initParamTag.appendChild(t);
		        }
		        //</description>
		        
		        //</init-param>
		        t = doc.createTextNode("        ");
		        initParamTag.appendChild(t);
		        
		        //<init-param>
		        t = doc.createTextNode("        ");
				filterTag.appendChild(t);
				filterTag.appendChild(initParamTag);
				t = doc.createTextNode("\n");
				filterTag.appendChild(t);
			}
			 

			//</filter>
	        t = doc.createTextNode("    ");
	        filterTag.appendChild(t);
			//<filter> tag
			t = doc.createTextNode("    ");
			webApp.appendChild(t);
			webApp.appendChild(filterTag);
			t = doc.createTextNode("\n");
			webApp.appendChild(t);
		}
		   	
		//</filter>	
	}
	
  }
  
  /**
   * Each mapping is a filter-mapping element holding filter-name, then url-pattern or
   * servlet-name, then zero or more dispatcher elements.
   */
  private void formatFilterMappings(Document doc){
	Element webApp = doc.getDocumentElement();
	Element dispatcherTag;
	Vector dispatcherVector;

	
	// All url-pattern mappings are appended before all servlet-name mappings, so the document
	// keeps that grouping rather than the order in which mappings were added.
	if (!urlFilterMappings.isEmpty()){
		// The loop is bounded by urlFilterMappings only. If urlFilterNames or urlFilterDispatchers
		// is shorter, elementAt throws ArrayIndexOutOfBoundsException.
		for(int i=0; i<urlFilterMappings.size(); i++){
			//<filter-mapping>
			Element filterMappingTag = doc.createElement("filter-mapping");
			Text t = doc.createTextNode("\n");
			filterMappingTag.appendChild(t);
			//<filter-name>
			
			Element filterNameTag = doc.createElement("filter-name");
			Element urlPatternTag = doc.createElement("url-pattern");
					
			String filterName = (String)urlFilterNames.elementAt(i);
			String urlPattern = (String)urlFilterMappings.elementAt(i);
						
			t = doc.createTextNode("        ");
			filterMappingTag.appendChild(t);
			t = doc.createTextNode(filterName);
			filterNameTag.appendChild(t);
			filterMappingTag.appendChild(filterNameTag);
			t = doc.createTextNode("\n");
			filterMappingTag.appendChild(t);
			//</filter-name>
			//<url-pattern>
			t = doc.createTextNode("        ");
			filterMappingTag.appendChild(t);
			t = doc.createTextNode(urlPattern);
			urlPatternTag.appendChild(t);
			filterMappingTag.appendChild(urlPatternTag);
			t = doc.createTextNode("\n");
			filterMappingTag.appendChild(t);
			//</url-pattern>

			dispatcherVector = (Vector)urlFilterDispatchers.elementAt(i);
			//<dispatcher>
			if (!dispatcherVector.isEmpty()){
				// One dispatcher element is written per string in the vector, in vector order.
				for(int j=0; j<dispatcherVector.size(); j++){
					t = doc.createTextNode("        ");
					filterMappingTag.appendChild(t);
					dispatcherTag = doc.createElement("dispatcher");
					t = doc.createTextNode((String)(dispatcherVector.elementAt(j)));
					dispatcherTag.appendChild(t);
					filterMappingTag.appendChild(dispatcherTag);
					t = doc.createTextNode("\n");
					filterMappingTag.appendChild(t);
				}
			}
			//</dispatcher>
			
			//</filter-mapping>
			t = doc.createTextNode("    ");
			filterMappingTag.appendChild(t);
			//<filter-mapping> tag
			t = doc.createTextNode("    ");
			webApp.appendChild(t);
			webApp.appendChild(filterMappingTag);
			t = doc.createTextNode("\n");
			webApp.appendChild(t);
		}
	}
	if (!servletFilterMappings.isEmpty()){
		// The loop is bounded by servletFilterMappings only. servletFilterNames and
		// servletFilterDispatchers must hold at least as many entries.
		for(int i=0; i<servletFilterMappings.size(); i++){
			//<filter-mapping>
						Element filterMappingTag = doc.createElement("filter-mapping");
						Text t = doc.createTextNode("\n");
						filterMappingTag.appendChild(t);
						//<filter-name>
						
						Element filterNameTag = doc.createElement("filter-name");
						Element servletNameTag = doc.createElement("servlet-name");
								
						String filterName = (String)servletFilterNames.elementAt(i);
						String servletName = (String)servletFilterMappings.elementAt(i);
									
						t = doc.createTextNode("        ");
						filterMappingTag.appendChild(t);
						t = doc.createTextNode(filterName);
						filterNameTag.appendChild(t);
						filterMappingTag.appendChild(filterNameTag);
						t = doc.createTextNode("\n");
						filterMappingTag.appendChild(t);
						//</filter-name>
						//<servlet-name>
						t = doc.createTextNode("        ");
						filterMappingTag.appendChild(t);
						t = doc.createTextNode(servletName);
						servletNameTag.appendChild(t);
						filterMappingTag.appendChild(servletNameTag);
						t = doc.createTextNode("\n");
						filterMappingTag.appendChild(t);
						//</servlet-name>
			
						dispatcherVector = (Vector)servletFilterDispatchers.elementAt(i);
						//<dispatcher>
						if (!dispatcherVector.isEmpty()){
							for(int j=0; j<dispatcherVector.size(); j++){
								t = doc.createTextNode("        ");
								filterMappingTag.appendChild(t);
								dispatcherTag = doc.createElement("dispatcher");
								t = doc.createTextNode((String)(dispatcherVector.elementAt(j)));
								dispatcherTag.appendChild(t);
								filterMappingTag.appendChild(dispatcherTag);
								t = doc.createTextNode("\n");
								filterMappingTag.appendChild(t);
							}
						}
						//</dispatcher>
						
						//</filter-mapping>
						t = doc.createTextNode("    ");
						filterMappingTag.appendChild(t);
						//<filter-mapping> tag
						t = doc.createTextNode("    ");
						webApp.appendChild(t);
						webApp.appendChild(filterMappingTag);
						t = doc.createTextNode("\n");
						webApp.appendChild(t);
					}
			}
	return;
  }
  
  /**
   * Each listener class name becomes a listener element with a single listener-class child, in
   * vector order.
   */
  private void formatListeners(Document doc)
  {
	// With no listeners nothing is appended, not even whitespace.
	if(listenerClasses.isEmpty()){
		return;
	}
	//<webapp>
	Element webApp = doc.getDocumentElement();
	for(int i=0; i<listenerClasses.size(); i++){
		//<listener>
		Element listenerTag = doc.createElement("listener");
		Text t = doc.createTextNode("\n");
        listenerTag.appendChild(t);
        //<listener-class>
        Element listenerClassTag = doc.createElement("listener-class");
        t = doc.createTextNode("        ");
        listenerTag.appendChild(t);	
        Text clazz = doc.createTextNode((String)listenerClasses.elementAt(i));
        listenerClassTag.appendChild(clazz);
        listenerTag.appendChild(listenerClassTag);
        //</listener-class>
        t = doc.createTextNode("\n");
		listenerTag.appendChild(t);
		//</listener>
		t = doc.createTextNode("    ");
		listenerTag.appendChild(t);
		//<listener> tag
		t = doc.createTextNode("    ");
		webApp.appendChild(t);
		webApp.appendChild(listenerTag);
		t = doc.createTextNode("\n");
		webApp.appendChild(t);
	}
	return;
  }
  
  /**
   * Each entry of servletsPrefs is written as a servlet element. Icons come first, then
   * servlet-name, display-name, description, servlet-class or jsp-file, init-params,
   * load-on-startup and security-role-refs.
   */
  private void formatServlets(Document doc)
  {
  	// With no servlet entries nothing is appended to the document.
  	if (servletsPrefs.isEmpty()){
  		return;
  	}
	//<webapp>
	Element webApp = doc.getDocumentElement();
	// Servlets come out in Hashtable enumeration order, which is unspecified and unrelated to
	// insertion or load order.
	Enumeration keys = servletsPrefs.keys();
    
    if(keys != null)
	while(keys.hasMoreElements())
	{
	    // This local config hides the SESessionManagerConfiguration field for the rest of the
	    // loop.
	    JSServletConfig config =
		(JSServletConfig)servletsPrefs.get(keys.nextElement());
	    
	    String servletName    = config.getServletName();
	    
        // A servlet named exactly "JspServlet" is left out when it has no init parameters. With at
        // least one parameter, it is written like any other servlet.
        if(servletName.equals("JspServlet") && 
          (config.getInitParameters().size()==0))
           continue;

	        	//<servlet>
	    		Element servletTag = doc.createElement("servlet");
	    		Text t = doc.createTextNode("\n");
				servletTag.appendChild(t);
				
				//<icon>
				Element iconTag = doc.createElement("icon");	        
		        t = doc.createTextNode("\n");
		        iconTag.appendChild(t);
		        
		        String smallIcon = config.getSmallIcon();
		        String largeIcon = config.getLargeIcon();
		        
		        //<small-icon>
		        if(smallIcon != null){
		        	t = doc.createTextNode("            ");
		        	iconTag.appendChild(t);
		        	Element smallIconTag = doc.createElement("small-icon");
		        	t = doc.createTextNode(smallIcon);
		        	smallIconTag.appendChild(t);
		        	iconTag.appendChild(smallIconTag);
		        	t = doc.createTextNode("\n");
					iconTag.appendChild(t);
		        }        
		        //</small-icon>
		        
		        //<large-icon>
		        if(largeIcon != null){
		        	t = doc.createTextNode("            ");
		        	iconTag.appendChild(t);
		        	Element largeIconTag = doc.createElement("large-icon");
		        	t = doc.createTextNode(largeIcon);
		        	largeIconTag.appendChild(t);
		        	iconTag.appendChild(largeIconTag);
		        	t = doc.createTextNode("\n");
					iconTag.appendChild(t);
		        }
				//</large-icon>
				if(smallIcon != null || largeIcon != null){
					//</icon> tag
					t = doc.createTextNode("        ");
				    iconTag.appendChild(t);
					//<icon> tag
					t = doc.createTextNode("        ");
					servletTag.appendChild(t);
					servletTag.appendChild(iconTag);
					t = doc.createTextNode("\n");
					servletTag.appendChild(t);
				}
				//</icon>

			    //<servlet-name>
			    t = doc.createTextNode("        ");
		        servletTag.appendChild(t);
		        Element servletNameTag = doc.createElement("servlet-name");
		        t = doc.createTextNode(servletName);
		        servletNameTag.appendChild(t);
		        servletTag.appendChild(servletNameTag);
		        t = doc.createTextNode("\n");
				servletTag.appendChild(t);
				//</servlet-name>
		        
		        //<display-name>
		        String displayName = config.getDisplayName();
		        if(displayName != null) {
		        	t = doc.createTextNode("        ");
		        	servletTag.appendChild(t);
		        	Element displayNameTag = doc.createElement("display-name");
		        	t = doc.createTextNode(displayName);
		        	displayNameTag.appendChild(t);
		        	servletTag.appendChild(displayNameTag);
		        	t = doc.createTextNode("\n");
					servletTag.appendChild(t);
		        }
		        //</display-name>

		        //<description>
		        String description = config.getDescription();
		        if(description!=null) {
		        	t = doc.createTextNode("        ");
		        	servletTag.appendChild(t);
		        	  Element descriptionTag = doc.createElement("description");
		            t = doc.createTextNode(description);
		            descriptionTag.appendChild(t);
		            servletTag.appendChild(descriptionTag);
		            t = doc.createTextNode("\n");
					servletTag.appendChild(t);
		        }
		        //</description>

		        if(config.getClassName()!=null) {
			        //<servlet-class>
			        t = doc.createTextNode("        ");
			        servletTag.appendChild(t);
			        Element servletClassTag = doc.createElement("servlet-class");
			        t = doc.createTextNode(config.getClassName());
			        servletClassTag.appendChild(t);
			        servletTag.appendChild(servletClassTag);
			        t = doc.createTextNode("\n");
					servletTag.appendChild(t);
			        //</servlet-class>
		        } else if(config.getJspName()!=null) {
			        //<jsp-file>
			        t = doc.createTextNode("        ");
			        servletTag.appendChild(t);
			        Element jspFileTag = doc.createElement("jsp-file");
			        t = doc.createTextNode(config.getJspName());
			        jspFileTag.appendChild(t);
			        servletTag.appendChild(jspFileTag);
			        t = doc.createTextNode("\n");
					servletTag.appendChild(t);
			        //</jsp-file>
		        }

		        //<init-param>
		        Hashtable initParams = config.getInitParameters();
				Enumeration names = initParams.keys();
				
				while(names.hasMoreElements())
				{
			        Element initParamTag = doc.createElement("init-param");
			        t = doc.createTextNode("\n");
			        initParamTag.appendChild(t);
			        
			        //<param-name>
			        t = doc.createTextNode("            ");
			        initParamTag.appendChild(t);
			        Element paramNameTag = doc.createElement("param-name");
			        String paramName = (String)names.nextElement();	
			        t = doc.createTextNode(paramName);
			        paramNameTag.appendChild(t);
			        initParamTag.appendChild(paramNameTag);
			        t = doc.createTextNode("\n");
			        initParamTag.appendChild(t);
			        //</param-name>

			        //<param-value>
					InitParam p = (InitParam)initParams.get(paramName);
			        t = doc.createTextNode("            ");
			        initParamTag.appendChild(t);
			        Element paramValueTag = doc.createElement("param-value");
			        String paramValue = p.getValue();
			        t = doc.createTextNode(paramValue);
			        paramValueTag.appendChild(t);
			        initParamTag.appendChild(paramValueTag);
			        t = doc.createTextNode("\n");
			 		initParamTag.appendChild(t);
			        //</param-value>
			        
			        //<description> (optional)
			        String paramDescription = p.getDescription();
			        if(paramDescription != null){
			        	t = doc.createTextNode("            ");
			        	initParamTag.appendChild(t);
			        	Element paramDescriptionTag = doc.createElement("description");
			        	t = doc.createTextNode(paramDescription);
			        	paramDescriptionTag.appendChild(t);
			        	initParamTag.appendChild(paramDescriptionTag);
			        	t = doc.createTextNode("\n");
			        	initParamTag.appendChild(t);
			        }
			        //</description>
			        
			        //</init-param>
			        t = doc.createTextNode("        ");
			        initParamTag.appendChild(t);
			        
			        //<init-param>
			        t = doc.createTextNode("        ");
					servletTag.appendChild(t);
					servletTag.appendChild(initParamTag);
					t = doc.createTextNode("\n");
					servletTag.appendChild(t);
				}
					//</init-param>

					//<load-on-startup>
					int loadOrder = config.getLoadOrder();
					
					// A negative load order means no load-on-startup element. Zero and above are
					// written verbatim, so 0 gives <load-on-startup>0</load-on-startup>.
					if(loadOrder >= 0)
					{
						t = doc.createTextNode("        ");
				        servletTag.appendChild(t);
				        Element loadOnStartupTag = doc.createElement("load-on-startup");
						t = doc.createTextNode(String.valueOf(loadOrder));
						loadOnStartupTag.appendChild(t);
						servletTag.appendChild(loadOnStartupTag);
				        t = doc.createTextNode("\n");
						servletTag.appendChild(t);
				    }
					//</load-on-startup>

					Hashtable securityRoles = config.getSecurityRoles();
					
					// A null or empty role table writes no security-role-ref elements.
					if(securityRoles != null && !securityRoles.isEmpty()){
						
						Enumeration roleNames =	securityRoles.keys();
						
						// One security-role-ref element is written per role entry, in Hashtable
						// key order.
						while(roleNames.hasMoreElements()){
							Element securityRoleRefTag = doc.createElement("security-role-ref");
							t = doc.createTextNode("\n");
							securityRoleRefTag.appendChild(t);
							
							String roleName = (String)roleNames.nextElement();
							// The role table must map each role name to a SecurityRoleRef. The
							// name itself becomes role-name, and getLink supplies role-link.
							SecurityRoleRef ref = (SecurityRoleRef)securityRoles.get(roleName);
							
							//<description> (optional)
							description = ref.getDescription();
							// The optional description is placed before role-name inside each
							// security-role-ref.
							if(description != null){
								t = doc.createTextNode("            ");
								securityRoleRefTag.appendChild(t);
			        			Element descriptionTag = doc.createElement("description");
			        			t = doc.createTextNode(description);
			        			descriptionTag.appendChild(t);
			        			securityRoleRefTag.appendChild(descriptionTag);
			        			t = doc.createTextNode("\n");
			        			securityRoleRefTag.appendChild(t);
							}
							//</description>
							
							//<role-name>
							t = doc.createTextNode("            ");
							securityRoleRefTag.appendChild(t);
							Element roleNameTag = doc.createElement("role-name");
							t = doc.createTextNode(roleName);
							roleNameTag.appendChild(t);
							securityRoleRefTag.appendChild(roleNameTag);
							t = doc.createTextNode("\n");
		        			securityRoleRefTag.appendChild(t);
		        			//</role-name>

		        			//<role-link> 
		        			t = doc.createTextNode("            ");
							securityRoleRefTag.appendChild(t);
							Element roleLinkTag = doc.createElement("role-link");
							String roleLink = ref.getLink();
							t = doc.createTextNode(roleLink);
							roleLinkTag.appendChild(t);
							securityRoleRefTag.appendChild(roleLinkTag);
							t = doc.createTextNode("\n");
		        			securityRoleRefTag.appendChild(t);
		        			//</role-link> 
							
							t = doc.createTextNode("        ");
			        		securityRoleRefTag.appendChild(t);
							//</security-role-ref>
							t = doc.createTextNode("        ");
							servletTag.appendChild(t);
							servletTag.appendChild(securityRoleRefTag);
							t = doc.createTextNode("\n");
							servletTag.appendChild(t);
						}
				    }
					//</security-role-ref>
					//</servlet>
					t = doc.createTextNode("    ");
					servletTag.appendChild(t);
					//<servlet> tag
					t = doc.createTextNode("    ");
					webApp.appendChild(t);
					webApp.appendChild(servletTag);
					t = doc.createTextNode("\n");
					webApp.appendChild(t);
	}
	//</servlet>
	return;
  }
}
