package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PipedInputStream;

import javax.servlet.ServletInputStream;

/**
 * Input stream of a servlet in a chain: it reads, through a pipe, the output of the servlet
 * before it.
 */
public class SEPipedInputStream extends ServletInputStream {
    private PipedInputStream input;

    public SEPipedInputStream(PipedInputStream input) {
        this.input = input;
    }

    /**
     * Blocks until the servlet before it writes a byte, and returns -1 once that servlet's end of
     * the pipe is closed.
     */
    public int read() throws IOException {
        return input.read();
    }

    public int available() throws IOException {
        return input.available();
    }
}
