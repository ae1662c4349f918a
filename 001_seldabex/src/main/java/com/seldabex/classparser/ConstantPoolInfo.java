/*
 * Models one constant pool entry as a single object whose tag decides which fields hold data. The
 * stream constructor reads the tag byte and then only that tag's payload, and toClassFile writes
 * the same payload back in the same layout. readConstantPool reads a whole pool into a Vector, and
 * the typed getters decode the numeric payloads. The second constructor builds a Utf8 entry from
 * given bytes without reading a stream.
 */
package com.seldabex.classparser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ConstantPoolInfo {

  /**
   * Tag values of the class-file format; the constructor, toClassFile and toString switch on them.
   */
  public static final int CONSTANT_Utf8 = 1;
  public static final int CONSTANT_Integer = 3;
  public static final int CONSTANT_Float = 4;
  public static final int CONSTANT_Long = 5;
  public static final int CONSTANT_Double = 6;
  public static final int CONSTANT_Class = 7;
  public static final int CONSTANT_String = 8;
  public static final int CONSTANT_Fieldref = 9;
  public static final int CONSTANT_Methodref = 10;
  public static final int CONSTANT_InterfaceMethodref = 11;
  public static final int CONSTANT_NameAndType = 12;
  public static final int CONSTANT_MethodHandle = 15;
  public static final int CONSTANT_MethodType = 16;
  public static final int CONSTANT_Dynamic = 17;
  public static final int CONSTANT_InvokeDynamic = 18;
  public static final int CONSTANT_Module = 19;
  public static final int CONSTANT_Package = 20;

  /**
   * Covers every entry kind at once: only the fields for the current tag are set, and the rest
   * stay zero or null.
   */
  private byte tag;
  private short name_index;
  private short class_index;
  private short name_and_type_index;
  private short string_index;
  private int bytes;
  private int high_bytes;
  private int low_bytes;
  private short descriptor_index;
  private short length;
  private byte[] utf8_bytes;
  private byte reference_kind;
  private short reference_index;
  private short bootstrap_method_attr_index;

  public byte getTag() {
    return tag;
  }

  public short getNameIndex() {
    return name_index;
  }

  public short getClassIndex() {
    return class_index;
  }

  public short getNameAndTypeIndex() {
    return name_and_type_index;
  }

  public short getStringIndex() {
    return string_index;
  }

  public short getDescriptorIndex() {
    return descriptor_index;
  }

  public byte[] getUtf8Bytes() {
    return utf8_bytes;
  }

  /**
   * Stores the given array itself, not a copy; toClassFile writes length and then every byte of
   * that array.
   */
  public ConstantPoolInfo(byte tag, short length, byte[] utf8_bytes) {
    this.tag = tag;
    this.length = length;
    this.utf8_bytes = utf8_bytes;
  }

  public ConstantPoolInfo(DataInput in) throws IOException {
    // The tag is read unsigned and narrowed to byte; every listed tag is below 128, so the switch
    // sees it unchanged. A tag without a case reads no further bytes.
    this.tag = (byte) in.readUnsignedByte();

    switch (tag) {
      case CONSTANT_Class:
      case CONSTANT_Module:
      case CONSTANT_Package:
        this.name_index = (short) in.readUnsignedShort();
        break;
      case CONSTANT_String:
        this.string_index = (short) in.readUnsignedShort();
        break;
      case CONSTANT_Integer:
      case CONSTANT_Float:
        this.bytes = in.readInt();
        break;
      case CONSTANT_Double:
      case CONSTANT_Long:
        this.high_bytes = in.readInt();
        this.low_bytes = in.readInt();
        break;
      case CONSTANT_NameAndType:
        this.name_index = (short) in.readUnsignedShort();
        this.descriptor_index = (short) in.readUnsignedShort();
        break;
      case CONSTANT_Utf8:
        // The array is sized from the unsigned int, so a length above 32767 still reads in full
        // even though the short field shows it as negative.
        int len = in.readUnsignedShort();
        this.length = (short) len;
        this.utf8_bytes = new byte[len];
        for (int j=0; j<len; j++)
          utf8_bytes[j] = (byte) in.readUnsignedByte();
        break;
      case CONSTANT_Fieldref:
      case CONSTANT_InterfaceMethodref:
      case CONSTANT_Methodref:
        this.class_index = (short) in.readUnsignedShort();
        this.name_and_type_index = (short) in.readUnsignedShort();
        break;
      case CONSTANT_MethodHandle:
        this.reference_kind = (byte) in.readUnsignedByte();
        this.reference_index = (short) in.readUnsignedShort();
        break;
      case CONSTANT_MethodType:
        this.descriptor_index = (short) in.readUnsignedShort();
        break;
      case CONSTANT_Dynamic:
      case CONSTANT_InvokeDynamic:
        this.bootstrap_method_attr_index = (short) in.readUnsignedShort();
        this.name_and_type_index = (short) in.readUnsignedShort();
        break;
    }
  }

  public int getInteger() {
    return bytes;
  }

  /**
   * Reinterprets the stored bits as an IEEE 754 float instead of converting the integer value.
   */
  public float getFloat() {
    return Float.intBitsToFloat(bytes);
  }

  /**
   * Joins the two halves, masking low_bytes so its sign bit does not spread into the high word.
   * Example: high_bytes=1 and low_bytes=-1 give 8589934591, where an unmasked low half would give
   * 4294967295.
   */
  public long getLong() {
    return (((long)high_bytes << 32) & 0xFFFFFFFF00000000L) +
           (((long)low_bytes) & 0x00000000FFFFFFFFL);
  }

  /**
   * Reinterprets the joined 64 bits as an IEEE 754 double.
   */
  public double getDouble() {
    return Double.longBitsToDouble(getLong());
  }

  /**
   * Writes the tag and then the payload in the layout the stream constructor reads; a tag without
   * a case writes only the tag byte.
   */
  public void toClassFile(DataOutput out) throws IOException {
    out.writeByte(tag);
    switch (tag) {
      case CONSTANT_Class:
      case CONSTANT_Module:
      case CONSTANT_Package:
        out.writeShort(name_index);
        break;
      case CONSTANT_String:
        out.writeShort(string_index);
        break;
      case CONSTANT_Integer:
      case CONSTANT_Float:
        out.writeInt(bytes);
        break;
      case CONSTANT_Double:
      case CONSTANT_Long:
        out.writeInt(high_bytes);
        out.writeInt(low_bytes);
        break;
      case CONSTANT_NameAndType:
        out.writeShort(name_index);
        out.writeShort(descriptor_index);
        break;
      case CONSTANT_Utf8:
        out.writeShort(length);
        out.write(utf8_bytes);
        break;
      case CONSTANT_Fieldref:
      case CONSTANT_Methodref:
      case CONSTANT_InterfaceMethodref:
        out.writeShort(class_index);
        out.writeShort(name_and_type_index);
        break;
      case CONSTANT_MethodHandle:
        out.writeByte(reference_kind);
        out.writeShort(reference_index);
        break;
      case CONSTANT_MethodType:
        out.writeShort(descriptor_index);
        break;
      case CONSTANT_Dynamic:
      case CONSTANT_InvokeDynamic:
        out.writeShort(bootstrap_method_attr_index);
        out.writeShort(name_and_type_index);
        break;
    }
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Only Class, String, Integer, Float, Double, Long, NameAndType, Utf8 and the three ref tags
    // are described; any other tag gives an empty string.
    switch (tag) {
      case CONSTANT_Class:
        sb.append("Class(name_index=" + name_index + ")");
        break;
      case CONSTANT_String:
        sb.append("String(string_index=" + string_index + ")");
        break;
      case CONSTANT_Integer:
        sb.append("Integer(bytes=" + bytes + ")");
        break;
      case CONSTANT_Float:
        sb.append("Float(bytes=" + bytes + ")");
        break;
      case CONSTANT_Double:
        sb.append("Double(high_bytes=" + high_bytes + ", low_bytes=" + low_bytes + ")");
        break;
      case CONSTANT_Long:
        sb.append("Long(high_bytes=" + high_bytes + ", low_bytes=" + low_bytes + ")");
        break;
      case CONSTANT_NameAndType:
        sb.append("NameAndType(name_index=" + name_index + ", descriptor_index=" + descriptor_index + ")");
        break;
      case CONSTANT_Utf8:
        // The catch keeps toString from throwing if the UTF8 charset is not available.
        try {
          sb.append("Utf8(length=" + length + ", bytes=" + new String(utf8_bytes, "UTF8") + ")");
        }
        catch (UnsupportedEncodingException uee) {
          sb.append("Utf8(length=" + length + ", bytes=<unsupported encoding exception>)");
        }
        break;
      case CONSTANT_Fieldref:
        sb.append("FieldRef(class_index=" + class_index + ", name_and_type_index=" + name_and_type_index + ")");
        break;
      case CONSTANT_Methodref:
        sb.append("MethodRef(class_index=" + class_index + ", name_and_type_index=" + name_and_type_index + ")");
        break;
      case CONSTANT_InterfaceMethodref:
        sb.append("InterfaceMethodRef(class_index=" + class_index + ", name_and_type_index=" + name_and_type_index + ")");
        break;
    }
    return sb.toString();
  }

  /**
   * Reads constant_pool_count - 1 entries because pool indices start at 1, so vector position p
   * holds pool entry p+1. Example: a count of 5 with Utf8, Long, Class gives [Utf8, Long, Long,
   * Class].
   */
  public static Vector readConstantPool(DataInput in, short constant_pool_count) throws IOException {
    Vector cpVector = new Vector(constant_pool_count - 1);
    for (int i=0; i<constant_pool_count-1; i++) {
      ConstantPoolInfo cpInfo = new ConstantPoolInfo(in);
      cpVector.addElement(cpInfo);
      //  long and double entries take up two slots in the constant pool
      if (cpInfo.getTag() == CONSTANT_Long || cpInfo.getTag() == CONSTANT_Double) {
        // Advancing i keeps the loop counting pool slots, and adding the same object again keeps
        // every later entry at its pool position.
        i++;
        cpVector.addElement(cpInfo);
      }
    }
    return cpVector;
  }

}
