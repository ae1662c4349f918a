/*
 * Plain holder for one local variable table entry: five public u2 values set directly by whatever
 * code builds it, written back by toClassFile in field order and listed by toString.
 */
package com.seldabex.classparser;

import java.io.DataOutput;
import java.io.IOException;

public class LocalVariableInfo {

  public short start_pc;
  public short length;
  public short name_index;
  public short descriptor_index;
  public short index;

  public void toClassFile(DataOutput out) throws IOException {
    out.writeShort(start_pc);
    out.writeShort(length);
    out.writeShort(name_index);
    out.writeShort(descriptor_index);
    out.writeShort(index);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("(start_pc=" + start_pc + ", ");
    sb.append("length=" + length + ", ");
    sb.append("name_index=" + name_index + ", ");
    sb.append("descriptor_index=" + descriptor_index + ", ");
    sb.append("index=" + index + ")");
    return sb.toString();
  }

}
