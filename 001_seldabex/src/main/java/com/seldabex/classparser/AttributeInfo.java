/*
 * Reads and writes one class-file attribute: a constant-pool name index, a length and a body. The
 * name, looked up through the owning ClassData, picks the body's form: Code, LocalVariableTable
 * and Exceptions become parsed objects, ConstantValue becomes a Short index, and anything else
 * stays raw bytes. toClassFile repeats that choice to write the body back in the same form.
 */
package com.seldabex.classparser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class AttributeInfo {
	/*
	attribute_info {
		u2 attribute_name_index;
		u4 attribute_length;
		u1 info[attribute_length];
	}
	*/

	private ClassData cd;
	private short attribute_name_index;
	private int attribute_length;
	private Object info;

	public AttributeInfo( ClassData cd, short attribute_name_index,
	int attribute_length, Object info ) {
		this.cd = cd;
		this.attribute_name_index = attribute_name_index;
		this.attribute_length = attribute_length;
		this.info = info;
	}

	public AttributeInfo( ClassData cd, DataInput in )
	throws IOException, UnsupportedEncodingException {
		this.cd = cd;
		this.attribute_name_index = (short)in.readUnsignedShort();
		this.attribute_length = in.readInt();

		// Resolving the name needs cd's constant pool already filled; ClassData reads the pool
		// before its attributes.
		String name = getName();

		// attribute_length is not passed to the parsed bodies, which read their own bytes from in;
		// only the raw-byte case uses it.
		if ( name.equals( "Code" ) )
			this.info = new CodeInfo( cd, in );
		else if ( name.equals( "LocalVariableTable" ) )
			this.info = new LocalVariableTableInfo( cd, in );
		else if ( name.equals( "Exceptions" ) )
			this.info = new ExceptionsInfo( cd, in );
		else if ( name.equals( "ConstantValue" ) )
			this.info = new Short( (short)in.readUnsignedShort() );
		else {
			// otherwise read bytes
			byte[] bytes = new byte[attribute_length];
			// Copies exactly attribute_length bytes; for example, a length of 4 takes the next
			// four bytes as the body.
			for ( int i = 0; i < attribute_length; i++ )
				bytes[i] = (byte)in.readUnsignedByte();
			this.info = bytes;
		}
	}

	public String getName() throws UnsupportedEncodingException {
		return cd.getConstantPoolString( attribute_name_index );
	}

	public Object getInfo() {
		return info;
	}

	public void toClassFile( DataOutput out ) throws IOException {
		/*
		attribute_info {
			u2 attribute_name_index;
			u4 attribute_length;
			u1 info[attribute_length];
		}
		*/

		out.writeShort( attribute_name_index );
		// The stored length is written back unchanged, so anyone who replaces info must keep
		// attribute_length equal to the bytes the body writes.
		out.writeInt( attribute_length );

		String name = getName();

		if ( name.equals( "Code" ) )
			( (CodeInfo)info ).toClassFile( out );
		else if ( name.equals( "LocalVariableTable" ) )
			( (LocalVariableTableInfo)info ).toClassFile( out );
		else if ( name.equals( "Exceptions" ) )
			( (ExceptionsInfo)info ).toClassFile( out );
		else if ( name.equals( "ConstantValue" ) )
			out.writeShort( ( (Short)info ).shortValue() );
		else
			// otherwise write bytes
			out.write( (byte[])(byte[])info );
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "(attribute_name_index=" + attribute_name_index + ", " );
		sb.append( "attribute_length=" + attribute_length );
		// Raw byte bodies are left out of the printed text.
		if ( info instanceof byte[] )
			sb.append( ")" );
		else
			sb.append( ", info=" + info + ")" );
		return sb.toString();
	}

	public static Vector readAttributes( ClassData cd,
	DataInput in, short attributes_count )
	throws IOException {
		Vector attributes = new Vector( attributes_count );

		for ( int i = 0; i < attributes_count; i++ )
			attributes.addElement( new AttributeInfo( cd, in ) );

		return attributes;
	}
}
