package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Replaces the default pipe buffer with 16384 bytes, and grows it rather than letting the write
 * position reach the end.
 */
public class GrowPipedInputStream extends PipedInputStream {
   private static final int GROW_SIZE = 16384;

   public GrowPipedInputStream(PipedOutputStream pipedOutputStream) throws IOException {
      super(pipedOutputStream);
      this.buffer = new byte[16384];
   }

   public GrowPipedInputStream() {
      this.buffer = new byte[16384];
   }

   protected synchronized void receive(int b) throws IOException {
	   // If the next byte would fill the pipe's buffer, make the buffer
	   // larger by GROW_SIZE before handing the byte on.
	   if (this.in+1 == this.buffer.length) {
		   // For example, 16384 becomes 32768. Old bytes keep their indexes, so in and out still
		   // point at them.
		   byte[] temp = new byte[this.buffer.length+GROW_SIZE];
		   System.arraycopy(this.buffer, 0, temp, 0, this.buffer.length);
		   this.buffer = temp;
	   }
	   
	   super.receive(b);
   }
}
