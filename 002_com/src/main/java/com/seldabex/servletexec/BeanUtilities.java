/*
 * Reads and writes JavaBean properties by name through reflection, converting between strings and
 * property types. Each lookup asks the Introspector for the bean class's descriptors and returns
 * the first one whose name matches exactly, case included. getProperty calls the getter and
 * returns its text form. setProperty finds the descriptor and setter, then hands the text to
 * setSingleProperty, which picks a converter from the setter's parameter type name.
 * setArrayProperty applies the same rules to a String array, but its caller must supply the
 * setter, descriptor and type name itself.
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
import java.text.MessageFormat;

public class BeanUtilities {
	
	public static String getProperty( Object bean, String name )
		throws IllegalAccessException,InvocationTargetException,IntrospectionException {
	
		Method m;
		
		// Both a missing getter and a getter whose return type name starts with '[' (the JVM name
		// form of every array class, such as "[I" for int[]) raise the same
		// IllegalArgumentException naming the bean class and property.
		if( ( (m = getReadMethod( bean, name )) == null ) || 
			( m.getReturnType().getName().startsWith("[") ) ) {
			Object[] args = { bean.getClass().getName(), name };
			throw new IllegalArgumentException( MessageFormat.format( ErrorMsg.getMessage( "ERR_NO_PROPERTY" ), args ) );
		}
		Object v = (m.invoke(bean));
		// A null result stays null instead of becoming the text "null". Any other value, including
		// boxed primitives, goes through toString, so an int getter yielding 42 returns "42".
		if(v==null) return null;
		return (v.toString());
	}

	public static void setProperty( Object bean, String name, String value)
		throws InvocationTargetException,IllegalAccessException,IntrospectionException,
		InstantiationException,ClassNotFoundException {
		
		// A missing descriptor and a read-only property with no setter both end in the same
		// IllegalArgumentException below.
		PropertyDescriptor pd = getPropertyDescriptor( bean, name );
		Method m = null;
		if (pd != null){	
			m = pd.getWriteMethod();
		}
		if ( m != null ) {
			// A setter takes one parameter, so its type name decides the conversion: primitives
			// report names such as "int", and reference types report fully qualified names.
			String propClass = m.getParameterTypes()[0].getName();
			// Null and empty input both become "", so the converters never see null. Boolean then
			// gives false, the numeric parsers throw NumberFormatException, and the char branch
			// throws StringIndexOutOfBoundsException.
			if ( ( value == null ) || ( value.length() == 0 ) ) {
				
				setSingleProperty( bean, m, pd, propClass, "");
			}
			else {
	
				setSingleProperty( bean, m, pd, propClass, value );
			}
		}
		else {
			Object[] args = { bean.getClass().getName(), name };
			throw new IllegalArgumentException( MessageFormat.format( ErrorMsg.getMessage( "ERR_NO_PROPERTY" ), args ) );
		}
	}

	public static void setSingleProperty( Object bean, Method m, PropertyDescriptor pd, String propClass, String value)
		throws InvocationTargetException,IllegalAccessException,InstantiationException,ClassNotFoundException{
		
		PropertyEditor pe = null;
		
		// An editor class declared on the descriptor is checked first, so it wins over every
		// built-in conversion. A new instance is made per call through its no-argument
		// constructor.
		if( pd.getPropertyEditorClass() != null ) {
			pe = (PropertyEditor)pd.getPropertyEditorClass().newInstance();
			pe.setAsText( value );
			m.invoke( bean, new Object[] { pe.getValue() } );
		}
		else if ( propClass.equals( "java.lang.Boolean" ) || propClass.equals( "boolean" ) ) {
			m.invoke( bean, new Object[] { Boolean.valueOf( value ) } );
		}
		else if ( propClass.equals( "java.lang.Byte" ) || propClass.equals( "byte" ) ) {
			m.invoke( bean, new Object[] { Byte.valueOf( value ) } );
		}
		else if ( propClass.equals( "java.lang.Character" ) || propClass.equals( "char" )) {
			// Only the first character is kept, so "xyz" sets 'x'.
			m.invoke( bean, new Object[] { new Character( value.charAt( 0 ) ) } );
		}
		else if ( propClass.equals( "java.lang.Double" ) || propClass.equals( "double" )) {
			m.invoke( bean, new Object[] { Double.valueOf( value ) } );
		}
		else if ( propClass.equals( "java.lang.Integer" ) || propClass.equals( "int" )) {
			m.invoke( bean, new Object[] { Integer.valueOf( value ) } );
		}
		else if ( propClass.equals( "java.lang.Float" ) || propClass.equals( "float" )) {
			m.invoke( bean, new Object[] { Float.valueOf( value ) } );
		}
		else if ( propClass.equals( "java.lang.Long" ) || propClass.equals( "long" )) {
			m.invoke( bean, new Object[] { Long.valueOf( value ) } );
		}
		else if ( propClass.equals( "java.lang.Short" ) || propClass.equals( "short" )) {
			m.invoke( bean, new Object[] { Short.valueOf( value ) } );
		}
		else if ( propClass.equals( "java.lang.String" ) ) {
			m.invoke( bean, new Object[] { value } );
		}
		else {
			// Any other type is loaded by name and a registered editor is searched for. With no
			// editor, the raw string is passed, and invoke then throws IllegalArgumentException
			// unless the parameter type can hold a String.
			if( (pe = PropertyEditorManager.findEditor( Class.forName( propClass ) ) ) != null ) {
				pe.setAsText( value );
				m.invoke( bean, new Object[] { pe.getValue() } );
			}
			else {
				m.invoke( bean, new Object[] { value } );
			}
		}
	}
		
	
	/**
	 * propClass must be the JVM class name of the setter's array parameter, such as "[I" for int[]
	 * or "[Ljava.lang.Integer;" for Integer[], because every branch compares against those forms.
	 * Each element is converted, and the filled array is passed as the single argument.
	 */
	public static void setArrayProperty( Object bean, Method m, PropertyDescriptor pd, String propClass, String[] value)
		throws InvocationTargetException,IllegalAccessException,InstantiationException,ClassNotFoundException {
		PropertyEditor pe = null;
		if( pd.getPropertyEditorClass()!= null )
		{
			// One editor instance converts every element in turn, so each result is read with
			// getValue before the next setAsText replaces it.
			pe = (PropertyEditor)pd.getPropertyEditorClass().newInstance();
			Object[] tempObjects = new Object[ value.length ];
			for( int j = 0; j < value.length; j++ )
			{
				pe.setAsText( value[j] );
				tempObjects[j] = pe.getValue();
			}
			m.invoke( bean, new Object[] { tempObjects } );
			return;
		}
		
		// Wrapper arrays keep the valueOf results, while primitive arrays unwrap them or use the
		// parse methods. For "[I" with {"1", "2"}, the setter receives int[]{1, 2}.
		if( propClass.equals( "[Ljava.lang.Boolean;" ) ) {
			Boolean[] temp = new Boolean[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Boolean.valueOf( value[j] );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[Z" ) ) {
			boolean[] temp = new boolean[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Boolean.valueOf( value[j] ).booleanValue();
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[Ljava.lang.Byte;" ) ) {
			Byte[] temp = new Byte[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Byte.valueOf( value[j] );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[B" ) ) {
			byte[] temp = new byte[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Byte.parseByte( value[j] );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[Ljava.lang.Character;" ) ) {
			Character[] temp = new Character[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = new Character( value[j].charAt( 0 ) );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[C" ) ) {
			char[] temp = new char[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = value[j].charAt( 0 );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[Ljava.lang.Double;" ) ) {
			Double[] temp = new Double[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Double.valueOf( value[j] );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[D" ) ) {
			double[] temp = new double[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Double.valueOf( value[j] ).doubleValue();
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[Ljava.lang.Integer;" ) ) {
			Integer[] temp = new Integer[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Integer.valueOf( value[j] );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[I" ) ) {
			int[] temp = new int[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Integer.parseInt( value[j] );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[Ljava.lang.Float;" ) ) {
			Float[] temp = new Float[ value.length ];
			for( int j = 0; j < value.length; j++ ) {
				temp[j] = Float.valueOf( value[j] );
			}
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[F" ) ) {
			float[] temp = new float[ value.length ];
			for( int j = 0; j < value.length; j++ )
				temp[j] = Float.valueOf( value[j] ).floatValue();
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[Ljava.lang.Long;" ) ) {
			Long[] temp = new Long[ value.length ];
			for( int j = 0; j < value.length; j++ )
				temp[j] = Long.valueOf( value[j] );
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[J" ) ) {
			long[] temp = new long[ value.length ];
			for( int j = 0; j < value.length; j++ )
				temp[j] = Long.parseLong( value[j] );
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[Ljava.lang.Short;" ) ) {
			Short[] temp = new Short[ value.length ];
			for( int j = 0; j < value.length; j++ )
				temp[j] = Short.valueOf( value[j] );
			m.invoke( bean, new Object[] { temp } );
		}
		else if( propClass.equals( "[S" ) ) {
			short[] temp = new short[ value.length ];
			for( int j = 0; j < value.length; j++ )
				temp[j] = Short.parseShort( value[j] );
			m.invoke( bean, new Object[] { temp } );
		}								
		else if( propClass.equals( "[Ljava.lang.String;" ) ) {
			// A String array needs no conversion, so the caller's own array reaches the setter.
			m.invoke( bean, new Object[] { value } );
		}
		else {
			// Class.forName loads the array class itself here, so the editor search is made for
			// the array type rather than its element type.
			if( (pe = PropertyEditorManager.findEditor( Class.forName( propClass ) ) ) != null ) {
				Object[] tempObjects = new Object[ value.length ];
				for( int j = 0; j < value.length; j++ ) {
					pe.setAsText( value[j] );
					tempObjects[j] = pe.getValue();
				}
				m.invoke( bean, new Object[] { tempObjects } );
			}
			else {
				m.invoke( bean, new Object[] { value } );
			}
		}
	}
		
	/**
	 * Returns null both when no descriptor matches and when the matching property is write-only.
	 */
	public static Method getReadMethod( Object bean, String name )
		throws IntrospectionException {
		BeanInfo info = Introspector.getBeanInfo( bean.getClass() );
		if ( info != null ) {
			PropertyDescriptor[] pd = info.getPropertyDescriptors();

			if ( pd != null ) {
				for ( int i = 0; i < pd.length; i++ ) {
					if ( pd[i].getName().equals( name ) )
						return pd[i].getReadMethod();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null both for an unknown name and for a read-only property.
	 */
	public static Method getWriteMethod( Object bean, String name )
		throws IntrospectionException {
		BeanInfo info = Introspector.getBeanInfo( bean.getClass() );

		if ( info != null ) {
			PropertyDescriptor[] pd = info.getPropertyDescriptors();

			if ( pd != null ) {
				for ( int i = 0; i < pd.length; i++ ) {
					if ( pd[i].getName().equals( name ) )
						return pd[i].getWriteMethod();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the whole descriptor so that callers can reach both the setter and any declared
	 * editor class.
	 */
	public static PropertyDescriptor getPropertyDescriptor( Object bean, String name )
		throws IntrospectionException {
		BeanInfo info = Introspector.getBeanInfo( bean.getClass() );

		if ( info != null ) {
			PropertyDescriptor[] pd = info.getPropertyDescriptors();

			if ( pd != null ) {
				for ( int i = 0; i < pd.length; i++ ) {
					if ( pd[i].getName().equals( name ) )
						return pd[i];
				}
			}
		}
		return null;
	}
}
