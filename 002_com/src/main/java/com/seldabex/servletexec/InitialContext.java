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
 * InitialContext is a simple in-memory implementation of an initial context
 * that keeps flat name bindings and does not support subcontexts.
 *
 */
public class InitialContext implements Context
{
    /**
     * ListNames is an implementation of NamingEnumeration which returns
     * the information from the names collection in the InitialContext
     */
    class ListNames implements NamingEnumeration
    {
        /**
         * The iterator comes from the synchronized map's key set, so changing the bindings while
         * this is being walked can throw ConcurrentModificationException.
         */
        Iterator names;

        ListNames(Iterator names)
        {
            this.names = names;
        }

        public boolean hasMoreElements()
        {
            return names.hasNext();
        }

        public boolean hasMore() throws NamingException
        {
            return hasMoreElements();
        }

        public Object nextElement()
        {
            // Keys are always Strings, because every bind path converts Name arguments with
            // toString first.
            String name = (String) names.next();
            // A name unbound after the iterator was made, or bound to null through rebind, makes
            // get return null, and it is then listed with a null class name.
            Object value = nameBindings.get(name);
            String className = (value == null) ? null : value.getClass().getName();
            return new NameClassPair(name, className);
        }

        public Object next() throws NamingException
        {
            return nextElement();
        }

        /**
         * Nothing is held open, so closing is a no-op and the enumeration can still be read
         * afterwards.
         */
        public void close()
        {
        }
    }

    /**
     * ListBindings is an implementation of NamingEnumeration which returns
     * the information from the nameBindings collection in the InitialContext
     */
    class ListBindings implements NamingEnumeration
    {
        /**
         * Shares the key-set iterator rules of ListNames: the bindings must not change while it is
         * being walked.
         */
        Iterator names;

        ListBindings(Iterator names)
        {
            this.names = names;
        }

        public boolean hasMoreElements()
        {
            return names.hasNext();
        }

        public boolean hasMore() throws NamingException
        {
            return hasMoreElements();
        }

        public Object nextElement()
        {
            String name = (String) names.next();
            // Reads the value at the moment next is called, so a rebind made during iteration
            // shows its new value.
            return new Binding(name, nameBindings.get(name));
        }

        public Object next() throws NamingException
        {
            return nextElement();
        }

        public void close()
        {
        }
    }

    private Hashtable environment = null;
    /**
     * Access is synchronized per call, but check-then-put sequences such as bind and rename are
     * not atomic as a whole.
     */
    private Map       nameBindings = Collections.synchronizedMap(new HashMap());
    /**
     * Once true it never goes back to false, and nameBindings and environment are null from then
     * on.
     */
    private boolean   closed       = false;

    /**
     * Creates an InitialContext using environment passed in
     *
     * @param env Environment to be used when constructing
     */
    public InitialContext(Hashtable env)
    {
        if (env != null)
        {
            // Cloned so later changes to the caller's table do not reach this context, and the
            // reverse.
            environment = (Hashtable) env.clone();
        }
        else
        {
            environment = new Hashtable();
        }
    }

    /**
     * Adds a name, value pair to the environment, like java.naming.Context
     *
     * @param propName  String name of the property to put in the
     * environment
     * @param propVal Object value of the property to store in the
     * environment
     * @return Object previous value of the property in the environment or null
     * @throws NamingException if name or value is null or the context is
     * closed
     */
    public Object addToEnvironment(final String propName,
                                   final Object propVal)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( propName == null )
        {
            throw new NamingException("Cannot add null property name");
        }
        if( propVal == null )
        {
            throw new NamingException("Cannot add null property value");
        }
        return environment.put(propName, propVal);
    }

    /**
     * Returns all the environment properties
     *
     * @return Hashtable containing the environments stored in the context
     * @throws NamingException if this context is closed
     */
    public Hashtable getEnvironment()
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        // Returns a shallow copy, so callers cannot add or remove entries here, though the values
        // are shared.
        return (Hashtable) environment.clone();
    }

    /**
     * Removes a property from the environment
     *
     * @param propName  name of property to remove
     * @return Object property that was removed or null
     * @throws NamingException if the name is null or the context is
     * closed
     */
    public Object removeFromEnvironment(final String propName)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( propName == null )
        {
            throw new NamingException("Cannot remove null property name");
        }
        return environment.remove(propName);
    }

    /**
     * Binds a Name object to an object
     *
     * @param name  Name object to bind the object to
     * @param obj Object to bind to the Name
     * @throws NamingException if this context is closed or the name is
     * already bound
     */
    public void bind(final Name name, final Object obj)
        throws NamingException
    {
        // Every Name overload converts to a String and delegates, so all checks live in the String
        // versions.
        if( name == null )
        {
            bind( (String)null, obj );
        }
        else
        {
            bind( name.toString(), obj );
        }
    }

    /**
     * Binds the name object to an object in this context
     *
     * @param name  name of the object to bind to
     * @param obj Object the object to bind with the name
     * @throws NamingException if the name is invalid or is already bound
     */
    public void bind(final String name,
                     final Object obj)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException("Cannot bind null name");
        }
        else if( name.equals("") )
        {
            throw new InvalidNameException("Cannot bind empty name");
        }
        else if( nameBindings.get( name ) != null )
        {
            throw new NameAlreadyBoundException("Use rebind to override binding for " + name);
        }
        nameBindings.put(name, obj);
    }

    /**
     * Closes this context
     * @throws NamingException for api compliance
     */
    public void close() throws NamingException
    {
        if( closed )
        {
            // A second close does nothing, so close can be called more than once.
            return;
        }
        closed = true;

        // Dropping the maps releases the bound objects; every other method checks closed first so
        // they never touch the nulls.
        nameBindings = null;
        environment  = null;
    }

    /**
     * Composes the name as if this inital context were prefixed with
     * another object.
     *
     * @param name       Object name to prepend to the new object
     * @param prefix Object prefix to prefix the new object with
     * @return Name combining prefix and suffix
     * @throws NamingException if one of the arguments is null or this
     * context is closed
     */
    public Name composeName (final Name name,
                             final Name prefix)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException("Cannot compose name with"
                                           + " null name");
        }
        else if( prefix == null )
        {
            throw new InvalidNameException("Cannot compose name with"
                                          + " null prefix");
        }

        // Cloned so the caller's prefix is not changed by addAll. For example, prefix "a/b" and
        // name "c" give "a/b/c".
        Name result = (Name)prefix.clone();
        result.addAll( name );
        return result;
    }


    /**
     * Returns name converted to a string
     *
     * @param name  object to prepend to
     * @param prefix suffix to be prepended
     * @return String representation of the composed object
     * @throws NamingException if this context is closed
     */
    public String composeName (final String name,
                               final String prefix)
        throws NamingException
    {
        Name n = null;
        Name p = null;

        // Null arguments pass through as null so the Name overload reports which one is missing.
        if( name != null )
        {
            // CompositeName parsing can throw InvalidNameException before the closed check runs.
            n = new CompositeName(name);
        }
        if( prefix != null )
        {
            p = new CompositeName(prefix);
        }

        Name result = composeName( n, p);
        return result.toString();
    }

    /**
     * Subcontexts are not supported; always throws
     *
     * @param name  name to use for the new context
     * @return never returns normally
     * @throws NamingException if the name is malformed or the
     * operation is not supported
     */
    public Context createSubcontext(Name name) throws NamingException
    {
        if( name == null )
        {
            return createSubcontext( (String)null );
        }
        else
        {
            return createSubcontext( name.toString() );
        }
    }

    /**
     * Subcontexts are not supported; always throws
     *
     * @param name  name of the subcontext
     * @return never returns normally
     * @throws NamingException if the name is malformed or the
     * operation is not supported
     */
    public Context createSubcontext (final String name)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException(
                    "Cannot create subcontext with null name");
        }

        throw new javax.naming.OperationNotSupportedException(
                "subcontexts are not supported");
    }

    /**
     * Destory a named subcontext of this context
     *
     * @param name  name to use for the subcontext to delete
     * @throws NamingException if the context is closed or the
     * operation is not supported
     */
    public void destroySubcontext(final Name name)
        throws NamingException
    {
        if( name == null )
        {
            destroySubcontext( (String)null );
        }
        else
        {
            destroySubcontext( name.toString() );
        }
    }

    /**
     * Destroys a named context from this context
     *
     * @param name  name of the subcontext to destroy
     * @throws NamingException if the context is closed or the
     * operation is not supported
     */
    public void destroySubcontext(final String name)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException(
                    "Cannot destroy subcontext with null name");
        }

        throw new javax.naming.OperationNotSupportedException(
                "subcontexts are not supported");
    }

    /**
     * Always throws, this context has no full name in its namespace
     *
     * @throws NamingException if the context is closed or the
     * operation is not supported
     */
    public String getNameInNamespace() throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }

        throw new javax.naming.OperationNotSupportedException(
                "this context does not have a full name within its"
                + " own namespace");
    }

    /**
     * Returns a parser for the name
     *
     * @param name  name to get the parser for
     * @return NameParser from the name
     * @throws NamingException if the name is bad or is closed
     */
    public NameParser getNameParser(final Name name)
        throws NamingException
    {
        if( name == null )
        {
            return getNameParser( (String)null );
        }
        return getNameParser( name.toString() );
    }

    /**
     * Always returns null
     *
     * @param name  object to get the parser for
     * @return NameParser for the name
     * @throws NamingException if the name is null or is closed
     */
    public NameParser getNameParser (final String name)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException("Cannot get name parser"
                    + " with null name");
        }
        // Callers get null rather than a parser, so they must check the result before using it.
        return null;
    }

    /**
     * Returns the list for the context with the name specified
     *
     * @param name  name to use in querying the list
     * @return NamingEnumeration of names from the list
     * @throws NamingException if the name is malformed
     */
    public NamingEnumeration list(final Name name)
        throws NamingException
    {
        if( name == null )
        {
            return list( (String)null );
        }
        return list( name.toString() );
    }

    /**
     * Returns the list for the context with the name specified
     *
     * @param name  name to use in quering the list
     * @return NamingEnumeration of names from the list
     * @throws NamingException if the name is malformed
     */
    public NamingEnumeration list (final String name)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException("Cannot get list with"
                    + " null name");
        }
        else if( name.equals("") )
        {
            // The empty name lists this context's own bindings.
            return new ListNames( nameBindings.keySet().iterator() );
        }
        // Any other name must be bound to a Context, which then lists itself; a plain object gives
        // NotContextException.
        Object context = lookup(name);
        if( context instanceof Context )
        {
            return ((Context)context).list("");
        }
        else
        {
            throw new NotContextException( name + " cannot be listed" );
        }
    }

    /**
     * Returns the bindings for the context with the name specified
     *
     * @param name  name to use in querying the bindings
     * @return NamingEnumeration of bindings from the context
     * @throws NamingException if the name is malformed
     */
    public NamingEnumeration listBindings(final Name name)
        throws NamingException
    {
        if( name == null )
        {
            return listBindings( (String)null );
        }
        return listBindings( name.toString() );
    }

    /**
     * Returns the bindings for the context with the name specified
     *
     * @param name  name to use in quering the bindings
     * @return NamingEnumeration of bindings from the context
     * @throws NamingException if the name is malformed
     */
    public NamingEnumeration listBindings(final String name)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException("Cannot get list bindings"
                    + " with null name");
        }
        else if( name.equals("") )
        {
            return new ListBindings( nameBindings.keySet().iterator() );
        }
        Object context = lookup(name);
        if( context instanceof Context )
        {
            return ((Context)context).listBindings("");
        }
        else
        {
            throw new NotContextException( name + " cannot be listed" );
        }
    }

    /**
     * Returns the object bound to the name give
     *
     * @param name  name used for looking up the object
     * @return Object object bound to the name
     * @throws NamingException if the name is malformed
     */
    public Object lookup(final Name name)
        throws NamingException
    {
        if( name == null )
        {
            return lookup( (String)null );
        }
        else
        {
            return lookup( name.toString() );
        }
    }

    /**
     * Returns the object bound to the name given.
     *
     * @param name name of object to look up
     * @return Object object bound to the name specified
     * @throws NamingException if the name is malformed
     */
    public Object lookup(final String name)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException("Cannot perform lookup with"
                    + " null name");
        }
        else if( name.equals("") )
        {
            // The empty name returns a new context that shares a copy of the environment but has
            // no bindings, not this instance.
            return new InitialContext( environment );
        }

        // A value bound to null through rebind reads the same as an unbound name and throws
        // NameNotFoundException.
        Object obj = nameBindings.get(name);
        if( obj == null )
        {
            throw new NameNotFoundException(name + " not found");
        }
        return obj;
    }

    /**
     * Returns the object bound to the name given
     *
     * @param name  name used to lookup the object
     * @return Object that is bound to the name
     * @throws NamingException if the name is malformed
     */
    public Object lookupLink(final Name name) throws NamingException
    {
        if( name == null )
        {
            return lookupLink( (String)null );
        }
        else
        {
            return lookupLink( name.toString() );
        }
    }

    /**
     * Returns the object bound to the name given
     *
     * @param name  name used to lookup the object
     * @return Object that is bound to the name
     * @throws NamingException if the name is malformed
     */
    public Object lookupLink(final String name) throws NamingException
    {
        // There are no links here, so lookupLink behaves exactly like lookup.
        return lookup( name );
    }

    /**
     * Binds the object with the name or override the existing bound object
     * @param name name of the object to bind
     * @param obj Object object to bind to the name
     * @throws NamingException if the name is malformed
     */
    public void rebind(final Name name, final Object obj)
        throws NamingException
    {
        if( name == null )
        {
            rebind( (String)null, obj );
        }
        else
        {
            rebind( name.toString(), obj );
        }
    }

    /**
     * Binds the object with the name or override the existing bound object
     * @param name name of the object to bind
     * @param obj Object object to bind to the name
     * @throws NamingException if the name is malformed
     */
    public void rebind(final String name, final Object obj)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException("Cannot bind null name");
        }
        else if( name.equals("") )
        {
            throw new InvalidNameException("Cannot bind empty name");
        }
        // Unlike bind, this overwrites any existing binding and accepts a null value.
        nameBindings.put(name, obj);
    }

    /**
     * Renames the oldname to newname using the names and objects from
     * this context
     * @param oldName current name of the object
     * @param newName name to rename the object with
     * @throws NamingException if the name is malformed
     */
    public void rename(final Name oldName, final Name newName)
        throws NamingException
    {
        if( oldName == null )
        {
            if( newName == null )
            {
                rename( (String)null, (String)null );
            }
            else
            {
                rename( null, newName.toString() );
            }
        }
        else
        {
            if( newName == null )
            {
                rename( oldName.toString(), null );
            }
            else
            {
                rename( oldName.toString(), newName.toString() );
            }
        }
    }

    /**
     * Renames the oldname to newname using the names and objects from
     * this context
     * @param oldName current name of the object
     * @param newName name to rename the object with
     * @throws NamingException if the name is malformed
     */
    public void rename(final String oldName, final String newName)
        throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( oldName == null )
        {
            throw new InvalidNameException("Cannot rename null name");
        }
        else if( oldName.equals("") )
        {
            throw new InvalidNameException("Cannot rename empty name");
        }
        else if( newName == null )
        {
            throw new InvalidNameException("Cannot rename to null name");
        }
        else if( newName.equals("") )
        {
            throw new InvalidNameException("Cannot rename to empty name");
        }
        else if( nameBindings.get( newName ) != null )
        {
            throw new NameAlreadyBoundException(
                    newName + " is already bound" );
        }

        Object value = nameBindings.get( oldName );
        if( value == null )
        {
            throw new NameNotFoundException( oldName + " not bound" );
        }
        // Put comes before remove so the value is never missing from the map between the two
        // calls.
        nameBindings.put(newName, value);
        nameBindings.remove(oldName);
    }

    /**
     * Unbinds a named object in this context
     * @param name name to unbind
     * @throws NamingException if the name is malformed or closed
     */
    public void unbind(final Name name) throws NamingException
    {
        if( name == null )
        {
            unbind( (String)null );
        }
        else
        {
            unbind( name.toString() );
        }
    }

    /**
     * Unbinds a named object in this context
     * @param name name of the object to unbind
     * @throws NamingException if the name is malformed or closed
     */
    public void unbind(final String name) throws NamingException
    {
        if( closed )
        {
            throw new NamingException("Context is closed");
        }
        if( name == null )
        {
            throw new InvalidNameException("Cannot unbind null name");
        }
        else if( name.equals("") )
        {
            throw new InvalidNameException("Cannot unbind empty name");
        }
        // Removing a name that is not bound does nothing and raises no error.
        nameBindings.remove(name);
    }
}
