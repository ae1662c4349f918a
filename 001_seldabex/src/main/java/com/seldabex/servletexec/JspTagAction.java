/*
 * Collects the descriptor data of one custom tag or tag file as plain fields and then builds a
 * javax.servlet.jsp.tagext TagInfo from them, plus a TagFileInfo for tag files. createTagInfo must
 * run after the attributes, variables and teinfo have been filled in, because it copies them at
 * that moment. It also records the tag library's required JSP version for getRequiredVersion.
 */
package com.seldabex.servletexec;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;

public class JspTagAction implements Serializable {
    
	// TagInfo parameters
    public String name = null;
    public String tagclass = null;
    public String teiclass = null;
    public String bodycontent = null;
    public String displayname = null;
    public String smallicon = null;
    public String largeicon = null;
    public String info = null;
    public String example = null;     // not in TagInfo
    
    // stores JspTagActionAttrs
    public Hashtable attributes = new Hashtable();
    
    // stores JspTagVariableInfos
    public Vector variables = new Vector();
 
	// used for instances of javax.servlet.jsp.tagext.DynamicAttributes
	public boolean dynamicAttributes = false;
 
	// used to hold tagclass and teiclass
	public Class tagclazz = null;
	public Class teiclazz = null;
    
	// used for custom actions
    public TagInfo tagInfo = null;
    public TagExtraInfo teinfo = null;

    // used for tag files
	public TagFileInfo tagFileInfo = null;
	public boolean isTagFile;
	
	public String dependencyPath = null;
	
	private String jspVersion = null;
    
	/**
	 * isTagFile is fixed at construction and separates tag-file actions from custom actions with a
	 * tag class.
	 */
	public JspTagAction( boolean isTagFile ) {
		this.isTagFile = isTagFile;
	}

    /**
     * The TagFileInfo wraps the TagInfo just built, so the single-argument createTagInfo has to
     * run first, as it does here.
     */
    public void createTagInfo( TagLibraryInfo taglib, String name, String path  ) {
		
		createTagInfo( taglib );
        this.tagFileInfo = new TagFileInfo( name, path, tagInfo );
    }

    public void createTagInfo( TagLibraryInfo taglib ) {

        TagAttributeInfo[] attributesInfo = null;
        // An empty attribute table leaves attributesInfo null rather than a zero-length array. The
        // array order follows the Hashtable enumeration, not the declaration order.
        if ( attributes.size() > 0 ) {
            attributesInfo = new TagAttributeInfo[ attributes.size() ];
			Enumeration keys = attributes.keys();
			int i = 0;
			while (keys.hasMoreElements()) {
				String name = (String)keys.nextElement();
				JspTagActionAttr attr = (JspTagActionAttr)attributes.get(name);
				attributesInfo[ i ] = new TagAttributeInfo( name, attr.required,
					attr.type, attr.rtexprvalue, attr.fragment, attr.description, 
					attr.getIsDeferredValue(), attr.getIsDeferredMethod(), 
					attr.getDeferredValueType(), attr.getDeferredMethodSignature() );
				i++;
			}
        }
   
        TagVariableInfo[] variablesInfo = null;
        if (variables.size() > 0) {
            variablesInfo = new TagVariableInfo[ variables.size() ];
            for (int i=0; i<variables.size(); i++) {
                variablesInfo[ i ] = ((JspTagVariableInfo)(variables.elementAt(i)))
					.getTagVariableInfo();
            }
        }
        
        tagInfo = new TagInfo( name, tagclass, bodycontent, info, taglib, teinfo,
                               attributesInfo, displayname, smallicon, largeicon,
                               variablesInfo, dynamicAttributes);
                                   
		// The extra-info object is linked back to the new TagInfo, so it refers to this tag's
		// data.
		if (teinfo != null) {
            teinfo.setTagInfo(tagInfo);
        }
        
        this.jspVersion  = taglib.getRequiredVersion();
    }

	// A SimpleTag can't have JSP body content, so such a tag action
	// is not usable.
	public boolean isUseable() {
	
        boolean result = true;
	
	    // The check applies only when bodycontent is exactly "JSP". tagclazz must then be
	    // non-null, because isAssignableFrom is called with it.
	    if (bodycontent != null) {
    
            if (bodycontent.equals("JSP")) {
		
        	    if (javax.servlet.jsp.tagext.SimpleTag.class.isAssignableFrom(tagclazz)) {
				    result = false;
            	}
        	}
    	}

        return result;
    }
	
	public String getRequiredVersion() {
		return jspVersion;
	}
	
	public boolean implementsJspIdConsumer() {
		// A missing tag class counts as not implementing JspIdConsumer.
		return tagclazz == null ?  
			false 
			:
			javax.servlet.jsp.tagext.JspIdConsumer.class.isAssignableFrom(tagclazz);
	}
}
