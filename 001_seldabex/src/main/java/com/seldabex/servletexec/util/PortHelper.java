package com.seldabex.servletexec.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Static port utilities: whether a port can be bound (at once or within a timeout), whether a
 * value is a port number, and this machine's IP address.
 */
public class PortHelper
{

/** Time between two tries of isAvailablePort(int, int), in ms. */
private static final long TIME_BETWEEN_CHECKS = 200;

/**
 * True when a server socket can be bound on the port now (on all local addresses, as the
 * listeners bind). A value that is no number, or no port, is not available.
 */
public static boolean isAvailablePort(String port)
{
	try {
		// Timeout 0 means a single bind attempt with no waiting.
		return isAvailablePort(Integer.parseInt(port.trim()), 0);
	} catch (Exception e) {
		return false;
	}
}

/**
 * True when a server socket can be bound on the port within timeout ms: the bind is tried at
 * once and then every 200 ms until it succeeds or the time is up, so a port that a stopping
 * instance still holds gets the time to be let go.
 */
public static boolean isAvailablePort(int port, int timeout)
{
	if (!isValidPortValue(port))
	{
		return false;
	}
	// Example: timeout 1000 gives tries at about 0, 200, 400, 600, 800 and 1000 ms.
	long end = System.currentTimeMillis() + timeout;
	while (true)
	{
		try {
			ServerSocket socket = new ServerSocket(port);
			socket.close();
			return true;
		} catch (IOException e) {
			// still bound
		}
		// Stops rather than sleep past the deadline.
		if (System.currentTimeMillis() + TIME_BETWEEN_CHECKS > end)
		{
			return false;
		}
		try {
			Thread.sleep(TIME_BETWEEN_CHECKS);
		} catch (InterruptedException e) {
			// An interrupt ends the wait and reports the port as not available.
			return false;
		}
	}
}

/**
 * True for a TCP port number, 1 to 65535.
 */
public static boolean isValidPortValue(int port)
{
	// Port 0 is excluded even though ServerSocket would accept it.
	return (port > 0 && port <= 65535);
}

/**
 * Returns this machine's IP address as text, or null when it cannot be found.
 */
public static String getLocalIP()
{
	try {
		return InetAddress.getLocalHost().getHostAddress();
	} catch (Exception e) {
		return null;
	}
}
}
