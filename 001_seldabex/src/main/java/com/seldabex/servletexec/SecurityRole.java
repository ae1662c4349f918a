package com.seldabex.servletexec;

import com.seldabex.servletexec.util.StringHelper;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  This class defines a ServletExec user security role and the web
    applications it applies to.*/

public class SecurityRole {

   private String name = null;
   private String description = null;
   private Hashtable users;
   private Hashtable groups;
   private Hashtable apps;
   private Hashtable appPath;
   private String reference = null;
   private String application = null;

   /* Definitions for a ordinary delimiter. */
   public static final String COMPLEX_INDICATOR = ",";
   public static final String SIMPLE_DELIMS = ", ";

   /* Definition for a complex delimiter. */
   public static final String COMPLEX_DELIM = "|";

   /**
      The class constructor for one argument.
      @param name  Role name.*/

   public SecurityRole (String name) {
      this.name = name;
      users  = new Hashtable();
      groups = new Hashtable();
      apps = new Hashtable();
      appPath = new Hashtable();
      }

   /**
      The class constructor for two arguments.
      @param name    Role name.
      @param webapp  Web application the role applies to.*/

   public SecurityRole (String name, SecurityRole webapp) {
      this(name);
      addApp(webapp);
      }

   /**
      Method to get the role name.
      @return  role name.*/

   public String getName () {
      return name;
      }

   /**
      Method to get the role description.
      @return  role description.*/

   public String getDescription () {
      return description;
      }

   /**
      Method to set the role description.
      @param s Role description.*/

   public void setDescription (String s) {
      description = s;
      }

   /**
      Method to add a user to this role.
      @param user  User to add.
      @return      true if successfully added.
                   false if user already existed.*/

   public boolean addUser (String user) {
      // Keys map to themselves, so a non-null get means the user is already present.
      if (!users.isEmpty() && users.get(user) != null) return false;
      users.put(user, user);
      return true;
      }

   /**
      Method to get the user hashtable.
      @return a Hashtable of this role's constituent users.*/

   public Hashtable getUsers() {
      return users;
      }

   /**
      Method to delete a user from this role.
      @param user The user to delete.*/

   public void delUser (String user) {
      users.remove(user);
      }

   /**
      Method to determine if a particular String represents a complex user name.
      Complex users are users who's names contain delimiters.
      @return true if a complex user name.*/

   public static boolean isComplex(String s) {
      // A name containing a comma is complex; whitespace-only strings never are.
      return (!StringHelper.isWhiteSpace(s) && s.indexOf(COMPLEX_INDICATOR) != -1) ? true : false;
   }

   /**
      Method to get a comma-separated list of this role's users.
      @return a String of this role's users.*/

   public String getUserString () {
      // Separates names with ", " and wraps complex names in "|" so their commas are not read as
      // separators; for example, users a and "b,c" give "a, |b,c|" in hashtable order.
      StringBuffer buf = new StringBuffer();
      Enumeration keys = users.keys();
      int i = 0;
      while (keys.hasMoreElements()) {
         if (i > 0)
            buf.append(SIMPLE_DELIMS);
         String s = (String)keys.nextElement();
         if (isComplex(s))
            s = COMPLEX_DELIM + s + COMPLEX_DELIM;
         buf.append(s);
         i++;
         }
      return buf.toString();
   }

   /**
      Method to check if a particular user is in this role.
      @return true if the user belongs.*/

   public boolean isUserInRole (String user) {
      if (users.get(user) != null) return true;
      return false;
   }

   /**
     Method to remove all users from this role.*/

   public void clearUsers () {
       Enumeration keys = users.keys() ;
       while( keys.hasMoreElements() ) {
            String userName = (String)keys.nextElement();
            // Every listed user is expected in ServletExec.Users; a name missing there makes user
            // null here.
            SecurityUser user =  (SecurityUser)ServletExec.Users.get( userName  );
            user.delRole( name );
       }

       // Emptying the table happens after the per-user role removal, because that loop walks these
       // keys.
       users.clear();
   }

   /**
      Method to add a group to this role.
      @param group  Group to add.
      @return   true if successfully added.
                false if group already existed.*/

   public boolean addGroup (String group) {
      if (groups.get(group) != null) return false;
      groups.put(group, group);
      return true;
      }

   /**
      Method to get the groups hashtable.
      @return A Hashtable of this role's constituent groups.*/

   public Hashtable getGroups () {
      return groups;
      }

   /**
      Method to get a comma-separated list of this role's groups.
      @return a String of this role's groups.*/

   public String getGroupString () {
      String s = "";
      Enumeration keys = groups.keys();
      while (keys.hasMoreElements()) {
         // Reference comparison works only because s starts as the literal "" and is later a
         // different string.
         if (s == "")
            s = (String)keys.nextElement();
         else
            s += "," + keys.nextElement();
         }
      return s;
      }

   /**
      Method to remove all groups from this role.*/

   public void clearGroup () {
      groups.clear();
      }

   /*
        add a web application (as a role) to the
	list of web applications this role applies to,
	replacing any entry with the same application name.

	@param webappRole Role for web application to add.
	@return   always true.
   */
   public boolean addApp (SecurityRole webappRole) {
      // Entries are keyed by the app role's application name, so a role with the same name
      // replaces the earlier entry.
      apps.put( webappRole.getAppName(), webappRole);
      return true;
   }

   public Hashtable getApps () {
      return apps;
   }

   public void delApp( String appName ) {
      apps.remove( appName );
   }

   public void clearApp () {
      apps.clear();
      // Clears the application name along with the app list.
      application = "";
   }

   public String getAppString () {
      String s = "";
      Enumeration keys = apps.keys();
      while (keys.hasMoreElements()) {
         if (s == "")
            s = (String)keys.nextElement();
         else
            s += "," + keys.nextElement();
         }
      return s;
   }

   public void setAppName( String appName) { application = appName; }

   public String getAppName() { return application; }

   /**
    * The first path recorded for an app is kept; later calls return false and change nothing.
    */
   public boolean setAppPath(String app, String path)
   {
     String p = (String)appPath.get(app);
     if( p == null  ) {
       appPath.put(app,path);
       return true;
     }
     return false;
   }

   /**
    * Looks up the path for this role's own application name.
    */
   public String getAppPath() { return (String)appPath.get(application); }

   public String getAppPath(String app) { return (String)appPath.get(app); }
}
