package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import org.w3c.dom.Node;

/**
 * Holds the security settings and environment entries read from one web application's deployment
 * descriptor. Each parse method reads one DOM element, sends every problem to logError together
 * with the descriptor path ddPath, and carries on parsing instead of throwing.
 */
public class ApplicationInfo {

   private String name;
   public String description = null;
   /**
    * Initial capacity 0, growing one element at a time.
    */
   public Vector securityConstraints = new Vector(0,1);
   public Hashtable securityRoles = new Hashtable();
   private Hashtable envEntries = new Hashtable();
   public String authMethod = null;
   public String realmName = null;
   public String formLoginPage = null;
   public String formErrorPage = null;
   /**
    * Records that a login-config element has already been seen, because authMethod and the other
    * login fields can still be null after one has been parsed.
    */
   private boolean haveLoginConfig = false;

   /**
    * Builds one SecurityConstraint from a security-constraint element and appends it to
    * securityConstraints. It is appended only when at least one web-resource-collection is valid;
    * collections that fail validation are left out and the valid ones are kept.
    */
   private void parseSecurityConstraint(Node n, String ddPath) {
      Vector webResourceCollections = new Vector();
      AuthConstraint authConstraint    = null;
      UserDataConstraint userDataConstraint = null;
      Node currentNode;
      Node currentSubNode;
      String currentNodeName;
      String currentSubNodeName;
      String displayname = null;

      // there should be one or more web-resource-collection nodes,
      // zero or one auth-constraint nodes, and one or zero
      // user-data-constraint nodes
      if((currentNode = n.getFirstChild()) == null) {

         // a security-constraint node must not be empty
         Object args[] = {"security-constraint"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
            args), ddPath);
         return;
      }

      // DOM gives whitespace between tags as "#text" nodes and XML comments as "#comment" nodes,
      // so each loop skips those names rather than reporting them as invalid sub-elements.
      do {
         // get the node name
         currentNodeName = currentNode.getNodeName();

         if(currentNodeName.equals("display-name")) {
            if((currentSubNode = currentNode.getFirstChild()) == null) {
               // display-name should not be empty
               Object args[] = {"display-name"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EMPTY_TAG"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               // Values are trimmed, so surrounding whitespace or line breaks in the descriptor
               // text are never part of the stored value.
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null) {
                      displayname = textNode.getNodeValue().trim();
               }
            }

         // a security-constraint node can have one or more
         // web-resource-collection nodes
         } else if(currentNodeName.equals("web-resource-collection")) {

            // a web-resource-collection node must have one or more child nodes
            if((currentSubNode = currentNode.getFirstChild()) == null) {

               Object args[] = {"web-resource-collection"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
                  args), ddPath);

            } else {
               String webResourceName = null;
               Vector urlPatterns = new Vector(0,1);
               Vector httpMethods = new Vector(0,1);
               String description = null;
               Node textNode;

               do {
                  // get the sub-node name
                  currentSubNodeName = currentSubNode.getNodeName();

                  if(currentSubNodeName.equals("web-resource-name")) {
                     // The first web-resource-name wins; later ones are only reported.
                     if(webResourceName != null) {
                        Object args[] = {"web-resource-collection",
                           "web-resource-name"};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                           args), ddPath);
                     } else {
                        textNode = currentSubNode.getFirstChild();
                        if(containsOnlyPCData(textNode)
                           && textNode.getNodeValue() != null) {
                              webResourceName =
                                 textNode.getNodeValue().trim();
                        }
                     }

                  } else if(currentSubNodeName.equals("url-pattern")) {
                     // Each web-resource-collection node can have one
                     // or more url-pattern nodes.
                     textNode = currentSubNode.getFirstChild();
                     if(containsOnlyPCData(textNode)
                        && textNode.getNodeValue() != null) {
                           urlPatterns.addElement(
                              textNode.getNodeValue().trim());
                     }

                  } else if(currentSubNodeName.equals("http-method")) {
                     // Each web-resource-collection node can have zero
                     // or more http-method nodes.
                     textNode = currentSubNode.getFirstChild();
                     if(containsOnlyPCData(textNode)
                        && textNode.getNodeValue() != null) {
                           httpMethods.addElement(
                              textNode.getNodeValue().trim());
                     }

                  } else if(currentSubNodeName.equals("description")) {
                     // Each web-resource-collection node can have zero
                     // or one description nodes.
                     if(description != null) {
                        Object args[] = {"web-resource-collection",
                           "description"};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                           args), ddPath);
                     } else {
                        textNode = currentSubNode.getFirstChild();
                        if(containsOnlyPCData(textNode)
                           && textNode.getNodeValue() != null) {
                              description = textNode.getNodeValue().trim();
                        }
                     }

                  } else if(!currentSubNodeName.equals("#text")
                     && !currentSubNodeName.equals("#comment")) {

                     // There are no other web-resource-collection
                     // sub-nodes.
                     Object args[] = {"web-resource-collection",
                        currentSubNodeName};
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
                        args), ddPath);
                  }

               } while((currentSubNode = currentSubNode.getNextSibling())
                  != null);

               // Only one of the two missing-tag errors is reported per collection: a missing name
               // hides a missing url-pattern.
               if(webResourceName == null) {
                  Object args[] = {"web-resource-collection",
                     "web-resource-name"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_MISSING_TAG"),
                     args), ddPath);

               } else if(urlPatterns.isEmpty()) {
                  Object args[] = {"web-resource-collection", "url-pattern"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_MISSING_TAG"),
                     args), ddPath);

               } else {
                  // Each web-resource-collection node must have a
                  // web-resource-name node, one or more url-pattern
                  // nodes, and zero or more http-method nodes.
                  WebResourceCollection collection =
                     new WebResourceCollection(webResourceName);
                  collection.setUrlPatterns(urlPatterns);
                  // An empty httpMethods vector is passed on as is when no http-method child was
                  // given.
                  collection.setHttpMethods(httpMethods);
                  collection.setDescription(description);
                  webResourceCollections.addElement(collection);
               }
            }

         // A security-constraint node can have zero or one auth-constraint
         // nodes.
         } else if(currentNodeName.equals("auth-constraint")) {
            // The first auth-constraint wins; a second one is reported in the else branch and its
            // contents are not read.
            if(authConstraint == null) {
               authConstraint = new AuthConstraint();

               // get auth-constraint child nodes
               currentSubNode = currentNode.getFirstChild();
               Vector roleNames = new Vector(0,1);

               String description =
                  null; // Each auth-constraint node can have
                        // zero or one description nodes.

               if(currentSubNode != null) {
                  do {
                     // get the sub-node name
                     currentSubNodeName = currentSubNode.getNodeName();

                     if(currentSubNodeName.equals("role-name")) {
                        // Each auth-constraint node can have zero or
                        // more role-name nodes to declare its roles.
                        Node textNode = currentSubNode.getFirstChild();
                        if(containsOnlyPCData(textNode)
                           && textNode.getNodeValue() != null) {
                              roleNames.addElement(
                                 textNode.getNodeValue().trim());
                        }

                     } else if(currentSubNodeName.equals("description")) {
                        // Each auth-constraint node can have zero or
                        // one description nodes.
                        if(authConstraint.getDescription() != null) {
                           Object args[] = {"auth-constraint",
                              "description"};
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                              args), ddPath);
                        } else {
                           Node textNode = currentSubNode.getFirstChild();
                           if(containsOnlyPCData(textNode)
                              && textNode.getNodeValue() != null) {
                                 authConstraint.setDescription(
                                    textNode.getNodeValue().trim());
                           }
                        }

                     } else if(!currentSubNodeName.equals("#text")
                        && !currentSubNodeName.equals("#comment")) {

                        // There are no other auth-constraint
                        // sub-nodes.
                        Object args[] = {"auth-constraint",
                           currentSubNodeName};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
                           args), ddPath);
                     }

                  } while((currentSubNode = currentSubNode.getNextSibling())
                     != null);
               }

               authConstraint.setRoleNames(roleNames);
               Enumeration newroles = roleNames.elements();
               while(newroles.hasMoreElements()) {
                  String s = (String)newroles.nextElement();
               }

            } else {
               Object args[] = {"security-constraint", "auth-constraint"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            }

         // a security-constraint node can have zero or one
         // user-data-constraint nodes
         } else if(currentNodeName.equals("user-data-constraint")) {

            if(userDataConstraint != null) {

               // more than one user-data-constraint node is found
               Object args[] = {"security-constraint",
                  "user-data-constraint"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);

            } else {
               // there should one transport-guarantee node and zero or one
               // description node
               String transportGuarantee = null;
               String description = null;

               // get user-data-constraint child nodes
               currentSubNode = currentNode.getFirstChild();
               // An empty user-data-constraint is reported and no UserDataConstraint is created,
               // so the security constraint ends up with a null one.
               if(currentSubNode == null) {
                  Object args[] = {"user-data-constraint","description"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
                     args), ddPath);
               } else {
                  do {
                     // get the sub-node name
                     currentSubNodeName = currentSubNode.getNodeName();

                     if(currentSubNodeName.equals("transport-guarantee")) {

                        // A user-data-constraint node must have exactly
                        // one transport-guarantee node.
                        if(transportGuarantee != null) {
                           Object args[] = {"user-data-constraint",
                              "transport-guarantee"};
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                              args), ddPath);
                        } else {
                           Node textNode = currentSubNode.getFirstChild();
                           if(containsOnlyPCData(textNode)
                              && textNode.getNodeValue() != null
                              ) {
                                 transportGuarantee =
                                    textNode.getNodeValue().trim();
                           }
                        }

                     } else if(currentSubNodeName.equals("description")) {

                        // The user-data-constraint node can have zero or
                        // one description nodes.
                        if(description != null) {
                           Object args[] = {"user-data-constraint",
                              "description"};
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                              args), ddPath);
                        } else {
                           Node textNode = currentSubNode.getFirstChild();
                           if(containsOnlyPCData(textNode)
                              && textNode.getNodeValue() != null
                              ) {
                                 description = textNode.getNodeValue().trim();
                           }
                        }

                     } else if(!currentSubNodeName.equals("#text")
                        && !currentSubNodeName.equals("#comment")) {

                        // There are no other user-data-constraint
                        // sub-nodes.
                        Object args[] = {"user-data-constraint",
                           currentSubNodeName};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
                           args), ddPath);
                     }

                  } while((currentSubNode = currentSubNode.getNextSibling())
                     != null);

                  // The description alone does not make a user-data-constraint valid; without a
                  // transport-guarantee the whole element is dropped.
                  if(transportGuarantee == null) {
                     // A user-data-constraint node must have a
                     // transport-guarantee node.
                     Object args[] = {"user-data-constraint",
                        "transport-guarantee"};
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_MISSING_TAG"),
                        args), ddPath);
                  } else {
                     userDataConstraint =
                        new UserDataConstraint(transportGuarantee);
                     userDataConstraint.setDescription(description);
                  }
               }
            }

         } else if(!currentNodeName.equals("#text")
            && !currentNodeName.equals("#comment")) {

            // There are no other security-constraint sub-nodes.
            Object args[] = {"security-constraint", currentNodeName};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
               args), ddPath);
         }

      } while((currentNode = currentNode.getNextSibling())
            != null);

      // A constraint without any valid collection is not stored, even when its auth-constraint and
      // user-data-constraint parsed cleanly.
      if(webResourceCollections.isEmpty()) {
         // A security-constraint node must have at least one
         // web-resource-name node
         Object args[] = {"security-constraint", "web-resource-name"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"),
            args), ddPath);
      } else {
         SecurityConstraint sC =
            new SecurityConstraint(webResourceCollections);
         // displayname, authConstraint and userDataConstraint may each still be null here.
         sC.setName(displayname);
         sC.setAuthConstraint(authConstraint);
         sC.setUserDataConstraint(userDataConstraint);
         securityConstraints.addElement(sC);
      }
   }

   /**
    * Reads the login-config element into the public authMethod, realmName, formLoginPage and
    * formErrorPage fields. Only one login-config per application is accepted.
    */
   private void parseLoginConfig(Node n, String ddPath) {
      if(haveLoginConfig) {
         // more than one login-config node is found
         Object args[] = {"web-app", "login-config"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
            args), ddPath);
         return;
      }
      // The flag is set before the body is parsed, so a second login-config is rejected even when
      // the first one was empty or held only errors.
      haveLoginConfig = true;

      // there should zero or one auth-method nodes, zero or one
      // realm-name nodes, and zero or one form-login-config nodes
      Node currentNode;
      // An empty login-config returns here, before the default at the end of this method is
      // applied, so authMethod stays null rather than becoming "NONE".
      if((currentNode = n.getFirstChild()) == null) {
         // a login-config node can be empty
         return;
      }

      Node currentSubNode;
      String currentNodeName;
      String currentSubNodeName;
      do {
         // get the node name
         currentNodeName = currentNode.getNodeName();

         if(currentNodeName.equals("auth-method")) {
            if(authMethod != null) {

               // more than one auth-method node is found
               Object args[] = {"login-config", "auth-method"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);

            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null) {
                     authMethod = textNode.getNodeValue().trim();
               }
               // The checks below are exact and case-sensitive, so "basic" is reported as an
               // invalid method. A DIGEST or invalid value is only logged; it stays in authMethod
               // and a later auth-method is still rejected as a duplicate.
               if(authMethod.equals("DIGEST")) {
                  // unsupported auth method
                  Object args[] = {"login-config", "auth-method"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_NOT_SUPPORTED"),
                     args), ddPath);
               } else if(!authMethod.equals("BASIC")
                  && !authMethod.equals("FORM")
                  && !authMethod.equals("CLIENT-CERT")) {

                  // invalid auth method
                  Object args[] = {"login-config", "auth-method", authMethod};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_INVALID_AUTHMETHOD"),
                     args), ddPath);
               }
            }

         } else if(currentNodeName.equals("realm-name")) {
            // The first realm-name wins; later ones are reported and ignored.
            if(realmName != null) {

               // more than one realm-name node is found
               Object args[] = {"login-config", "realm-name"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);

            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null) {
                     realmName = textNode.getNodeValue().trim();
               }
            }

         } else if(currentNodeName.equals("form-login-config")) {
            // A repeated form-login-config is detected only through the stored formLoginPage
            // field.
            if(formLoginPage != null) {

               // more than one form-login-config node is found
               Object args[] = {"login-config", "form-login-config"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);

            } else {
               // there should be one form-login-page node and
               // one form-error-page node

               // get form-login-config child nodes
               if((currentSubNode = currentNode.getFirstChild()) == null) {

                  Object args[] = {"form-login-config"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
                     args), ddPath);

               } else {
                  // the pages are stored only when both are present
                  String localFormLoginPage = null;
                  String localFormErrorPage = null;
                  Node textNode = null;

                  do {
                     // get the sub-node name
                     currentSubNodeName = currentSubNode.getNodeName();

                     if(currentSubNodeName.equals("form-login-page")) {
                         if(localFormLoginPage != null) {
                            Object args[] = {"form-login-config",
                               "form-login-page"};
                            logError(MessageFormat.format(
                               ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                               args), ddPath);
                         } else {
                            textNode = currentSubNode.getFirstChild();
                            if(containsOnlyPCData(textNode)
                               && textNode.getNodeValue() != null) {
                                  localFormLoginPage =
                                     textNode.getNodeValue().trim();
                            }
                         }
                      } else if(currentSubNodeName.equals("form-error-page")) {
                         if(localFormErrorPage != null) {
                            Object args[] = {"form-login-config",
                               "form-error-page"};
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                              args), ddPath);
                        } else {
                           textNode = currentSubNode.getFirstChild();
                           if(containsOnlyPCData(textNode)
                              && textNode.getNodeValue() != null) {
                                 localFormErrorPage =
                                    textNode.getNodeValue().trim();
                           }
                        }
                     } else if(!currentSubNodeName.equals("#text")
                           && !currentSubNodeName.equals("#comment")) {

                        // There are no other form-login-config sub-nodes.
                        Object args[] = {"form-login-config",
                           currentSubNodeName};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
                           args), ddPath);
                     }

                  } while((currentSubNode = currentSubNode.getNextSibling())
                     != null);

                  if(localFormLoginPage == null) {
                     // A form-login-config node must have a form-login-page
                     // node.
                     Object args[] = {"form-login-config", "form-login-page"};
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_MISSING_TAG"),
                        args), ddPath);
                  }
                  if(localFormErrorPage == null) {
                     // A form-login-config node must have a form-error-page
                     // node.
                     Object args[] = {"form-login-config", "form-error-page"};
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_MISSING_TAG"),
                        args), ddPath);
                  }
                  // Both pages are stored together or not at all; if either is missing,
                  // formLoginPage and formErrorPage keep their previous values.
                  if(localFormLoginPage != null
                        && localFormErrorPage != null) {
                     formLoginPage = localFormLoginPage;
                     formErrorPage = localFormErrorPage;
                  }
               }
            }

         } else if(!currentNodeName.equals("#text")
            && !currentNodeName.equals("#comment")) {

            // There are no other login-config sub-nodes.
            Object args[] = {"login-config", currentNodeName};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
               args), ddPath);
         }
      } while((currentNode = currentNode.getNextSibling()) != null);

      // Applied only when a non-empty login-config has been parsed without an auth-method child.
      if(authMethod == null) {
         authMethod = "NONE";  // Default value of auth-method is NONE.
      }
   }

   /**
    * Reads one security-role element. It needs exactly one role-name and allows at most one
    * description. On missing role-name the role is not stored.
    */
   private void parseSecurityRole(Node n, String ddPath) {

      // there must be zero or one description nodes and one role-name node
      Node currentNode;
      if((currentNode = n.getFirstChild()) == null) {
         // a security-role node must not be empty
         Object args[] = {"security-role"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
            args), ddPath);
         return;
      }

      String currentNodeName;
      String roleName = null;
      String description = null;
      do {
         // get the node name
         currentNodeName = currentNode.getNodeName();

         if(currentNodeName.equals("role-name")) {
            if(roleName != null) {
               Object args[] = {"security-role", "role-name"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     roleName = textNode.getNodeValue().trim();
               }
            }
         } else if(currentNodeName.equals("description")) {
            if(description != null) {
               Object args[] = {"security-role", "description"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     description =
                        textNode.getNodeValue().trim();
               }
            }
         } else if(!currentNodeName.equals("#text")
            && !currentNodeName.equals("#comment")) {

            // There are no other security-role sub-nodes.
            Object args[] = {"security-role", currentNodeName};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
               args), ddPath);
         }
      } while((currentNode = currentNode.getNextSibling()) != null);

      // A role-name element whose text could not be read leaves roleName null and is reported here
      // as missing.
      if(roleName == null) {
         Object args[] = {"security-role", "role-name"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"),
            args), ddPath);
      } else {
         SecurityRole role = new SecurityRole(roleName);
         role.setDescription(description);
         // Here name is the application name field, not a role name; both the application name and
         // getPath() are passed so the role records where it was declared.
         role.setAppName(name);
         role.setAppPath(name, getPath());
         // Keyed by role name, so a later security-role with the same role-name replaces the
         // earlier entry in the table without any error being logged.
         securityRoles.put(roleName, role);
      }
   }

   /**
    * Reads one env-entry element, stores it in envEntries and binds its value in the naming
    * context. A name and a type are both required; value and description are optional.
    */
   private void parseEnvEntry(Node n, String ddPath) {

      // there should be zero or one description nodes, one env-entry-name node,
      // one env-entry-type node and zero or one env-entry-value nodes
      Node currentNode;
      if((currentNode = n.getFirstChild()) == null) {
         // an env-entry node must not be empty
         Object args[] = {"env-entry"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
            args), ddPath);
         return;
      }

      String currentNodeName;
      // This local name shadows the application name field; throughout this method name means the
      // env-entry-name text, and it is the key used in envEntries and for binding.
      String name = null;
      String type = null;
      String value = null;
      String description = null;
      do {
         // get the node name
         currentNodeName = currentNode.getNodeName();

         if(currentNodeName.equals("env-entry-name")) {
            if(name != null) {
               Object args[] = {"env-entry", "env-entry-name"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     name = textNode.getNodeValue().trim();
               }
            }
         } else if(currentNodeName.equals("env-entry-type")) {
            if(type != null) {
               Object args[] = {"env-entry", "env-entry-type"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     type = textNode.getNodeValue().trim();
               }
            }
         } else if(currentNodeName.equals("env-entry-value")) {
            if(value != null) {
               Object args[] = {"env-entry", "env-entry-value"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     value = textNode.getNodeValue().trim();
               }
            }
         } else if(currentNodeName.equals("description")) {
            if(description != null) {
               Object args[] = {"env-entry", "description"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     description = textNode.getNodeValue().trim();
               }
            }
         } else if(!currentNodeName.equals("#text")
            && !currentNodeName.equals("#comment")) {

            // There are no other env-entry sub-nodes.
            Object args[] = {"env-entry", currentNodeName};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
               args), ddPath);
         }
      } while((currentNode = currentNode.getNextSibling()) != null);

      // As in the web-resource-collection check, only the first missing tag is reported.
      if(name == null) {
         Object args[] = {"env-entry", "env-entry-name"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"),
            args), ddPath);
      } else if(type == null) {
         Object args[] = {"env-entry", "env-entry-type"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"),
            args), ddPath);
      } else {
         EnvEntry entry = new EnvEntry(name, type);
         entry.setValue(value);
         entry.setDescription(description);
         // Keyed by entry name, so a repeated env-entry-name replaces the earlier entry. The entry
         // is stored before binding and stays stored even when bindEnvEntry fails, since its
         // boolean result is not checked here.
         envEntries.put(name, entry);

         // bind the value
         bindEnvEntry(name, type, value, ddPath);
      }
   }

   /**
    * Bind or re-bind the named value to the passed type and value.
    * @param name the name to bind
    * @param type the java class name of the type
    * @param value the value string to bind
    */
   public boolean bindEnvEntry(String name, String type, String value,
       String ddPath) {

      try {
         // A new InitialContext is built with the server-wide environment on every call, so this
         // method can be called again later to rebind one entry on its own.
         Context ctx = new javax.naming.InitialContext(ServletExec.dsEnv);
         // A null value still rebinds the name, so an env-entry without env-entry-value replaces
         // any earlier binding under that name with null.
         if(value == null) {
            ctx.rebind(name, null); // reset the bound value
         } else if(type.equals("java.lang.Boolean")) {
            // Boolean.valueOf never throws: "true" in any letter case gives TRUE, and every other
            // text, for example "yes", gives FALSE.
            Boolean b = Boolean.valueOf(value);
            ctx.rebind(name, b);
         } else if(type.equals("java.lang.Integer")) {
            // A value that does not parse, such as "1.5" for an Integer or "abc" for a Double,
            // throws NumberFormatException, which the catch below logs before returning false.
            Integer i = Integer.valueOf(value);
            ctx.rebind(name, i);
         } else if(type.equals("java.lang.Double")) {
            Double d = Double.valueOf(value);
            ctx.rebind(name, d);
         } else if(type.equals("java.lang.Float")) {
            Float f = Float.valueOf(value);
            ctx.rebind(name, f);
         } else if(type.equals("java.lang.String")) {
            ctx.rebind(name, value);
         } else {
            // Value is not of a Java type that we support.
            Object args[] = {name, type, value};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_ENV_ENT_BIND"),
               args), ddPath);
            return false;
         }
      } catch(Exception e) {
         // binding failed
         Object args[] = {name, type, value};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_ENV_ENT_BIND"),
            args), ddPath);
         ServletExec.logException(e);
         return false;
      }

      return true;
   }

   /**
    * Clears every binding at the root of the naming context built from the same environment used
    * by bindEnvEntry, not only the entries parsed by this instance.
    */
   private void unbindEnvEntriesEjbRefs() {
      try {
         Context ctx = new javax.naming.InitialContext(ServletExec.dsEnv);
         NamingEnumeration enumeration = ctx.list("");
         NameClassPair ncp;
         // Every name listed at the root of the context is unbound. Because the try encloses the
         // whole loop, the first failing unbind ends the loop and the rest stay bound; the
         // exception is dropped without logging.
         while(enumeration.hasMoreElements()) {
            ncp = (NameClassPair)enumeration.nextElement();
            ctx.unbind(ncp.getName());
         }
      } catch(Exception e) {
      }
   }
}
