/*
 * Parses a local variable table from a class-file stream, answers name, descriptor and entry
 * lookups by local slot index through the owning ClassData's constant pool, and writes the table
 * back out. The constructor must start with the stream at the two-byte entry count. toClassFile
 * emits that count and the entries in the order they were read, so a parse followed by a write
 * reproduces the same bytes.
 */
package com.seldabex.classparser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LocalVariableTableInfo
{
	private ClassData cd;
	private short local_variable_table_length;
	private LocalVariableInfo[] local_variable_table;

	public LocalVariableTableInfo(ClassData cd, DataInput in)
			throws IOException
	{
		this.cd = cd;
		// Each unsigned 16-bit value is narrowed to short, and writeShort later emits the same low
		// 16 bits: 40000 is held as -25536 yet written back as 0x9C40.
		local_variable_table_length = (short) in.readUnsignedShort();
		local_variable_table = new LocalVariableInfo[local_variable_table_length];
		for (int i = 0; i < local_variable_table_length; i++)
		{
			local_variable_table[i] = new LocalVariableInfo();
			local_variable_table[i].start_pc = (short) in.readUnsignedShort();
			local_variable_table[i].length = (short) in.readUnsignedShort();
			local_variable_table[i].name_index = (short) in.readUnsignedShort();
			local_variable_table[i].descriptor_index = (short) in.readUnsignedShort();
			local_variable_table[i].index = (short) in.readUnsignedShort();
		}
	}

	public String getName(int i)
			throws UnsupportedEncodingException
	{
		for (int j = 0; j < local_variable_table_length; j++)
		{
			// This is a linear search by slot. When several entries share a slot, the first in
			// table order wins whatever its pc range, and a slot with no entry gives null.
			if (local_variable_table[j].index == i)
				return cd.getConstantPoolString(local_variable_table[j].name_index);
		}
		return null;
	}

	public String getType(int i)
			throws UnsupportedEncodingException
	{
		for (int j = 0; j < local_variable_table_length; j++)
		{
			if (local_variable_table[j].index == i)
				return cd.getConstantPoolString(local_variable_table[j].descriptor_index);
		}
		return null;
	}

	public LocalVariableInfo getLocalVariable(int i)
	{
		for (int j = 0; j < local_variable_table_length; j++)
		{
			if (local_variable_table[j].index == i)
				return local_variable_table[j];
		}
		return null;
	}

	public LocalVariableInfo[] getLocals()
	{
		// Returns the internal array itself, so a caller's changes show up in later lookups and in
		// toClassFile.
		return local_variable_table;
	}

	public void toClassFile(DataOutput out)
			throws IOException
	{
		out.writeShort(local_variable_table_length);
		for (int i = 0; i < local_variable_table_length; i++)
			local_variable_table[i].toClassFile(out);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("(local_variable_table_length=" + local_variable_table_length);
		for (int i = 0; i < local_variable_table_length; i++)
			sb.append(", local_variable_table[ " + i + " ]=" + local_variable_table[i]);
		return sb.toString();
	}
}
