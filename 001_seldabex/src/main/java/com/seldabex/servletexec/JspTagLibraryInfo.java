/*
 * Describes one tag library as used by a parsed JSP page, extending the standard TagLibraryInfo.
 * Descriptor values are filled in through setters after construction. Plain tags and tag files
 * share the tagExtActions map, keyed by short name. Each JspTagAction's isTagFile flag decides
 * whether it is exposed through the tag lookups or the tag-file lookups. getTags and getTagFiles
 * build their arrays on the first call and cache them in the inherited fields, so actions added to
 * the map afterwards do not appear in those arrays. Functions are kept in an array that grows by
 * one slot for each addFunction call.
 */
package com.seldabex.servletexec;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.FunctionInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

public class JspTagLibraryInfo extends TagLibraryInfo
{
   /**
    * Leaving tags and tagFiles null marks their caches as not yet built. functions starts as an
    * empty array, so addFunction and numFunctions work before any function exists.
    */
   public JspTagLibraryInfo(String prefix,
                            String uri,
                            JspParsedPage parsedPage) {
      super(prefix, uri);
      info      = null;
      jspversion = null;
      shortname = null;
      tlibversion = null;
      urn       = null;
      tags      = null;
      tagFiles  = null;
      functions = new FunctionInfo[0];
      this.parsedPage = parsedPage;
   }

   
   public String getTagLibVersion() {
       return tlibversion;
   }

   public String getDisplayName() {
       return displayname;
   }

   public String getSmallIcon() {
       return smallicon;
   }

   public String getLargeIcon() {
       return largeicon;
   }

   public String getTagDir() {
       return tagdir;
   }

   public boolean isXml() {
       return isXmlSyntax;
   }

   public String getRequiredVersion() {
       return jspversion;
   }
   
   /**
    * Passing a zero-length TagLibraryInfo array makes toArray allocate a correctly sized array of
    * that runtime type, which is what makes the cast valid.
    */
   public TagLibraryInfo[] getTagLibraryInfos() {
	  Collection infos = parsedPage.getTagExtensions().values();
	  TagLibraryInfo[] arrayType = new TagLibraryInfo[0];
	  return (TagLibraryInfo[]) infos.toArray(arrayType);
   }

    /**
     * Maps each short name to its JspTagAction, for tags and tag files alike. Code outside this
     * class fills it through the public field.
     */
    public Hashtable tagExtActions = new Hashtable();

   public void setInfoString(String value) {
       info = value;
   }

   public void setReliableURN(String value) {
       urn = value;
   }

   public void setRequiredVersion(String value) {
       jspversion = value;
   }
   
   public void setShortName(String value) {
       shortname = value;
   }
   
   public void setTagLibVersion(String value) {
       tlibversion = value;
   }
   
   public void setDisplayName(String value) {
       displayname = value;
   }
   
   public void setSmallIcon(String value) {
       smallicon = value;
   }
   
   public void setLargeIcon(String value) {
       largeicon = value;
   }
   
   public void setTagDir(String value) {
       tagdir = value;
   }
   
   public void setIsXml(boolean value) {
       isXmlSyntax = value;
   }


   /**
    * Returns null both for an unknown name and for a name bound to a tag file.
    */
   public TagInfo getTag(String shortname) {
      JspTagAction action = (JspTagAction)tagExtActions.get(shortname);
      if (action == null || action.isTagFile)
         return null;
      else
         return action.tagInfo;
   }

   /**
    * Works in two passes over the map: the first counts the plain tags so the array has exactly
    * that length, and the second fills it.
    */
   public TagInfo[] getTags() { 
      if (tags != null)
         return tags;
      Enumeration keys = tagExtActions.keys();
      int numTags = 0;
      while (keys.hasMoreElements()) {
         if (!((JspTagAction)tagExtActions.get(keys.nextElement())).isTagFile)
            numTags++;
      }
      tags = new TagInfo[numTags];
      // Hashtable enumeration order is unspecified, so the array order does not follow the order
      // in which actions were added.
      keys = tagExtActions.keys();
      for (int i = 0; keys.hasMoreElements(); ) {
         JspTagAction action = (JspTagAction)tagExtActions.get(keys.nextElement());
         if (!action.isTagFile) {
            tags[i++] = action.tagInfo;
         }
      }
      return tags;
   } 


   /**
    * Mirrors getTag: returns null for an unknown name and for a name bound to a plain tag.
    */
   public TagFileInfo getTagFile(String shortname) {
      JspTagAction action = (JspTagAction)tagExtActions.get(shortname);
      if (action == null || !action.isTagFile)
         return null;
      else
         return action.tagFileInfo;
   }

   /**
    * Built and cached the same way as getTags, counting and collecting only the actions flagged as
    * tag files.
    */
   public TagFileInfo[] getTagFiles() {
      if (tagFiles != null)
         return tagFiles;
      Enumeration keys = tagExtActions.keys();
      int numTagFiles = 0;
      while (keys.hasMoreElements()) {
         if (((JspTagAction)tagExtActions.get(keys.nextElement())).isTagFile)
            numTagFiles++;
      }
      tagFiles = new TagFileInfo[numTagFiles];
      keys = tagExtActions.keys();
      for (int i = 0; keys.hasMoreElements(); ) {
         JspTagAction action = (JspTagAction)tagExtActions.get(keys.nextElement());
         if (action.isTagFile) {
            tagFiles[i++] = action.tagFileInfo;
         }
      }
      return tagFiles;
   } 

   /**
    * Add a FunctionInfo bean that represents a function in this taglib.
    */

   public void addFunction(FunctionInfo fInfo) {
      // Copies the existing entries into an array one slot longer and puts the new function last.
      // For example, two functions become a three-element array with the new one at index 2.
      FunctionInfo[] temp = new FunctionInfo[functions.length + 1];
      int i;
      for (i = 0; i < functions.length; i++)
          temp[i] = functions[i];
      temp[i] = fInfo;
      functions = temp;
   }

   public int numFunctions() {
      return functions.length;
   }
   
   protected JspParsedPage parsedPage;
   private String displayname;
   private String smallicon;
   private String largeicon;
   private String tagdir;
   private boolean isXmlSyntax = false;
}
