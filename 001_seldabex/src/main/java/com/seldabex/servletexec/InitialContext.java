package com.seldabex.servletexec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

/**
 * Naming context that keeps one binding map per web application, chosen by the application name of
 * the current thread's context class loader, and falls back to a shared map when the thread has no
 * such loader. Names are stored as flat strings, so "a/b" is a single key rather than a path
 * through subcontexts.
 */
public class InitialContext implements Context {

    /**
     * Private copy of the environment handed to the constructor, so later changes by the caller do
     * not show up here. Callers only ever get clones of it.
     */
    private Hashtable environment = null;
    /**
     * Shared bindings, used only when the current thread does not belong to a web application. The
     * map is synchronized, but a containsKey followed by a put is still two separate steps.
     */
    private Map nameBindings = Collections.synchronizedMap( new HashMap() );
    /**
     * Maps an application name to that application's own synchronized binding map. Entries are
     * created lazily by getWebApplicationBindings and are never removed.
     */
    private Hashtable webAppBindings = new Hashtable();
    /**
     * Nothing in this class sets this to true, because close() does nothing. Every "Context is
     * closed" check therefore passes today.
     */
    private boolean closed = false;

    /**
     * A null environment gives an empty one, so environment is never null afterwards.
     */
    public InitialContext(Hashtable env ) {
        if (env != null) {
            environment = (Hashtable) env.clone();
        } else {
            environment = new Hashtable();
        }
    }

    /**
     * Adds a new property to the environment of this context. If the property already 
     * exists, its value is overwritten.
     *
     * @param propName the name of the environment property to add; may not be null
     * @param propVal the value of the property to add; may not be null
     *
     * @return the previous value of the property, or null if the property was not in the 
     * environment before 
     *
     * @throws NamingException if a naming exception is encountered 
     */
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (propName == null) {
            throw new NamingException("Cannot add null property name");
        }
        if (propVal == null) {
            throw new NamingException("Cannot add null property value");
        }
        // Hashtable.put returns the value it replaced, which gives the documented "previous value
        // or null".
        return environment.put(propName, propVal);
    }

    /**
     * Retrieves the environment in effect for this context.
     *
     * @return a copy of the environment of this context; never null
     *
     * @throws NamingException if a naming exception is encountered 
     */
    public Hashtable getEnvironment() throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        // Returns a clone so callers cannot change this context's environment through the returned
        // table.
        return (Hashtable) environment.clone();
    }

    /**
     * Removes a property from the environment of this context.
     *
     * @param propName the name of the environment property to remove; may not be null
     *
     * @return the previous value of the property, or null if the property was not in the 
     * environment 
     *
     * @throws NamingException if a naming exception is encountered 
     */
    public Object removeFromEnvironment(String propName) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (propName == null) {
            throw new NamingException("Cannot remove null property name");
        }
        return environment.remove(propName);
    }

    /**
     * Binds a name to an object.
     *
     * @param name the name to bind; may not be empty
     * @param obj the object to bind; possibly null
     *
     * @throws NameAlreadyBoundException if name is already bound 
     * @throws NamingException if a naming exception is encountered
     */
    public void bind(Name name, Object obj) throws NamingException {
        // The Name overloads pass on null unchanged, so the String overload is the single place
        // that validates the name.
        if (name != null) {
            bind(name.toString(), obj);
        } else {
            bind((String)null, obj);
        }
    }

    /**
     * Binds a name to an object.
     *
     * @param name the name to bind; may not be empty
     * @param obj the object to bind; possibly null
     *
     * @throws NameAlreadyBoundException if name is already bound 
     * @throws NamingException if a naming exception is encountered
     */
    public void bind(String name, Object obj) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot bind null name");
        }
        if (name.startsWith("java:comp/env/")) {
            name = name.substring("java:comp/env/".length());
        }
        if (name.equals("")) {
            throw new InvalidNameException("Cannot bind empty name");
        }
        // The target map depends on the calling thread. The same name can be bound once in each
        // application and once in the shared map without any conflict.
        Map webAppNameBindings = getWebApplicationBindings();
        if (webAppNameBindings != null) {
            // A key bound to null still counts as bound, so binding it a second time fails here as
            // well.
            if (webAppNameBindings.containsKey(name)) {
                throw new NameAlreadyBoundException("Use rebind to override binding for " + name);
            }
            webAppNameBindings.put(name, obj);
        } else {
            if (nameBindings.containsKey(name)) {
                throw new NameAlreadyBoundException("Use rebind to override binding for " + name);
            }
            nameBindings.put(name, obj);
        }
    }

    /**
     * Does nothing; this context is not released on close.
     */
    public void close() throws NamingException {
    }

    /**
     * Composes the name of this context with a name relative to this context. 
     *
     * @param name a Name relative to this context
     * @param prefix the name of this context relative to one of its ancestors
     *
     * @return the composition of prefix and name 
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #composeName(java.lang.String, java.lang.String)
     */
    public Name composeName(Name name, Name prefix) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot compose name with null name");
        }
        if (prefix == null) {
            throw new InvalidNameException("Cannot compose name with null prefix");
        }
        // The prefix is cloned first, because addAll would otherwise change the caller's Name. For
        // example, prefix "a/b" and name "c" give "a/b/c".
        Name result = (Name) (prefix.clone());
        result.addAll(name);
        return result;
    }

    /**
     * Composes the name of this context with a name relative to this context. 
     *
     * @param name a name relative to this context
     * @param prefix the name of this context relative to one of its ancestors
     *
     * @return the composition of prefix and name 
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #composeName(javax.naming.Name, javax.naming.Name)
     */
    public String composeName(String name, String prefix) throws NamingException {
        // Null arguments stay null and are passed on, so the Name overload reports which argument
        // was missing.
        Name n = null;
        Name p = null;
        if (name != null) {
            // CompositeName parsing may throw InvalidNameException for malformed strings, and that
            // exception propagates unchanged.
            n = new CompositeName(name);
        }
        if (prefix != null) {
            p = new CompositeName(prefix);
        }
        Name result = composeName(n, p);
        return result.toString();
    }

    /**
     * Subcontexts are not supported; this method always fails.
     *
     * @param name the name of the subcontext to create
     *
     * @throws OperationNotSupportedException for any non-null name
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #createSubcontext(java.lang.String)
     */
    public Context createSubcontext(Name name) throws NamingException {
        if (name != null) {
            return createSubcontext(name.toString());
        } else {
            return createSubcontext((String)null);
        }
    }

    /**
     * Subcontexts are not supported; this method always fails.
     *
     * @param name the name of the subcontext to create
     *
     * @throws OperationNotSupportedException for any non-null name
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #createSubcontext(javax.naming.Name)
     */
    public Context createSubcontext(String name) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot create subcontext with null name");
        }
        // A non-null name always ends here, whether or not it is already bound.
        throw new OperationNotSupportedException("subcontexts are not supported");
    }

    /**
     * Subcontexts are not supported; this method always fails.
     *
     * @param name the name of the context to be destroyed 
     *
     * @throws OperationNotSupportedException for any non-null name
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #destroySubcontext(java.lang.String)
     */
    public void destroySubcontext(Name name) throws NamingException {
        if (name != null) {
            destroySubcontext(name.toString());
        } else {
            destroySubcontext((String)null);
        }
    }

    /**
     * Subcontexts are not supported; this method always fails.
     *
     * @param name the name of the context to be destroyed 
     *
     * @throws OperationNotSupportedException for any non-null name
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #destroySubcontext(javax.naming.Name)
     */
    public void destroySubcontext(String name) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot destroy subcontext with null name");
        }
        throw new OperationNotSupportedException("subcontexts are not supported");
    }

    /**
     * This context has no full name within its own namespace; this method always fails.
     *
     * @throws OperationNotSupportedException always
     * @throws NamingException if a naming exception is encountered 
     */
    public String getNameInNamespace() throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        throw new OperationNotSupportedException("this context does not have a full name within its own namespace");
    }

    /**
     * Name parsers are not supported.
     *
     * @param name the name of the context from which to get the parser 
     *
     * @return always null
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #getNameParser(java.lang.String)
     */
    public NameParser getNameParser(Name name) throws NamingException {
        if (name != null) {
            return getNameParser(name.toString());
        } else {
            return getNameParser((String)null);
        }
    }

    /**
     * Name parsers are not supported.
     *
     * @param name the name of the context from which to get the parser 
     *
     * @return always null
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #getNameParser(javax.naming.Name)
     */
    public NameParser getNameParser(String name) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot get name parser with null name");
        }
        // Callers of getNameParser must be ready for a null result rather than a parser.
        return null; // we do not support namespaces
    }

    /**
     * Enumerates the names bound in the named context, along with the class names of objects bound to them. 
     *
     * @param name the name of the context to list 
     *
     * @return an enumeration of the names and class names of the bindings in this context. Each element of the enumeration is of type NameClassPair
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #list(java.lang.String)
     * @see javax.naming.NameClassPair
     */
    public NamingEnumeration list(Name name) throws NamingException {
        if (name != null) {
            return list(name.toString());
        } else {
            return list((String)null);
        }
    }

    /**
     * Enumerates the names bound in the named context, along with the class names of objects bound to them. 
     *
     * @param name the name of the context to list 
     *
     * @return an enumeration of the names and class names of the bindings in this context. Each element of the enumeration is of type NameClassPair
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #list(javax.naming.Name)
     * @see javax.naming.NameClassPair
     */
    public NamingEnumeration list(String name) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot get list with null name");
        }
        // The empty name means this context: it lists whichever map the calling thread currently
        // resolves to.
        if (name.equals("")) {
            Map webAppNameBindings = getWebApplicationBindings();
            if (webAppNameBindings != null) {
                // The iterator runs over the live key set of a synchronized map without holding
                // its lock, so binds made during iteration can make it fail.
                return new ListNames(webAppNameBindings.keySet().iterator());
            } else {
                return new ListNames(nameBindings.keySet().iterator());
            }
        } else {
            // A non-empty name is listed only if it is bound to another Context, and the work is
            // then delegated to that context. With "java:comp/env" the lookup returns this
            // context, so the listing is of this context's own bindings.
            Object context = lookup(name);
            if (context instanceof Context) {
                return ((Context)context).list(""); // delegate to Context that was looked up
            } else {
                throw new NotContextException(name + " cannot be listed");
            }
        }
    }

    /**
     * Enumerates the names bound in the named context, along with the objects bound to them. 
     *
     * @param name the name of the context to list 
     *
     * @return an enumeration of the bindings in this context. Each element of the enumeration is of type Binding  
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #listBindings(java.lang.String)
     * @see javax.naming.Binding
     */
    public NamingEnumeration listBindings(Name name) throws NamingException {
        if (name != null) {
            return listBindings(name.toString());
        } else {
            return listBindings((String)null);
        }
    }

    /**
     * Enumerates the names bound in the named context, along with the objects bound to them. 
     *
     * @param name the name of the context to list 
     *
     * @return an enumeration of the bindings in this context. Each element of the enumeration is of type Binding  
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #listBindings(javax.naming.Name)
     * @see javax.naming.Binding
     */
    public NamingEnumeration listBindings(String name) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot get list bindings with null name");
        }
        if (name.equals("")) { // list bindings of the target context
            Map webAppNameBindings = getWebApplicationBindings();
            if (webAppNameBindings != null) {
                // Each Binding's value is read from the map at the moment next() is called, not
                // when the enumeration is created.
                return new ListBindings(webAppNameBindings.keySet().iterator());
            } else {
                return new ListBindings(nameBindings.keySet().iterator());
            }
        } else {
            Object context = lookup(name);
            if (context instanceof Context) {
                return ((Context)context).listBindings(""); // delegate to Context that was looked up
            } else {
                throw new NotContextException(name + " cannot be listed");
            }
        }
    }

    /**
     * Retrieves the named object. "java:comp/env" returns this context; an empty name returns a new context with a copy of this context's environment. 
     *
     * @param name the name of the object to look up 
     *
     * @return the object bound to name 
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #lookup(java.lang.String)
     * @see #lookupLink(javax.naming.Name)
     * @see #lookupLink(java.lang.String)
     */
    public Object lookup(Name name) throws NamingException {
        if (name != null) {
            return lookup(name.toString());
        } else {
            return lookup((String)null);
        }
    }

    /**
     * Retrieves the named object. "java:comp/env" returns this context; an empty name returns a new context with a copy of this context's environment. 
     *
     * @param name the name of the object to look up 
     *
     * @return the object bound to name 
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #lookup(javax.naming.Name)
     * @see #lookupLink(javax.naming.Name)
     * @see #lookupLink(java.lang.String)
     */
    public Object lookup(String name) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot perform lookup with null name");
        }
        // The exact string "java:comp/env" resolves to this context itself, so lookups relative to
        // it land back in this same flat namespace.
        if (name.equals("java:comp/env")) {
            return this;
        }
        if (name.equals("")) {
            // The empty name yields a fresh context that copies the environment but starts with
            // empty shared bindings. The per-application maps are also separate, because
            // webAppBindings belongs to each instance.
            return new InitialContext(environment);
        }
        // The prefix is stripped, so "java:comp/env/jdbc/x" and "jdbc/x" resolve to the same key.
        if (name.startsWith("java:comp/env/")) {
            name = name.substring("java:comp/env/".length());
        }
        Map webAppNameBindings = getWebApplicationBindings();
        // The application's own map is searched first, and the shared map is searched only when
        // the name is missing there. So an application binding hides a shared binding with the
        // same name.
        if (webAppNameBindings != null && webAppNameBindings.containsKey(name)) {
            // containsKey is tested rather than get, so a name bound to null returns null instead
            // of NameNotFoundException.
            return webAppNameBindings.get(name);
        } else if (nameBindings.containsKey(name)) {
            return nameBindings.get(name);
        } else {
            throw new NameNotFoundException(name + " not found");
        }
    }

    /**
     * Retrieves the named object; links are not supported, so this is the same as lookup. 
     *
     * @param name the name of the object to look up 
     *
     * @return the object bound to name
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #lookupLink(java.lang.String)
     */
    public Object lookupLink(Name name) throws NamingException {
        if (name != null) {
            return lookupLink(name.toString());
        } else {
            return lookupLink((String)null);
        }
    }

    /**
     * Retrieves the named object; links are not supported, so this is the same as lookup. 
     *
     * @param name the name of the object to look up 
     *
     * @return the object bound to name
     *
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #lookupLink(javax.naming.Name)
     */
    public Object lookupLink(String name) throws NamingException {
        // Links are not supported, so a link name resolves exactly like a normal lookup.
        return lookup(name);
    }

    /**
     * Rebinds a name to an object; overwrites any existing binding.
     *
     * @param name the name to bind; may not be empty
     * @param obj the object to bind; possibly null
     *
     * @throws NamingException if a naming exception is encountered
     */
    public void rebind(Name name, Object obj) throws NamingException {
        if (name != null) {
            rebind(name.toString(), obj);
        } else {
            rebind((String)null, obj);
        }
    }

    /**
     * Rebinds a name to an object; overwrites any existing binding.
     *
     * @param name the name to bind; may not be empty
     * @param obj the object to bind; possibly null
     *
     * @throws NamingException if a naming exception is encountered
     */
    public void rebind(String name, Object obj) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot bind null name");
        }
        if (name.startsWith("java:comp/env/")) {
            name = name.substring("java:comp/env/".length());
        }
        if (name.equals("")) {
            throw new InvalidNameException("Cannot bind empty name");
        }
        Map webAppNameBindings = getWebApplicationBindings();
        if (webAppNameBindings != null) {
            // Replaces any existing value without checking, and creates the binding if it did not
            // exist.
            webAppNameBindings.put(name, obj);
        } else {
            nameBindings.put(name, obj);
        }
    }

    /**
     * Renames a bound object. Neither name may be empty.
     *
     * @param oldName the name of the existing object to be renamed 
     * @param newName the new name for the object 
     *
     * @throws NameAlreadyBoundException if newName is already bound 
     * @throws NameNotFoundException if oldName is not bound
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #rename(java.lang.String, java.lang.String)
     */
    public void rename(Name oldName, Name newName) throws NamingException {
        // All four combinations of null names are passed on, so that rename(String, String) alone
        // decides which error to report.
        if (oldName != null) {
            if (newName != null) {
                rename(oldName.toString(), newName.toString());
            } else {
                rename(oldName.toString(), (String)null);
            }
        } else {
            if (newName != null) {
                rename((String)null, newName.toString());
            } else {
                rename((String)null, (String)null);
            }
        }
    }

    /**
     * Renames a bound object. Neither name may be empty.
     *
     * @param oldName the name of the existing object to be renamed 
     * @param newName the new name for the object 
     *
     * @throws NameAlreadyBoundException if newName is already bound 
     * @throws NameNotFoundException if oldName is not bound
     * @throws NamingException if a naming exception is encountered 
     *
     * @see #rename(javax.naming.Name, javax.naming.Name)
     */
    public void rename(String oldName, String newName) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (oldName == null) {
            throw new InvalidNameException("Cannot rename null name");
        }
        if (oldName.equals("")) {
            throw new InvalidNameException("Cannot rename empty name");
        }
        if (newName == null) {
            throw new InvalidNameException("Cannot rename to null name");
        }
        if (newName.equals("")) {
            throw new InvalidNameException("Cannot rename to empty name");
        }
        if (oldName.startsWith("java:comp/env/")) {
            oldName = oldName.substring("java:comp/env/".length());
        }
        if (newName.startsWith("java:comp/env/")) {
            newName = newName.substring("java:comp/env/".length());
        }
        Map webAppNameBindings = getWebApplicationBindings();
        if (webAppNameBindings != null) {
            // newName is checked before oldName. Renaming a name to itself therefore fails with
            // NameAlreadyBoundException when the name is bound.
            if (webAppNameBindings.containsKey(newName)) {
                throw new NameAlreadyBoundException(newName + " is already bound");
            } else if (webAppNameBindings.containsKey(oldName)) {
                // The remove and the put are two separate steps, so another thread can briefly see
                // neither name bound.
                Object value = webAppNameBindings.remove(oldName);
                webAppNameBindings.put(newName,value);
            } else {
                throw new NameNotFoundException(oldName + " not bound");
            }
        } else {
            if (nameBindings.containsKey(newName)) {
                throw new NameAlreadyBoundException(newName + " is already bound");
            } else if (nameBindings.containsKey(oldName)) {
                Object value = nameBindings.remove(oldName);
                nameBindings.put(newName,value);
            } else {
                throw new NameNotFoundException(oldName + " not bound");
            }
        }
    }

    /**
     * Unbinds the named object.
     *
     * @param name the name to unbind; may not be empty 
     *
     * @throws NamingException if a naming exception is encountered
     */
    public void unbind(Name name) throws NamingException {
        if (name != null) {
            unbind(name.toString());
        } else {
            unbind((String)null);
        }
    }

    /**
     * Unbinds the named object. 
     *
     * @param name the name to unbind; may not be empty 
     *
     * @throws NamingException if a naming exception is encountered
     */
    public void unbind(String name) throws NamingException {
        if (closed) {
            throw new NamingException("Context is closed");
        }
        if (name == null) {
            throw new InvalidNameException("Cannot unbind null name");
        }
        if (name.startsWith("java:comp/env/")) {
            name = name.substring("java:comp/env/".length());
        }
        if (name.equals("")) {
            throw new InvalidNameException("Cannot unbind empty name");
        }
        Map webAppNameBindings = getWebApplicationBindings();
        if (webAppNameBindings != null) {
            // Unbinding a name that is not bound is silently accepted, with no
            // NameNotFoundException.
            webAppNameBindings.remove(name);
        } else {
            nameBindings.remove(name);
        }
    }


    /**
     * Enumeration that returns a NameClassPair for each key. It looks up the value map again on
     * every step, using the calling thread's application.
     */
    class ListNames implements NamingEnumeration {

        Iterator names;

        ListNames(Iterator names) {
            this.names = names;
        }

        public boolean hasMoreElements() {
            return names.hasNext();
        }

        public boolean hasMore() throws NamingException {
            return hasMoreElements();
        }

        public Object nextElement() {
            String name = (String) names.next();
            String className;
            // The map is chosen again by the thread that calls next(). If that thread resolves to
            // a different map than the one the keys came from, the class names can come from the
            // wrong map.
            Map webAppNameBindings = getWebApplicationBindings();
            if (webAppNameBindings != null) {
                // A key bound to null is reported with class name "java.lang.Object".
                if (webAppNameBindings.get(name) != null) {
                    className = webAppNameBindings.get(name).getClass().getName();
                } else {
                    className = "java.lang.Object";
                }
            } else {
                if (nameBindings.get(name) != null) {
                    className = nameBindings.get(name).getClass().getName();
                } else {
                    className = "java.lang.Object";
                }
            }
            return new NameClassPair(name, className);
        }

        public Object next() throws NamingException {
            return nextElement();
        }

        /**
         * Holds no resources, so closing does nothing.
         */
        public void close() {
        }
    }

    /**
     * Enumeration that returns a Binding of each key with its current value.
     */
    class ListBindings implements NamingEnumeration {

        Iterator names;

        ListBindings(Iterator names) {
            this.names = names;
        }

        public boolean hasMoreElements() {
            return names.hasNext();
        }

        public boolean hasMore() throws NamingException {
            return hasMoreElements();
        }

        public Object nextElement() {
            String name = (String) names.next();
            Map webAppNameBindings = getWebApplicationBindings();
            if (webAppNameBindings != null) {
                return new Binding(name, webAppNameBindings.get(name));
            } else {
                return new Binding(name, nameBindings.get(name));
            }
        }

        public Object next() throws NamingException {
            return nextElement();
        }

        public void close() {
        }
    }

    // Bindings of the web application owning the current thread, or null outside one
    private Map getWebApplicationBindings() {
        // Only threads whose context class loader is an ApplClassLoader get per-application
        // bindings; all other threads share nameBindings.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl != null && (cl instanceof ApplClassLoader)) {
            String name = ((ApplClassLoader)cl).getApplicationName();
            // Checking for the entry and then creating it are two separate Hashtable calls. Two
            // threads of the same application can race here, and one of them may then write into a
            // map that gets replaced.
            if (!webAppBindings.containsKey(name)) {
                webAppBindings.put(name, Collections.synchronizedMap(new HashMap()));
            }
            return (Map) webAppBindings.get(name);
        }
        return null;
    }

}
