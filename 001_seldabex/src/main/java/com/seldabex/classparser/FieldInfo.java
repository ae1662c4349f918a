/*
 * Reads one field entry from a class-file stream: its access flags, its name and descriptor
 * constant pool indices, and its nested attributes, which toClassFile writes back in the same
 * order. getName and getType resolve the indices through the shared ClassData, and
 * convertTypeToJavaType turns a descriptor into Java source type syntax. readFields reads a run of
 * entries one after another, each consuming exactly its own bytes.
 */
package com.seldabex.classparser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 *  A specific definition of this structure appears below:
 *
 *    field_info {
 *      u2 access_flags;
 *      u2 name_index;
 *      u2 descriptor_index;
 *      u2 attributes_count;
 *      attribute_info attributes[];
 *    }
 */

public class FieldInfo {

  /**
   * Bit masks that toString tests against access_flags.
   */
  public static final short ACC_PUBLIC = 0x01;
  public static final short ACC_PRIVATE = 0x02;
  public static final short ACC_PROTECTED = 0x04;
  public static final short ACC_STATIC = 0x08;
  public static final short ACC_FINAL = 0x10;
  public static final short ACC_VOLATILE = 0x40;
  public static final short ACC_TRANSIENT = 0x80;

  private ClassData cd;

  private short access_flags;
  private short name_index;
  private short descriptor_index;
  private short attributes_count;
  private Vector attributes;

  public FieldInfo(ClassData cd, DataInput in) throws IOException {
    this.cd = cd;
    this.access_flags = (short) in.readUnsignedShort();
    this.name_index = (short) in.readUnsignedShort();
    this.descriptor_index = (short) in.readUnsignedShort();
    this.attributes_count = (short) in.readUnsignedShort();
    this.attributes = AttributeInfo.readAttributes(cd, in, attributes_count);
  }

  public short getAccessFlags() {
    return access_flags;
  }

  public Vector getAttributes() {
    return attributes;
  }

  public String getType() throws UnsupportedEncodingException {
    String type = cd.getConstantPoolString(descriptor_index);
    return convertTypeToJavaType(type);
  }

  /**
   * Counts leading [ as array dimensions, maps what remains, then appends one [] per dimension.
   * [[Ljava/lang/String; gives 2 dimensions, then java.lang.String, then String, and finally
   * String[][]. Only the exact java.lang package is dropped, so java.lang.reflect.Method stays in
   * full, and an unknown code is returned as it is.
   */
  public static String convertTypeToJavaType(String type) {
    int dimensions = 0;
    while (type.startsWith("[")) {
      dimensions++;
      type = type.substring(1);
    }
    if (type.startsWith("L")) {
      // Drops the leading L and the trailing ; and turns the / separators into dots.
      type = type.substring(1, type.length()-1).replace('/','.');
      int pos = type.lastIndexOf(".");
      if (pos != -1 && type.substring(0, pos).equals("java.lang")) {
        type = type.substring(pos+1);
      }
    }
    else if (type.equals("B")) {      type = "byte";
    }
    else if (type.equals("C")) {      type = "char";
    }
    else if (type.equals("D")) {      type = "double";
    }
    else if (type.equals("F")) {      type = "float";
    }
    else if (type.equals("I")) {      type = "int";
    }
    else if (type.equals("J")) {      type = "long";
    }
    else if (type.equals("S")) {      type = "short";
    }
    else if (type.equals("Z")) {      type = "boolean";
    }
    else if (type.equals("V")) {      type = "void";
    }
    while (dimensions > 0) {
      dimensions--;
      type += "[]";
    }
    return type;
  }

  public String getName() throws UnsupportedEncodingException {
    return cd.getConstantPoolString(name_index);
  }

  public void toClassFile(DataOutput out) throws IOException {
    out.writeShort(access_flags);
    out.writeShort(name_index);
    out.writeShort(descriptor_index);
    out.writeShort(attributes_count);
    for (int i=0; i<attributes_count; i++)
      ((AttributeInfo) attributes.elementAt(i)).toClassFile(out);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("access_flags=( ");
    // Only the seven masks above are named; any other set bits are not printed.
    if ((access_flags & ACC_PUBLIC) == ACC_PUBLIC) sb.append("public ");
    if ((access_flags & ACC_PRIVATE) == ACC_PRIVATE) sb.append("private ");
    if ((access_flags & ACC_PROTECTED) == ACC_PROTECTED) sb.append("protected ");
    if ((access_flags & ACC_STATIC) == ACC_STATIC) sb.append("static ");
    if ((access_flags & ACC_FINAL) == ACC_FINAL) sb.append("final ");
    if ((access_flags & ACC_VOLATILE) == ACC_VOLATILE) sb.append("volatile ");
    if ((access_flags & ACC_TRANSIENT) == ACC_TRANSIENT) sb.append("transient ");
    sb.append("), ");
    sb.append("name_index=" + name_index + ", ");
    sb.append("descriptor_index=" + descriptor_index + ", ");
    sb.append("attributes_count=" + attributes_count);
    for (int i=0; i<attributes_count; i++)
      sb.append(", attributes[ " + i + " ]=" + attributes.elementAt(i));
    return sb.toString();
  }

  /**
   * Entries must be read strictly in order, since each constructor call consumes its own field's
   * bytes; a count of zero gives an empty array.
   */
  public static FieldInfo[] readFields(ClassData cd, DataInput in, short fields_count) throws IOException {
    FieldInfo[] fields = new FieldInfo[fields_count];
    for (int i=0; i<fields_count; i++) {
      fields[i] = new FieldInfo(cd, in);
    }
    return fields;
  }

}
