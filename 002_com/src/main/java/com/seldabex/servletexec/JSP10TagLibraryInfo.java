/*
 * Extends the servlet API's TagLibraryInfo so that its descriptive fields are filled after
 * construction through setters rather than through the constructor. Tag lookups are answered from
 * the tagExtActions table, which maps each tag's short name to a JSP10TagAction whose tagInfo is
 * handed out. getTags builds its array from that table on the first call and caches it in the
 * inherited tags field. Tags added to the table after that first call therefore never appear in
 * the array.
 */
package com.seldabex.servletexec;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

public class JSP10TagLibraryInfo extends TagLibraryInfo
{
    /**
     * Keyed by tag short name; getTag and getTags cast every value to JSP10TagAction, so any other
     * value type would fail with a ClassCastException.
     */
    public Hashtable tagExtActions = new Hashtable();
    private String displayname;
    private String smallicon;
    private String largeicon;

    public JSP10TagLibraryInfo(String prefix, String uri)
    {
        super(prefix, uri);
        // Clears the inherited fields so they stay null until a setter fills them; tags being null
        // is also what tells getTags that its array has not been built yet.
        super.info            = null;
        super.jspversion      = null;
        super.shortname       = null;
        super.tlibversion     = null;
        super.urn             = null;
        super.tags            = null;
    }

    /**
     * Only this library is known here, not the others the page imports.
     */
    public TagLibraryInfo[] getTagLibraryInfos()
    {
        return new TagLibraryInfo[] { this };
    }

    public String getTagLibVersion()
    {
        return super.tlibversion;
    }

    public String getDisplayName()
    {
        return displayname;
    }

    public String getSmallIcon()
    {
        return smallicon;
    }

    public String getLargeIcon()
    {
        return largeicon;
    }

    public void setInfoString(String info)
    {
        super.info = info;
    }

    public void setReliableURN(String reliableURN)
    {
        super.urn = reliableURN;
    }

    public void setRequiredVersion(String requiredVersion)
    {
        super.jspversion = requiredVersion;
    }

    public void setShortName(String shortname)
    {
        super.shortname = shortname;
    }

    public void setTagLibVersion(String tagLibVersion)
    {
        super.tlibversion = tagLibVersion;
    }

    public void setDisplayName(String displayname)
    {
        this.displayname = displayname;
    }

    public void setSmallIcon(String smallicon)
    {
        this.smallicon = smallicon;
    }

    public void setLargeIcon(String largeicon)
    {
        this.largeicon = largeicon;
    }

    public TagInfo getTag(String shortName)
    {
        // A short name that is not in the table gives null rather than an exception.
        JSP10TagAction action = (JSP10TagAction) tagExtActions.get(shortName);
        if (action == null)
            return null;
        return action.tagInfo;
    }

    public TagInfo[] getTags()
    {
        // An array built by an earlier call is returned as is, even if tagExtActions has changed
        // since.
        if (super.tags != null)
            return super.tags;

        // The array is sized from the same table it is filled from, so the loop fills every slot
        // exactly once.
        super.tags = new TagInfo[tagExtActions.size()];

        Enumeration enumeration = tagExtActions.keys();
        // Hashtable key order is unspecified, so the order of the tags in the array need not match
        // the order in which they were added.
        for (int i = 0; enumeration.hasMoreElements(); i++)
        {
            Object shortname = enumeration.nextElement();
            JSP10TagAction tagAction = (JSP10TagAction)
                tagExtActions.get(shortname);
            super.tags[i] = tagAction.tagInfo;
        }

        return super.tags;
    }
}
