package com.seldabex.classparser;

import java.util.Vector;

/**
 * One decoded JVM instruction: its opcode, the offset of the opcode in the method's code, and
 * the operands CodeInfo read after it (null when the instruction has none).
 */
public class Instruction {

  /**
   * A signed byte, so opcodes above 127 read negative; mask with 0xFF before comparing.
   */
  public byte opcode;
  public int pc;
  public Vector parameters = null;

  public Instruction(byte opcode, int pc) {
    this.opcode = opcode;
    this.pc = pc;
  }

}
