package com.seldabex.servletexec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Log stream that copies every write to a file, prefixing a date stamp at the start of each line,
 * and can mirror output into a shared static buffer.
 */
public class SESystemOutputStream
	extends OutputStream
{
	private String name;
	private File file;
	private FileOutputStream out;
	/**
	 * Starts true so the first write of a new stream is stamped.
	 */
	private boolean writeTimestamp = true;

	public SESystemOutputStream(String fileName) throws IOException {
		file = null;
		out = null;
		name = fileName;
		init();
	}

	private void init() throws IOException {
		file = new File(name);
		// Opening with FileOutputStream truncates any existing file of this name.
		out = new FileOutputStream(name);
	}

	private static boolean bufferOutput = false;
	private static ByteArrayOutputStream buffer = null;

	public static void startBuffer()
	{
		// Only one buffer may exist at a time because the flag and buffer are static and shared by
		// all instances.
		if (bufferOutput)
			throw new IllegalStateException("Output is already being buffered");
		bufferOutput = true;
		buffer = new ByteArrayOutputStream();
	}

	public static ByteArrayOutputStream stopBuffer()
	{
		// the caller might call this even though we are not buffering so
		// return an empty ByteArrayOutputStream if that is the case
		if (!bufferOutput)
			return new ByteArrayOutputStream();

		// Returns a copy and drops the live buffer, so writes after this call are not captured.
		ByteArrayOutputStream tmp = new ByteArrayOutputStream(buffer.size());
		tmp.write(buffer.toByteArray(), 0, buffer.size());
		bufferOutput = false;
		buffer = null;

		return tmp;
	}

	@Override
	public void write(int b) throws IOException {
		// Single bytes go through write(byte[]) so that a lone CR or LF can arm the next
		// timestamp.
		byte[] c = new byte[1];
		c[0] = (byte)b;
		write(c);
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		// send the output to the debug stream
		// if this is running under an NT server
		switch (ServletExec.context.getServerType()) {
			case 0:
				ISAPINativeLib.outputDebugString(b);
				break;
			case 2:
				if (ServletExec.OS.startsWith("Windows"))
					NSAPINativeLib.outputDebugString(b);
				break;
			case 6:
				if (ServletExec.OS.startsWith("Windows"))
					NSAPINativeLib.outputDebugString(b);
				break;
		}

		// roll the log over when the rollover setting is 0 or
		// the file has grown beyond the configured size in KB
		if (ServletExec.se_log_rollover == 0 ||
			ServletExec.se_log_rollover > 0 && file.length() > ServletExec.se_log_rollover * 1024) {
			// The stream must be closed before the log is rolled, and init() reopens a fresh file
			// under the same name.
			out.close();
			StringBuffer rollProblems = ServletExec.RollOverServletExecLog(name);
			if (rollProblems != null) {
				String msg = ErrorMsg.getMessage("ERR_FAILED_TO_ROLLOVER_SERVLETEXEC_LOG") + ": " +
					rollProblems.toString();
				ServletExec.origOutStream.println(msg);
			}
			// Rollover failure is only reported; logging continues in the reopened file.
			init();
		}

		// prepend a timestamp to the output
		// after each carriage return or newline
		if (writeTimestamp) {
			String d = "[" + new Date() + "] ";
			// Only the file receives the stamp; the buffer and debug output get the raw bytes.
			out.write(d.getBytes());
			writeTimestamp = false;
		}

		out.write(b);

		if (bufferOutput)
			buffer.write(b, 0, b.length);

		// a write that ends with a cr or nl (println writes the line and its end together)
		// arms the next timestamp
		if (b.length > 0 && (b[b.length - 1] == 0x0D || b[b.length - 1] == 0x0A)) {
			writeTimestamp = true;
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Copies the slice so the two-byte CR LF check and the buffer see only these len bytes.
		byte[] c = new byte[len];
		System.arraycopy(b, off, c, 0, len);
		write(c);
	}

	@Override
	public void close( ) throws IOException {
		out.close();
	}

	@Override
	public void flush( ) throws IOException {
		out.flush();
	}
}
