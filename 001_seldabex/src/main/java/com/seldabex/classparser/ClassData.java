/*
 * Parses a whole class file from a DataInput into its header fields, constant pool, interfaces,
 * fields, methods and class attributes, and toClassFile writes them back in the same order. The
 * constant pool is held in a Vector whose element i-1 holds pool index i, and every name lookup
 * here resolves through it. This object is handed to the field, method and attribute readers, and
 * AttributeInfo uses it to resolve attribute names while parsing. Pool entries and attributes can
 * be appended; each addition raises the matching count, and the writer uses those counts.
 */
package com.seldabex.classparser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ClassData {
	/* ClassFile {
		u4 magic;
		u2 minor_version;
		u2 major_version;
		u2 constant_pool_count;
		cp_info constant_pool[constant_pool_count-1];
		u2 access_flags;
		u2 this_class;
		u2 super_class;
		u2 interfaces_count;
		u2 interfaces[interfaces_count];
		u2 fields_count;
		field_info fields[fields_count];
		u2 methods_count;
		method_info methods[methods_count];
		u2 attributes_count;
		attribute_info attributes[attributes_count];
	} */

	public static final short ACC_PUBLIC		= 0x0001;
	/**
	 * Bit masks tested against access_flags in toString; a flag counts as set when all of its bits
	 * are present.
	 */
	public static final short ACC_FINAL			= 0x0010;
	public static final short ACC_SUPER			= 0x0020;
	public static final short ACC_INTERFACE		= 0x0200;
	public static final short ACC_ABSTRACT		= 0x0400;

	private int magic;
	private short minor_version;
	private short major_version;
	/**
	 * As in the class-file format, the count is one more than the highest pool index, so indices
	 * run from 1 to count-1.
	 */
	private short constant_pool_count;
	private Vector constant_pool;	// of cp_info
	private short access_flags;
	private short this_class;
	private short super_class;
	private short interfaces_count;
	private short[] interfaces;
	private short fields_count;
	private FieldInfo[] fields;
	private short methods_count;
	private MethodInfo[] methods;
	private short attributes_count;
	private Vector attributes;	// of attribute_info

	public ClassData( DataInput in ) throws IOException {
		this.magic = in.readInt();
		this.minor_version = (short)in.readUnsignedShort();
		this.major_version = (short)in.readUnsignedShort();
		this.constant_pool_count = (short)in.readUnsignedShort();
		// The pool must be read before attributes are parsed, because AttributeInfo resolves its
		// name through this object while reading.
		this.constant_pool = ConstantPoolInfo.readConstantPool( in, constant_pool_count );
		this.access_flags = (short)in.readUnsignedShort();
		this.this_class = (short)in.readUnsignedShort();
		this.super_class = (short)in.readUnsignedShort();
		this.interfaces_count = (short)in.readUnsignedShort();
		// With no interfaces the array stays null, so getInterfaces returns null rather than an
		// empty array.
		if( interfaces_count > 0 ) {
			this.interfaces = new short[interfaces_count];
			for ( int i = 0; i < interfaces_count; i++ )
				this.interfaces[i] = (short)in.readUnsignedShort();
		}
		this.fields_count = (short)in.readUnsignedShort();
		this.fields = FieldInfo.readFields( this, in, fields_count );
		this.methods_count = (short)in.readUnsignedShort();
		this.methods = MethodInfo.readMethods( this, in, methods_count );
		this.attributes_count = (short)in.readUnsignedShort();
		this.attributes = AttributeInfo.readAttributes( this, in, attributes_count );
	}

	public ConstantPoolInfo getConstantPoolInfo( short i ) {
		// Pool indices start at 1 while the Vector starts at 0, so pool index 1 is element 0.
		return (ConstantPoolInfo)constant_pool.elementAt( i - 1 );
	}

	public String getFullClassName() throws UnsupportedEncodingException {
		// this_class points at a class entry whose name index in turn points at the entry holding
		// the name text.
		short class_name_index = ( (ConstantPoolInfo)constant_pool.elementAt( this_class - 1 ) ).getNameIndex();
		return getConstantPoolString( class_name_index );
	}

	public String getSuperClass() throws UnsupportedEncodingException {
		// A super_class of 0 means there is no superclass entry, and null is returned.
		if ( super_class > 0 ) {
			short super_class_name_index =
				( (ConstantPoolInfo)constant_pool.elementAt( super_class - 1 ) ).getNameIndex();
			return getConstantPoolString( super_class_name_index );
		}
		return null;
	}

	public short getAccessFlags() {
		return access_flags;
	}

	public short[] getInterfaces() {
		return interfaces;
	}

	/**
	 * Same two-step lookup as getFullClassName for any class entry, such as an index taken from
	 * getInterfaces.
	 */
	public String getClassName( short index ) throws UnsupportedEncodingException {
		short name_index = ( (ConstantPoolInfo)constant_pool.elementAt( index - 1 ) ).getNameIndex();
		return getConstantPoolString( name_index );
	}

	public FieldInfo[] getFields() {
		return fields;
	}

	public MethodInfo[] getMethods() {
		return methods;
	}

	public String getConstantPoolString( short index ) throws UnsupportedEncodingException {
		return new String(
			( (ConstantPoolInfo)constant_pool.elementAt( index - 1 ) ).getUtf8Bytes(), "UTF8" );
	}

	public short getConstantPoolCount() {
		return constant_pool_count;
	}

	public void addConstantPoolEntry( ConstantPoolInfo cpInfo ) {
		// The new entry takes pool index equal to the old count, since the count runs one past the
		// last index: with a count of 10 the pool uses 1 to 9, the entry becomes index 10, and the
		// count becomes 11.
		constant_pool.addElement( cpInfo );
		constant_pool_count++;
	}

	public void addAttribute( AttributeInfo attrInfo ) {
		attributes.addElement( attrInfo );
		// Raising the count makes toClassFile and toString include the appended attribute.
		attributes_count++;
	}

	public void toClassFile( DataOutput out ) throws IOException {
		/* ClassFile {
			u4 magic;
			u2 minor_version;
			u2 major_version;
			u2 constant_pool_count;
			cp_info constant_pool[constant_pool_count-1];
			u2 access_flags;
			u2 this_class;
			u2 super_class;
			u2 interfaces_count;
			u2 interfaces[interfaces_count];
			u2 fields_count;
			field_info fields[fields_count];
			u2 methods_count;
			method_info methods[methods_count];
			u2 attributes_count;
			attribute_info attributes[attributes_count];
		} */

		out.writeInt( magic );
		out.writeShort( minor_version );
		out.writeShort( major_version );
		out.writeShort( constant_pool_count );
		// The writer walks the Vector by pool slot; Long (tag 5) and Double (tag 6) entries take
		// two pool indices, so the next slot is skipped and the Vector must hold a filler element
		// there. Example: count 5 with a Utf8 at 1, a Long at 2 and 3, and a Class at 4 writes
		// element 0, then element 1 and skips 2, then element 3, and stops at 4.
		for ( int i = 0; i < constant_pool_count - 1; i++ ) {
			ConstantPoolInfo cpInfo = (ConstantPoolInfo)constant_pool.elementAt( i );
			cpInfo.toClassFile( out );
			if ( cpInfo.getTag() == 5 || cpInfo.getTag() == 6 )
				i++; // for double or long values, needs 2 entries in constant pool
		}
		out.writeShort( access_flags );
		out.writeShort( this_class );
		out.writeShort( super_class );
		out.writeShort( interfaces_count );
		// The guard keeps the loop away from the null array left when there are no interfaces.
		if ( interfaces_count > 0 )
			for ( int i = 0; i < interfaces_count; i++ )
				out.writeShort( interfaces[i] );
		out.writeShort( fields_count );
		for ( int i = 0; i < fields_count; i++ )
			fields[i].toClassFile( out );
		out.writeShort( methods_count );
		for ( int i = 0; i < methods_count; i++ )
			methods[i].toClassFile( out );
		out.writeShort( attributes_count );
		for ( int i = 0; i < attributes_count; i++ )
			( (AttributeInfo)attributes.elementAt( i ) ).toClassFile( out );
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "magic=0x" + Integer.toHexString( magic ) + "\r\n" );
		sb.append( "minor_version=" + minor_version + "\r\n" );
		sb.append( "major_version=" + major_version + "\r\n" );
		sb.append( "constant_pool_count=" + constant_pool_count + "\r\n" );
		// Every Vector slot is printed, filler slots included, each labelled with its 1-based pool
		// index.
		for ( int i = 0; i < constant_pool_count - 1; i++ )
			sb.append( "constant_pool[ " + ( i + 1 ) + " ]=" + constant_pool.elementAt( i ) + "\r\n" );
		sb.append( "access_flags=( " );
			if ( ( access_flags & ACC_PUBLIC ) == ACC_PUBLIC )
				sb.append( "public " );
			if ( ( access_flags & ACC_FINAL ) == ACC_FINAL )
				sb.append( "final " );
			if ( ( access_flags & ACC_SUPER ) == ACC_SUPER )
				sb.append( "super " );
			if ( ( access_flags & ACC_INTERFACE ) == ACC_INTERFACE )
				sb.append( "interface " );
			if ( ( access_flags & ACC_ABSTRACT ) == ACC_ABSTRACT )
				sb.append( "abstract " );
		sb.append( ")\r\n" );
		sb.append( "this_class=" + this_class + "\r\n" );
		sb.append( "super_class=" + super_class + "\r\n" );
		sb.append( "interfaces_count=" + interfaces_count + "\r\n" );
		if ( interfaces_count > 0 ) {
			for ( int i = 0; i < interfaces_count; i++ )
				sb.append( "interfaces[ " + i + " ]=" + interfaces[i] + "\r\n" );
		}
		sb.append( "fields_count=" + fields_count + "\r\n" );
		for ( int i = 0; i < fields_count; i++ )
			sb.append( "fields[ " + i + " ]=" + fields[i] + "\r\n" );
		sb.append( "methods_count=" + methods_count + "\r\n" );
		for ( int i = 0; i < methods_count; i++ )
			sb.append( "methods[ " + i + " ]=" + methods[i] + "\r\n" );
		sb.append( "attributes_count=" + attributes_count + "\r\n" );
		for ( int i = 0; i < attributes_count; i++ )
			sb.append( "attributes[ " + i + " ]=" + attributes.elementAt( i ) + "\r\n" );
		return sb.toString();
	}
}
