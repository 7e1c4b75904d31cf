/*
 * Each socket error the stack can raise lives here as one shared, prebuilt instance in a public
 * static field; code such as NetMngr and TCPOutputStream throws these rather than constructing
 * exceptions. Because each throw reuses the same object, its stack trace is the one recorded when
 * this class was initialized, not the site of the throw, and callers can tell errors apart by
 * identity as well as by type.
 */
package com.talvetec.net.tcpip;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Exceptions made once and thrown as needed, so that an error path allocates nothing.
 */
public class ExceptionHolder {
	public static final IOException closedForReading = new IOException("connection closed for reading");
	public static final IOException closedForWriting = new IOException("connection closed for writing");
	public static final SocketException badTCPNoDelayParameter = new SocketException("TCP_NODELAY takes a Boolean");
	public static final SocketException badSOTimeoutParameter = new SocketException("SO_TIMEOUT takes an Integer of 0 or more");
	public static final SocketException cannotRebind = new SocketException("cannot rebind a socket");
	public static final SocketException badParameter = new SocketException("bad option parameter");
	public static final IOException datagramNotSupported = new IOException("datagram sockets not supported");
	public static final IOException notServer = new IOException("not a server socket");
	/**
	 * Declared as IOException but built as SocketException, so a catch of SocketException still
	 * takes it.
	 */
	public static final IOException resetByPeer = new SocketException("connection reset by peer");
	/**
	 * A ConnectException, which extends SocketException, as callers of connect commonly expect.
	 */
	public static final IOException refused = new ConnectException("connection refused");
	/**
	 * The three timeouts are SocketTimeoutExceptions, so one catch of that type covers connect,
	 * read and other operations.
	 */
	public static final IOException connectionTimedOut = new SocketTimeoutException("connection timed out");
	public static final IOException readTimedOut = new SocketTimeoutException("read timed out");
	public static final IOException operationTimedOut = new SocketTimeoutException("operation timed out");
	public static final IOException dataAfterClose = new IOException("data received after close");
	public static final IOException linkFailed = new IOException("link failed");
	public static final IOException cannotAssign = new SocketException("cannot assign requested address");
	public static final IOException addressInUse = new SocketException("address in use");
	public static final IOException noRoute = new SocketException("no route to host");
}
