/*
 * Reads one method entry from a class file (flags, name and descriptor indexes, then its
 * attributes) and resolves name and descriptor through the shared ClassData constant pool. It
 * writes the entry back in the same field order. getParameters walks the descriptor to build a
 * printable parameter list, naming each parameter by slot from an optional LocalVariableTableInfo,
 * while getReturnValue converts the part after the closing parenthesis. getCode and getExceptions
 * pick attributes out by name. readMethods reads a run of consecutive entries, so the stream must
 * sit at the first one.
 */
package com.seldabex.classparser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MethodInfo
{
	/**
	 * These are bit masks tested against access_flags with AND, and several can be set at once:
	 * 0x0009 is public and static.
	 */
	public static final short ACC_PUBLIC = 0x0001;
	public static final short ACC_PRIVATE = 0x0002;
	public static final short ACC_PROTECTED = 0x0004;
	public static final short ACC_STATIC = 0x0008;
	public static final short ACC_FINAL = 0x0010;
	public static final short ACC_SYNCHRONIZED = 0x0020;
	public static final short ACC_NATIVE = 0x0100;
	public static final short ACC_ABSTRACT = 0x0400;
	public static final short ACC_STRICT = 0x0800;
	private ClassData cd;
	private short access_flags;
	private short name_index;
	private short descriptor_index;
	private short attributes_count;
	private Vector attributes;

	public MethodInfo(ClassData cd, DataInput in)
			throws IOException
	{
		this.cd = cd;
		access_flags = (short) in.readUnsignedShort();
		name_index = (short) in.readUnsignedShort();
		descriptor_index = (short) in.readUnsignedShort();
		attributes_count = (short) in.readUnsignedShort();
		// The attributes follow the four fixed fields directly, so this read has to come last.
		attributes = AttributeInfo.readAttributes(cd, in, attributes_count);
	}

	public short getAccessFlags()
	{
		return access_flags;
	}

	public String getReturnValue()
			throws UnsupportedEncodingException
	{
		String signature = cd.getConstantPoolString(descriptor_index);
		// For "(I)Ljava/lang/String;" pos is 2 and "Ljava/lang/String;" is converted. A descriptor
		// without ')' or ending in it yields "".
		int pos = signature.lastIndexOf(")");
		if (pos == -1 || pos == (signature.length() - 1))
			return "";
		else
			return FieldInfo.convertTypeToJavaType(signature.substring(pos + 1));
	}

	/**
	 * Appends the descriptor's punctuation plus each parameter's Java type and name to params,
	 * adds each type to paramTypes, and returns the parameter count. For an instance method
	 * "(J[ILjava/lang/String;)V", the long takes slots 1 and 2, the int array slot 3 and the
	 * String slot 4. That gives 3, with params shaped "( T1 n1 , T2 n2 , T3 n3 )".
	 */
	public int getParameters(StringBuffer params,
							 Vector paramTypes,
							 LocalVariableTableInfo locals)
			throws UnsupportedEncodingException
	{
		String signature = cd.getConstantPoolString(descriptor_index);
		int pos = signature.lastIndexOf(")");
		if (pos != -1 || (pos + 1) != signature.length())
			signature = signature.substring(0, (pos + 1));
		String javaType;
		int numParams = 0;
		// Slot 0 of an instance method holds the receiver, so its first parameter starts at slot
		// 1.
		int slot = ((access_flags & ACC_STATIC) == ACC_STATIC) ? 0 : 1;
		for (int i = 0; i < signature.length(); i++)
		{
			switch (signature.charAt(i))
			{
				case 'B':  // byte
				case 'C':  // char
				case 'D':  // double
				case 'F':  // float
				case 'I':  // int
				case 'J':  // long
				case 'S':  // short
				case 'Z':  // boolean
				case 'V':  // void
					javaType = FieldInfo.convertTypeToJavaType(signature.charAt(i) + "");
					paramTypes.addElement(javaType);
					if (numParams == 0)
						params.append(" " + javaType + " ");
					else
						params.append(", " + javaType + " ");
					numParams++;
					// Names are looked up by local variable slot, starting at 0 for static methods,
					// with long and double values taking two slots.
					if (locals == null)
						params.append("local" + numParams + " ");
					else
						params.append(locals.getName(slot) + " ");
					slot += (signature.charAt(i) == 'J' || signature.charAt(i) == 'D') ? 2 : 1;
					break;
				case 'L':  // java/lang/Object
					int end = signature.indexOf(';', i);
					if (end == -1)
						throw new IllegalArgumentException("Illegal signature - " + signature);
					javaType = FieldInfo.convertTypeToJavaType(signature.substring(i, end + 1));
					paramTypes.addElement(javaType);
					if (numParams == 0)
						params.append(" " + javaType + " ");
					else
						params.append(", " + javaType + " ");
					numParams++;
					// Without a table, names come from the running parameter count rather than the
					// slot, so "(JI)" gives "local1" and "local2". With a table, getName returns
					// null for an unknown slot, which is appended as the text "null".
					if (locals == null)
						params.append("local" + numParams + " ");
					else
						params.append(locals.getName(slot) + " ");
					slot++;
					// end points at ';', and the loop's i++ then moves past it to the next type.
					i = end;
					break;
				case '[':  // int[][]
					// Leading '[' are skipped to reach the element type, and end stops on its last
					// character, so "[[I" spans i to i+2. An array occupies one slot whatever its
					// element type.
					end = i;
					while (signature.charAt(end) == '[')
						end++;
					// An object element such as "[Ljava/lang/String;" runs up to its ';'.
					if (signature.charAt(end) == 'L')
						end = signature.indexOf(';', end);
					javaType = FieldInfo.convertTypeToJavaType(signature.substring(i, end + 1));
					paramTypes.addElement(javaType);
					if (numParams == 0)
						params.append(" " + javaType + " ");
					else
						params.append(", " + javaType + " ");
					numParams++;
					if (locals == null)
						params.append("local" + numParams + " ");
					else
						params.append(locals.getName(slot) + " ");
					slot++;
					i = end;
					break;
				// Characters that start no type, such as '(' and ')', are copied through
				// unchanged.
				default:
					params.append(signature.charAt(i));
					break;
			}
		}
		return numParams;
	}

	public String getName()
			throws UnsupportedEncodingException
	{
		return cd.getConstantPoolString(name_index);
	}

	public CodeInfo getCode()
			throws IOException, UnsupportedEncodingException
	{
		// Returns the info of the first attribute named "Code", or null when the method has none.
		for (int i = 0; i < attributes_count; i++)
		{
			String attrName = ((AttributeInfo) attributes.elementAt(i)).getName();
			if (attrName.equals("Code"))
				return (CodeInfo) ((AttributeInfo) attributes.elementAt(i)).getInfo();
		}
		return null;
	}

	public ExceptionsInfo getExceptions()
			throws IOException, UnsupportedEncodingException
	{
		for (int i = 0; i < attributes_count; i++)
		{
			String attrName = ((AttributeInfo) attributes.elementAt(i)).getName();
			if (attrName.equals("Exceptions"))
				return (ExceptionsInfo) ((AttributeInfo) attributes.elementAt(i)).getInfo();
		}
		return null;
	}

	/**
	 * Writes the fields in the order the constructor read them, leaving each attribute's bytes to
	 * AttributeInfo.
	 */
	public void toClassFile(DataOutput out)
			throws IOException
	{
		out.writeShort(access_flags);
		out.writeShort(name_index);
		out.writeShort(descriptor_index);
		out.writeShort(attributes_count);
		for (int i = 0; i < attributes_count; i++)
			((AttributeInfo) attributes.elementAt(i)).toClassFile(out);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("access_flags=( ");
		if ((access_flags & ACC_PUBLIC) == ACC_PUBLIC)
			sb.append("public ");
		if ((access_flags & ACC_PRIVATE) == ACC_PRIVATE)
			sb.append("private ");
		if ((access_flags & ACC_PROTECTED) == ACC_PROTECTED)
			sb.append("protected ");
		if ((access_flags & ACC_STATIC) == ACC_STATIC)
			sb.append("static ");
		if ((access_flags & ACC_FINAL) == ACC_FINAL)
			sb.append("final ");
		if ((access_flags & ACC_SYNCHRONIZED) == ACC_SYNCHRONIZED)
			sb.append("synchronized ");
		if ((access_flags & ACC_NATIVE) == ACC_NATIVE)
			sb.append("native ");
		if ((access_flags & ACC_ABSTRACT) == ACC_ABSTRACT)
			sb.append("abstract ");
		if ((access_flags & ACC_STRICT) == ACC_STRICT)
			sb.append("strict ");
		sb.append("), ");
		sb.append("name_index=" + name_index + ", ");
		sb.append("descriptor_index=" + descriptor_index + ", ");
		sb.append("attributes_count=" + attributes_count);
		for (int i = 0; i < attributes_count; i++)
			sb.append(", attributes[ " + i + " ]=" + attributes.elementAt(i));
		return sb.toString();
	}

	public static MethodInfo[] readMethods(ClassData cd,
										   DataInput in,
										   short methods_count)
			throws IOException
	{
		MethodInfo[] methods = new MethodInfo[methods_count];
		for (int i = 0; i < methods_count; i++)
			methods[i] = new MethodInfo(cd, in);
		return methods;
	}
}
