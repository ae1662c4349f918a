/*
 * Reads and writes JavaBean properties by name, converting between strings and property types
 * through java.beans introspection. Each lookup helper asks the Introspector about the bean's
 * runtime class and scans its property descriptors for an exact, case-sensitive name match.
 * getProperty goes through the getter and setProperty through the setter. String conversion
 * happens in setSingleProperty for one value or setArrayProperty for a String array: a
 * descriptor's own editor class wins, then the type's JVM name selects a fixed parse, then an
 * editor found by PropertyEditorManager, then the raw string. getDataSourceProperties and
 * isTypeSupported list the settable properties whose types the fixed parse covers.
 */
package com.seldabex.servletexec;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BeanUtilities {

    /**
     * Returns the getter's result as text via toString, or null when the getter returns null. A
     * missing or write-only property gives a null read method. That case, and an array-typed
     * getter (JVM array class names begin with "["), both throw an IllegalArgumentException whose
     * ERR_NO_PROPERTY message is formatted with the bean class name and the property name.
     */
    public static String getProperty(Object bean, String name) throws
	IllegalAccessException, InvocationTargetException, IntrospectionException {
	Method m = getReadMethod(bean, name);
	if (m != null && !m.getReturnType().getName().startsWith("[")) {
	    Object result = m.invoke(bean);
	    if (result == null) {
		return null;
	    } else {
		return result.toString();
	    }
	} else {
	    Object[] args = new Object[] {
		bean.getClass().getName(),
		name
	    };
	    throw new IllegalArgumentException(MessageFormat.format
		(ErrorMsg.getMessage("ERR_NO_PROPERTY"), args));
	}
    }

    /**
     * Reports the type of the setter's single parameter. A property with no descriptor or no
     * setter throws the same IllegalArgumentException as getProperty.
     */
    public static Class getPropertyTypeClass(Object bean, String name) 
		throws IllegalAccessException, InvocationTargetException,
		IntrospectionException {
	PropertyDescriptor pd = getPropertyDescriptor(bean, name);
	Method m = null;
	if (pd != null) {
	    m = pd.getWriteMethod();
	}
	if (m != null) {
		Class typeClass = m.getParameterTypes()[0];
		if (typeClass != null){
		    return typeClass;
		}
	}
	Object[] args = new Object[] {
		bean.getClass().getName(),
		name
	};
	throw new IllegalArgumentException(MessageFormat.format
		(ErrorMsg.getMessage("ERR_NO_PROPERTY"), args));
    }

    /**
     * Finds the descriptor and its setter, then hands the value to setSingleProperty keyed by the
     * parameter type's name, such as "int" or "java.lang.String". A null value becomes "" first,
     * so a String property receives "" rather than null, while numeric types then throw
     * NumberFormatException in their valueOf parse.
     */
    public static void setProperty(Object bean, String name, String value) throws
	InvocationTargetException, IllegalAccessException, IntrospectionException, InstantiationException, ClassNotFoundException {
	PropertyDescriptor pd = getPropertyDescriptor(bean, name);
	Method m = null;
	if (pd != null) {
	    m = pd.getWriteMethod();
	}
	if (m != null) {
	    String propClass = m.getParameterTypes()[0].getName();
	    if (value == null || value.length() == 0) {
		setSingleProperty(bean, m, pd, propClass, "");
	    } else {
		setSingleProperty(bean, m, pd, propClass, value);
	    }
	} else {
	    Object[] args = new Object[] {
		bean.getClass().getName(),
		name
	    };
	    throw new IllegalArgumentException(MessageFormat.format
		(ErrorMsg.getMessage("ERR_NO_PROPERTY"), args));
	}
    }

    /**
     * Converts one string and invokes setter m with it. Each check compares propClass with both a
     * wrapper name and a primitive name, because Class.getName gives "int" for a primitive
     * parameter and "java.lang.Integer" for its wrapper. A non-numeric string makes the numeric
     * valueOf calls throw before the setter runs.
     */
    public static void setSingleProperty(Object bean, Method m, PropertyDescriptor pd, String propClass, String value) throws
	InvocationTargetException, IllegalAccessException, InstantiationException, ClassNotFoundException {
	PropertyEditor pe = null;
	// A descriptor-specific editor class takes priority. A fresh instance is created on every
	// call, so the class needs an accessible no-argument constructor or newInstance throws.
	if (pd.getPropertyEditorClass() != null) {
	    pe = (PropertyEditor)pd.getPropertyEditorClass().newInstance();
	    pe.setAsText(value);
	    m.invoke(bean, new Object[] {
		pe.getValue() } );
	} else {
	    if (propClass.equals("java.lang.Boolean")      ||
		propClass.equals("boolean")) {
		// Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" set
		// false.
		m.invoke(bean, new Object[] { Boolean.valueOf(value) } );

	    } else if (propClass.equals("java.lang.Byte")      ||
		       propClass.equals("byte")) {
		m.invoke(bean, new Object[] { Byte.valueOf(value) } );

	    } else if (propClass.equals("java.lang.Character") ||
		       propClass.equals("char")) {
		// Only the first character is used, so "abc" sets 'a'; an empty string throws
		// StringIndexOutOfBoundsException.
		m.invoke(bean, new Object[] { new Character(value.charAt(0)) } );

	    } else if (propClass.equals("java.lang.Double")    ||
		       propClass.equals("double")) {
		m.invoke(bean, new Object[] { Double.valueOf(value) } );

	    } else if (propClass.equals("java.lang.Integer")   ||
		       propClass.equals("int")) {
		m.invoke(bean, new Object[] { Integer.valueOf(value) } );

	    } else if (propClass.equals("java.lang.Float")     ||
		       propClass.equals("float")) {
		m.invoke(bean, new Object[] { Float.valueOf(value) } );

	    } else if (propClass.equals("java.lang.Long")      ||
		       propClass.equals("long")) {
		m.invoke(bean, new Object[] { Long.valueOf(value) } );

	    } else if (propClass.equals("java.lang.Short")     ||
		       propClass.equals("short")) {
		m.invoke(bean, new Object[] { Short.valueOf(value) } );

	    } else if (propClass.equals("java.lang.String")) {
		m.invoke(bean, new Object[] { value } );
                
	    } else {
		// See if we can create an editor based on this class type
		// If not, treat it as String by default
		if ((pe = PropertyEditorManager.findEditor(
		    Class.forName(propClass))) != null) {
		    // Class.forName in the condition resolves propClass with this class's own loader and
		    // throws ClassNotFoundException when that loader cannot see the type.
		    pe.setAsText(value);
		    m.invoke(bean, new Object[] { pe.getValue() } );
		} else {
		    m.invoke(bean, new Object[] { value } );
		}
	    }                
	}
    }

    /**
     * Array counterpart of setSingleProperty, with one string per element in values. propClass is
     * the setter parameter's JVM array name, such as "[I" for int[] or "[Ljava.lang.Integer;" for
     * Integer[]. Each branch parses every element into a new array of that exact type, so an empty
     * values array gives an empty array, and the whole array goes to the setter as its only
     * argument.
     */
    public static void setArrayProperty(Object bean, Method m, PropertyDescriptor pd, String propClass, String values[]) throws
		InvocationTargetException, IllegalAccessException, InstantiationException, ClassNotFoundException {
	PropertyEditor pe = null;
	// With a descriptor editor, every element goes through the same editor instance and the
	// results are collected into a plain Object[].
	if (pd.getPropertyEditorClass() != null) {
	    pe = (PropertyEditor)pd.getPropertyEditorClass().newInstance();
	    Object [] objs = new Object [values.length];
	    for (int j = 0; j < values.length; j++) {
		pe.setAsText(values[j]);
		objs[j] = pe.getValue();    
	    }
	    m.invoke(bean, new Object[] {
		objs } );
	} else {
	    // Build the array of the setter's parameter type
	    if (propClass.equals("[Ljava.lang.Boolean;")) {
		Boolean [] objs = new Boolean [values.length];
		for (int j = 0; j < values.length; j++) {
		    objs[j] = Boolean.valueOf(values[j]);
		}
		m.invoke(bean, new Object[] {
		    objs } );
	    } else if (propClass.equals("[Z")) {
		// Primitive and wrapper arrays need separate branches because reflection will not turn a
		// Boolean[] into a boolean[], so the array must be built with the exact component type.
		boolean [] bools = new boolean [values.length];
		for (int j = 0; j < values.length; j++) {
		    bools[j] = Boolean.valueOf(values[j]).booleanValue();
		}
		m.invoke(bean, new Object[] {
		    bools } );

	    } else if (propClass.equals("[Ljava.lang.Byte;")){
	        Byte[] objs = new Byte [values.length];
	        for (int j = 0; j < values.length; j++) {
		    objs[j] = Byte.valueOf(values[j]);
	        }
		m.invoke(bean, new Object[] {
		    objs } );

	    } else if (propClass.equals("[B")) {
		byte [] bytes = new byte [values.length];
		for (int j = 0; j < values.length; j++) {
		    bytes[j] = Byte.parseByte(values[j]);
		}
		m.invoke(bean, new Object[] {
		    bytes } );

	    } else if (propClass.equals("[Ljava.lang.Character;")) {
		Character[] objs = new Character [values.length];
		for (int j = 0; j < values.length; j++) {
		    // Each element contributes only its first character, and an empty element throws.
		    objs[j] = new Character(values[j].charAt(0));
		}
		m.invoke(bean, new Object[] {
		    objs } );

	    } else if (propClass.equals("[C")) {
		char [] chars = new char [values.length];
		for (int j = 0; j < values.length; j++) {
		    chars[j] = values[j].charAt(0);
		}
		m.invoke(bean, new Object[] {
		    chars } );

	    } else if (propClass.equals("[Ljava.lang.Double;")) {
		Double[] objs = new Double [values.length];
		for (int j = 0; j < values.length; j++) {
		    objs[j] = Double.valueOf(values[j]);
		}
		m.invoke(bean, new Object[] {
		    objs } );

	    } else if (propClass.equals("[D")) {
		double [] doubles = new double [values.length];
		for (int j = 0; j < values.length; j++) {
		    doubles[j] = Double.valueOf(values[j]).doubleValue();
		}
		m.invoke(bean, new Object[] {
		    doubles } );

	    } else if (propClass.equals("[Ljava.lang.Integer;")) {
		Integer[] objs = new Integer [values.length];
		for (int j = 0; j < values.length; j++) {
		    objs[j] = Integer.valueOf(values[j]);
		}
		m.invoke(bean, new Object[] {
		    objs } );

	    } else if (propClass.equals("[I")) {
		int [] ints = new int [values.length];
		for (int j = 0; j < values.length; j++) {
		    ints[j] = Integer.parseInt(values[j]);
		}
		m.invoke(bean, new Object[] {
		    ints } );

	    } else if (propClass.equals("[Ljava.lang.Float;")) {
		Float[] objs = new Float [values.length];
		for (int j = 0; j < values.length; j++) {
		    objs[j] = Float.valueOf(values[j]);
		}
		m.invoke(bean, new Object[] {
		    objs } );

	    } else if (propClass.equals("[F")) {
		float [] floats = new float [values.length];
		for (int j = 0; j < values.length; j++) {
		    floats[j] = Float.valueOf(values[j]);
		}
		m.invoke(bean, new Object[] {
		    floats } );

	    } else if (propClass.equals("[Ljava.lang.Long;")) {
		Long[] objs = new Long [values.length];
		for (int j = 0; j < values.length; j++) {
		    objs[j] = Long.valueOf(values[j]);
		}
		m.invoke(bean, new Object[] {
		    objs } );

	    } else if (propClass.equals("[J")) {
		long [] longs = new long [values.length];
		for (int j = 0; j < values.length; j++) {
		    longs[j] = Long.parseLong(values[j]);
		}
		m.invoke(bean, new Object[] {
		    longs } );

	    } else if (propClass.equals("[Ljava.lang.Short;")) {
		Short[] objs = new Short [values.length];
		for (int j = 0; j < values.length; j++) {
		    objs[j] = Short.valueOf(values[j]);
		}
		m.invoke(bean, new Object[] {
		    objs } );

	    } else if (propClass.equals("[S")) {
		short [] shorts = new short [values.length];
		for (int j = 0; j < values.length; j++) {
		    shorts[j] = Short.parseShort(values[j]);
		}
		m.invoke(bean, new Object[] {
		    shorts } );
	    } else if (propClass.equals("[Ljava.lang.String;")) {
		// A String[] setter receives the caller's own array, not a copy.
		m.invoke(bean, new Object[] {
		    values } );

	    } else {
		// See if we can create an editor based on this class type
		// If not, treat it as String by default
		if ((pe = PropertyEditorManager.findEditor(
		     Class.forName(propClass))) != null) {
		    Object [] objs = new Object [values.length];
		    for (int j = 0; j < values.length; j++) {
			pe.setAsText(values[j]);
			objs[j] = pe.getValue();    
		    }
		    m.invoke(bean, new Object[] {
			objs } );

		} else {
		    m.invoke(bean, new Object[] {
			values } );
		}
	    }
	}
    }

    /**
     * Introspects the bean's runtime class, which also reports properties inherited from
     * superclasses, and returns the getter of the first descriptor whose name equals name. Returns
     * null when no property matches or the match has no getter.
     */
    public static Method getReadMethod(Object bean, String name) throws IntrospectionException {
	BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
	if (beanInfo != null) {
	    PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
	    if (descriptors != null) {
		for (int i = 0; i < descriptors.length; i++) {
		    if (descriptors[i].getName().equals(name)) {
			return descriptors[i].getReadMethod();
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Same scan as getReadMethod, but returns the setter; gives null for an unknown or read-only
     * property.
     */
    public static Method getWriteMethod(Object bean, String name) throws IntrospectionException {
	BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
	if (beanInfo != null) {
	    PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
	    if (descriptors != null) {
		for (int i = 0; i < descriptors.length; i++) {
		    if (descriptors[i].getName().equals(name)) {
			return descriptors[i].getWriteMethod();
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Returns the whole descriptor so callers reach both the setter and any editor class through
     * one lookup; gives null when no name matches.
     */
    public static PropertyDescriptor getPropertyDescriptor(Object bean, String name) throws IntrospectionException {
	BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
	if (beanInfo != null) {
	    PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
	    if (descriptors != null) {
		for (int i = 0; i < descriptors.length; i++) {
		    if (descriptors[i].getName().equals(name)) {
			return descriptors[i];
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Collects the names of properties with a public setter whose parameter type passes
     * isTypeSupported, sorted in natural String order. The "class" property every bean inherits
     * has no setter, so it is never listed. For a bean with setUrl(String), setPort(int) and
     * setProps(java.util.Properties), the result is ["port", "url"].
     */
    public static Collection getDataSourceProperties(Object bean) throws IntrospectionException {
	List names = new ArrayList();
	boolean setterisPublic = false;
	boolean typeisSupported = false;

	BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
	if (beanInfo != null) {
	    PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
	    if (descriptors != null) {
		for (int i = 0; i < descriptors.length; i++) {
		    Method setterMethod = descriptors[i].getWriteMethod();
		    if(setterMethod != null) {
			// Both flags are reassigned for every descriptor that has a setter, so no value
			// carries over from an earlier property.
			setterisPublic = Modifier.isPublic(setterMethod.getModifiers());
			typeisSupported = isTypeSupported(setterMethod);
			if (descriptors[i].getWriteMethod() != null &&
			    setterisPublic) {
			    if (typeisSupported) {
				names.add(descriptors[i].getName());
			   }
			}
		    }
		}
	    }
	}
	Collections.sort(names);
	return names;
    }

    /**
     * Accepts exactly the types that setSingleProperty parses itself: the eight primitives, their
     * eight wrappers and String, 17 names in all. Array and editor-only types give false. m must
     * take at least one parameter, because index 0 is read without a check.
     */
    public static boolean isTypeSupported (Method m) {
	String propClass = m.getParameterTypes()[0].getName();
	if (!propClass.equals("java.lang.Boolean")       &&
	    !propClass.equals("boolean")                 &&
	    !propClass.equals("java.lang.Byte")          &&
	    !propClass.equals("byte")                    &&
	    !propClass.equals("java.lang.Character")     &&
	    !propClass.equals("char")                    &&
	    !propClass.equals("java.lang.Double")        &&
	    !propClass.equals("double")                  &&
	    !propClass.equals("java.lang.Integer")       &&
	    !propClass.equals("int")                     &&
	    !propClass.equals("java.lang.Float")         &&
	    !propClass.equals("float")                   &&
	    !propClass.equals("java.lang.Long")          &&
	    !propClass.equals("long")                    &&
	    !propClass.equals("java.lang.Short")         &&
	    !propClass.equals("short")                   &&
	    !propClass.equals("java.lang.String"))        {
	    return false;
	} else {
	    return true;
	}
    }
}
