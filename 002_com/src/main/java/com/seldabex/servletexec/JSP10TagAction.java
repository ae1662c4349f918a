/*
 * Holds the descriptor fields of one custom tag and turns them into a JSP TagInfo. The fields,
 * including teinfo, are filled in first; createTagInfo then converts the attributes table and the
 * variables vector into arrays, builds tagInfo from them with the string fields and taglib, and
 * links teinfo back to it.
 */
package com.seldabex.servletexec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;

public class JSP10TagAction
{
    // taglib info
    public String               name = null;
    public String               tagclass = null;
    public String               teiclass = null;
    public String               bodycontent = null;
    public String               displayname = null;
    public String               smallicon = null;
    public String               largeicon = null;
    public String               info = null;
    public String               example = null;

    /**
     * Maps attribute name to JSP10TagActionAttr; entries are read through the key enumeration, so
     * the built attribute array follows Hashtable order, not declaration order.
     */
    public Hashtable            attributes = new Hashtable();
    /**
     * Each element must be a TagVariableInfo, since createTagInfo casts every entry to that type.
     */
    public Vector               variables = new Vector();
    
    public Class                tagclazz = null;
    public Class                teiclazz = null;
    public TagInfo              tagInfo = null;

    public TagExtraInfo         teinfo = null;
    
    public void createTagInfo(TagLibraryInfo taglib)
    {
        // Stays null when the tag has no attributes, so TagInfo gets null rather than an empty
        // array.
        TagAttributeInfo[] attributesInfo = null;

        if (this.attributes.size() > 0)
        {
            attributesInfo = new TagAttributeInfo[this.attributes.size()];

            Enumeration enumeration = this.attributes.keys();
            int i = 0;
            
            while (enumeration.hasMoreElements())
            {
                String name = (String)enumeration.nextElement();
                JSP10TagActionAttr attr = (JSP10TagActionAttr)this.attributes.get(name);
                // The index only advances here, so with three keys the array is filled at 0, 1 and
                // 2 exactly.
                attributesInfo[i++] = new TagAttributeInfo(name, attr.required,
                                                           attr.type,
                                                           attr.rtexprvalue);
            }
        }

        // Likewise null when no variables are declared.
        TagVariableInfo[] variablesInfo = null;

        if (this.variables.size() > 0)
        {
            variablesInfo = new TagVariableInfo[this.variables.size()];
            for (int i = 0; i < this.variables.size(); i++)
                variablesInfo[i] = (TagVariableInfo)this.variables.elementAt(i);
        }

        this.tagInfo = new TagInfo(this.name,
                                   this.tagclass,
                                   this.bodycontent,
                                   this.info,
                                   taglib,
                                   this.teinfo,
                                   attributesInfo,
                                   this.displayname,
                                   this.smallicon,
                                   this.largeicon,
                                   variablesInfo);

        // Only when extra info exists is it told which TagInfo it belongs to, after tagInfo is
        // built.
        if (this.teinfo != null)
            this.teinfo.setTagInfo(this.tagInfo);
    }

}
