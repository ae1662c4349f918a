/*
 * Holds the constant pool indices from an Exceptions attribute body: a u2 count followed by that
 * many u2 indices, which toClassFile writes back in the same order.
 */
package com.seldabex.classparser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ExceptionsInfo {

  private ClassData cd;

  private short number_of_exceptions;
  private short[] exception_index_table;

  public ExceptionsInfo(ClassData cd, DataInput in) throws IOException {
    this.cd = cd;
    this.number_of_exceptions = (short) in.readUnsignedShort();
    // A count of zero gives an empty array.
    this.exception_index_table = new short[number_of_exceptions];
    for (int i=0; i<number_of_exceptions; i++)
      this.exception_index_table[i] = (short) in.readUnsignedShort();
  }

  /**
   * Returns the internal array itself, not a copy.
   */
  public short[] getExceptionTable() {
    return exception_index_table;
  }

  public void toClassFile(DataOutput out) throws IOException {
    out.writeShort(number_of_exceptions);
    for (int i=0; i<number_of_exceptions; i++)
      out.writeShort(exception_index_table[i]);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("(number_of_exceptions=" + number_of_exceptions);
    for (int i=0; i<number_of_exceptions; i++)
      sb.append(", exception_index_table[ " + i + " ]=" + exception_index_table[i]);
    return sb.toString();
  }

}
