/*
 * Parses the body of a method's Code attribute from a DataInput stream. It keeps the stack and
 * locals limits, the raw bytecode, the exception handler table and any nested attributes, and
 * toClassFile writes them back in the same order. The bytecode stays as raw bytes until
 * getInstructions first decodes it, through parseCodeBytes, into Instruction objects with operand
 * lists, and that result is cached. Nested attributes are read through
 * AttributeInfo.readAttributes with the shared ClassData, and getLocalVariables searches them by
 * name. The inner ExcTblInfo class holds one handler entry each.
 */
package com.seldabex.classparser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 *  A Code attribute is an attribute of a method info that corresponds to an
 *  actual method body.  All of the code for the method's body is contained
 *  within a single Code attribute.
 */

public class CodeInfo implements Opcodes {

  /**
   * Class context handed to AttributeInfo.readAttributes when the nested attributes are read.
   */
  private ClassData cd;

  /**
   * The u2 counts are kept as short, so values above 32767 show as negative here, while writeShort
   * in toClassFile emits the same 16 bits that were read.
   */
  private short max_stack;
  private short max_locals;
  /**
   * Bytecode length, checked in the constructor to lie in 0..65535; toClassFile writes it as an
   * int, matching the u4 that was read.
   */
  private int code_length;
  private byte[] code;
  private short exception_table_length;
  private ExcTblInfo[] exception_table;
  private short attributes_count;
  private Vector attributes;

  /**
   * Decoded form of code, null until the first call to getInstructions and reused after that.
   */
  private Vector instructions = null;

  /**
   * Reads in class-file order: two u2 limits, a u4 length, that many code bytes, the handler
   * table, then the attributes; any failed read throws IOException out of the constructor.
   */
  public CodeInfo(ClassData cd, DataInput in) throws IOException {
    this.cd = cd;
    this.max_stack = (short) in.readUnsignedShort();
    this.max_locals = (short) in.readUnsignedShort();
    this.code_length = in.readInt();
    // A u4 above 2^31-1 reads as a negative int, so both bounds are checked before the array is
    // allocated; this keeps a bad length from causing a huge allocation.
    if (code_length < 0 || code_length > 0xFFFF)
      throw new IOException("invalid code_length: " + code_length);
    this.code = new byte[code_length];
    for (int i=0; i<code_length; i++)
      code[i] = (byte) in.readUnsignedByte();
    this.exception_table_length = (short) in.readUnsignedShort();
    // A table length of zero gives an empty array, so later loops and getExceptionTableAsVector
    // need no null checks.
    this.exception_table = new ExcTblInfo[ exception_table_length ];
    for (int i=0; i<exception_table_length; i++) {
      // ExcTblInfo is an inner class, so each entry is created through this CodeInfo instance.
      exception_table[i] = new ExcTblInfo();
      exception_table[i].start_pc = (short) in.readUnsignedShort();
      exception_table[i].end_pc = (short) in.readUnsignedShort();
      exception_table[i].handler_pc = (short) in.readUnsignedShort();
      exception_table[i].catch_type = (short) in.readUnsignedShort();
    }
    this.attributes_count = (short) in.readUnsignedShort();
    this.attributes = AttributeInfo.readAttributes(cd, in, attributes_count);
  }

  public byte[] getBytes() {
    return code;
  }

  /**
   * Later calls return the same cached Vector, so changes a caller makes to it are seen by every
   * later caller.
   */
  public Vector getInstructions() {
    if (instructions == null) instructions = parseCodeBytes();
    return instructions;
  }

  /**
   * Walks code from offset 0, one instruction per pass: it reads the opcode, records its start
   * offset, then advances pc past the operands that the switch decodes into instr.parameters. Each
   * call builds a fresh Vector. Operand bytes past the end of code raise
   * ArrayIndexOutOfBoundsException.
   */
  public Vector parseCodeBytes() {
    Vector instructs = new Vector();
    int pc = 0;
    while (pc < code.length) {
      int startpc = pc;
      byte opcode = code[ pc++ ];
      Instruction instr = new Instruction(opcode, startpc);

      int intOperand, low, high, npairs;
      short shortOperand;
      byte byteOperand;
      long longOperand;

      switch (opcode) {
        case BIPUSH:
        case NEWARRAY:
          byteOperand = code[ pc++ ];
          instr.parameters = new Vector();
          instr.parameters.addElement(new Byte(byteOperand));
          break;

        case LDC:
          // Masking with 0xFF makes the one-byte constant pool index unsigned, 0..255; byte 0xC8
          // gives 200, not -56.
          shortOperand = (short) (code[pc++] & 0xFF);
          instr.parameters = new Vector();
          instr.parameters.addElement(new Short(shortOperand));
          break;

        case ILOAD:
        case LLOAD:
        case FLOAD:
        case DLOAD:
        case ALOAD:
        case ISTORE:
        case LSTORE:
        case FSTORE:
        case DSTORE:
        case ASTORE:
        case RET:
          // The one-byte local variable index is read unsigned, so 0xFF becomes 255.
          shortOperand = (short) (code[pc++] & 0xFF);
          instr.parameters = new Vector();
          instr.parameters.addElement(new Short(shortOperand));
          break;

        case ANEWARRAY:
        case LDC_W:
        case LDC2_W:
        case GETSTATIC:
        case PUTSTATIC:
        case GETFIELD:
        case PUTFIELD:
        case INVOKEVIRTUAL:
        case INVOKESPECIAL:
        case INVOKESTATIC:
        case NEW:
        case CHECKCAST:
        case INSTANCEOF:
        case IFNULL:
        case IFNONNULL:
          // Two-byte big-endian operand: the high byte shifted left 8 plus the masked low byte, so
          // 0x01,0x2C gives 300.
          intOperand = (code[pc++] << 8) + (code[pc++] & 0xFF);
          instr.parameters = new Vector();
          instr.parameters.addElement(new Integer(intOperand));
          break;

        case MULTIANEWARRAY:
          intOperand = (code[pc++] << 8) + (code[pc++] & 0xFF);
          // The third byte is read unsigned and stored after the index as a Short.
          shortOperand = (short) (code[pc++] & 0xFF);
          instr.parameters = new Vector();
          instr.parameters.addElement(new Integer(intOperand));
          instr.parameters.addElement(new Short(shortOperand));
          break;

        case INVOKEINTERFACE:
        case INVOKEDYNAMIC:
          // Four operand bytes in all: a two-byte index, then one byte kept as an unsigned Short
          // and one kept as a signed Byte.
          intOperand = (code[pc++] << 8) + (code[pc++] & 0xFF);
          shortOperand = (short) (code[pc++] & 0xFF);
          byteOperand = code[pc++];
          instr.parameters = new Vector();
          instr.parameters.addElement(new Integer(intOperand));
          instr.parameters.addElement(new Short(shortOperand));
          instr.parameters.addElement(new Byte(byteOperand));
          break;

        case IF_ICMPEQ:
        case IF_ICMPNE:
        case IF_ICMPLT:
        case IF_ICMPGE:
        case IF_ICMPGT:
        case IF_ICMPLE:
        case IF_ACMPEQ:
        case IF_ACMPNE:
        case GOTO:
        case JSR:
        case IFEQ:
        case IFNE:
        case IFLT:
        case IFGE:
        case IFGT:
        case IFLE:
          // Signed 16-bit branch offset; the high byte is not masked, so it sign-extends and
          // 0xFF,0xFE gives -2.
          intOperand = (code[pc++] << 8) + (code[pc++] & 0xFF);
          instr.parameters = new Vector();
          instr.parameters.addElement(new Integer(intOperand));
          break;

        case GOTO_W:
        case JSR_W:
          // The four bytes are summed in int arithmetic and then widened to long, so the value
          // stays signed: 0xFF,0xFF,0xFF,0xF0 gives -16.
          longOperand = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
          instr.parameters = new Vector();
          instr.parameters.addElement(new Long(longOperand));
          break;

        case IINC:
          instr.parameters = new Vector();
          shortOperand = (short) (code[pc++] & 0xFF);
          instr.parameters.addElement(new Short(shortOperand));
          //  the increment constant is a signed byte
          byteOperand = code[pc++];
          instr.parameters.addElement(new Byte(byteOperand));
          break;

        case LOOKUPSWITCH:
          while (pc % 4 != 0) pc++; //  skip padding until address aligned to multiple of 4 bytes
          // pc % 4 counts from the start of code, so for a lookupswitch at offset 1, pc is 2 after
          // the opcode and moves to 4. The parameters are then default, npairs and the
          // match/offset pairs.
          intOperand = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
          instr.parameters = new Vector();
          instr.parameters.addElement(new Integer(intOperand));
          npairs = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
          instr.parameters.addElement(new Integer(npairs));
          // Each pair adds two Integers, so parameters ends with 2 + 2*npairs elements.
          for (int j=0; j<npairs; j++) {
            intOperand = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
            instr.parameters.addElement(new Integer(intOperand));
            intOperand = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
            instr.parameters.addElement(new Integer(intOperand));
          }
          break;

        case TABLESWITCH:
          while (pc % 4 != 0) pc++; //  skip padding until address aligned to multiple of 4 bytes
          // The parameters are default, low, high, then one offset for each value from low to high
          // inclusive.
          intOperand = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
          instr.parameters = new Vector();
          instr.parameters.addElement(new Integer(intOperand));
          low = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
          instr.parameters.addElement(new Integer(low));
          high = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
          instr.parameters.addElement(new Integer(high));
          // Reads high - low + 1 offsets; low=1 and high=3 read three.
          for (int j=low; j<high+1; j++) {
            intOperand = (code[pc++] << 24) + ((code[pc++] & 0xFF) << 16) + ((code[pc++] & 0xFF) << 8) + (code[pc++] & 0xFF);
            instr.parameters.addElement(new Integer(intOperand));
          }
          break;

        case ALOAD_0:
        case ALOAD_1:
        case ALOAD_2:
        case ALOAD_3:
        case ASTORE_0:
        case ASTORE_1:
        case ASTORE_2:
        case ASTORE_3:
        case BALOAD:
        case CALOAD:
        case DADD:
        case DALOAD:
        case DASTORE:
        case DCMPL:
        case DCMPG:
        case DCONST_0:
        case DCONST_1:
        case DDIV:
        case DLOAD_0:
        case DLOAD_1:
        case DLOAD_2:
        case DLOAD_3:
        case DMUL:
        case DNEG:
        case DREM:
        case DRETURN:
        case DSTORE_0:
        case DSTORE_1:
        case DSTORE_2:
        case DSTORE_3:
        case DSUB:
        case FADD:
        case FALOAD:
        case FASTORE:
        case FCMPL:
        case FCMPG:
        case FCONST_0:
        case FCONST_1:
        case FCONST_2:
        case FDIV:
        case FLOAD_0:
        case FLOAD_1:
        case FLOAD_2:
        case FLOAD_3:
        case FMUL:
        case FNEG:
        case FREM:
        case FRETURN:
        case FSTORE_0:
        case FSTORE_1:
        case FSTORE_2:
        case FSTORE_3:
        case FSUB:
        case IADD:
        case IALOAD:
        case IAND:
        case IASTORE:
        case ICONST_M1:
        case ICONST_0:
        case ICONST_1:
        case ICONST_2:
        case ICONST_3:
        case ICONST_4:
        case ICONST_5:
        case IDIV:
        case ILOAD_0:
        case ILOAD_1:
        case ILOAD_2:
        case ILOAD_3:
        case IMUL:
        case INEG:
        case IOR:
        case IREM:
        case IRETURN:
        case ISTORE_0:
        case ISTORE_1:
        case ISTORE_2:
        case ISTORE_3:
        case ISUB:
        case IXOR:
        case LADD:
        case LALOAD:
        case LAND:
        case LASTORE:
        case LCMP:
        case LCONST_0:
        case LCONST_1:
        case LDIV:
        case LLOAD_0:
        case LLOAD_1:
        case LLOAD_2:
        case LLOAD_3:
        case LMUL:
        case LNEG:
        case LOR:
        case LREM:
        case LRETURN:
        case LSTORE_0:
        case LSTORE_1:
        case LSTORE_2:
        case LSTORE_3:
        case LSUB:
        case LXOR:
        case POP:
        case POP2:
        case RETURN:
        case SALOAD:
        case SASTORE:
        case SWAP:
          //  no-operand instructions; proceed to next instruction
          break;

        case SIPUSH:
          // Signed 16-bit immediate; the short cast keeps the sign, so 0xFF,0x9C gives -100.
          shortOperand = (short) ((code[pc++] << 8) + (code[pc++] & 0xFF));
          instr.parameters = new Vector();
          instr.parameters.addElement(new Short(shortOperand));
          break;

        case WIDE:
          // The parameters record the prefixed opcode and a two-byte local index; only the iinc
          // form reads a further signed two-byte increment.
          byte wide_opcode = code[pc++];
          int index = (code[pc++] << 8) + (code[pc++] & 0xFF);
          if (wide_opcode == (byte) 132) {    // IINC;
            shortOperand = (short) ((code[pc++] << 8) + (code[pc++] & 0xFF));
            instr.parameters = new Vector();
            instr.parameters.addElement(new Byte(wide_opcode));
            instr.parameters.addElement(new Integer(index));
            instr.parameters.addElement(new Short(shortOperand));
          }
          else {
            instr.parameters = new Vector();
            instr.parameters.addElement(new Byte(wide_opcode));
            instr.parameters.addElement(new Integer(index));
          }
          break;

        // An opcode without a case is recorded with just its opcode and offset, and pc moves past
        // only the opcode byte.
        default:
          break;

      }
      instructs.addElement(instr);
    }
    return instructs;
  }

  /**
   * Linear search of the nested attributes by name. It returns the decoded info of the first
   * LocalVariableTable, cast to LocalVariableTableInfo, so callers must handle a null result.
   */
  public LocalVariableTableInfo getLocalVariables() throws IOException,
                                              UnsupportedEncodingException {
    //  find LocalVariableTable attribute
    for (int i=0; i<attributes_count; i++) {
      String attrName = ((AttributeInfo) attributes.elementAt(i)).getName();
      if (attrName.equals("LocalVariableTable"))
        return (LocalVariableTableInfo)
                           ((AttributeInfo) attributes.elementAt(i)).getInfo();
    }
    return null;  //  LocalVariableTable attribute not present
  }

  /**
   * Returns the internal array itself, so changes to its entries alter what toClassFile writes.
   */
  public ExcTblInfo[] getExceptionTable() {
    return exception_table;
  }

  /**
   * Builds a new Vector that holds the same ExcTblInfo objects in table order; an empty table
   * gives an empty Vector.
   */
  public Vector getExceptionTableAsVector() {
    Vector vector = new Vector(exception_table.length);
    for (int i=0; i < exception_table.length; i++) {
      vector.addElement(exception_table[i]);
    }
    return vector;
  }

  /**
   * Writes the fields in the order the constructor reads them, so parsing the output again yields
   * the same values. The code array is written whole, and its size was set from code_length.
   */
  public void toClassFile(DataOutput out) throws IOException {
    out.writeShort(max_stack);
    out.writeShort(max_locals);
    out.writeInt(code_length);
    out.write(code);
    out.writeShort(exception_table_length);
    for (int i=0; i<exception_table_length; i++)
      exception_table[i].toClassFile(out);
    out.writeShort(attributes_count);
    for (int i=0; i<attributes_count; i++)
      ((AttributeInfo) attributes.elementAt(i)).toClassFile(out);
  }

  @Override
  public String toString() {
    // Shows only the limits and counts plus each attribute's own toString; the bytecode and
    // handler entries are left out.
    StringBuffer sb = new StringBuffer();
    sb.append("(max_stack=" + max_stack + ", ");
    sb.append("max_locals=" + max_locals + ", ");
    sb.append("code_length=" + code_length + ", ");
    sb.append("exception_table_length=" + exception_table_length + ", ");
    sb.append("attributes_count=" + attributes_count);
    for (int i=0; i<attributes_count; i++)
      sb.append(", attributes[ " + i + " ]=" + attributes.elementAt(i));
    sb.append(")");
    return sb.toString();
  }

  /**
   * One handler entry of four u2 values, in the order the CodeInfo constructor reads them and
   * toClassFile writes them. Values above 32767 show as negative shorts but are written back
   * unchanged.
   */
  public class ExcTblInfo {

    public short start_pc;
    public short end_pc;
    public short handler_pc;
    public short catch_type;

    public void toClassFile(DataOutput out) throws IOException {
      out.writeShort(start_pc);
      out.writeShort(end_pc);
      out.writeShort(handler_pc);
      out.writeShort(catch_type);
    }

    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("(start_pc=" + start_pc + ", ");
      sb.append("end_pc=" + end_pc + ", ");
      sb.append("handler_pc=" + handler_pc + ", ");
      sb.append("catch_type=" + catch_type + ")");
      return sb.toString();
    }

  }

}
