package java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The device's socket implementation base: addresses and ports are ints, in the reverse byte
 * order of the Target's addresses.
 */
public abstract class SocketImpl implements SocketOptions
{
/** remote IP address */
protected int address;

/** remote port */
protected int port;

/** local port */
protected int localport;

protected abstract void create(boolean stream) throws IOException;

protected abstract void bind(int laddress, int lport) throws IOException;

protected abstract void listen(int backlog) throws IOException;

protected abstract void accept(SocketImpl s) throws IOException;

protected abstract void connect(int raddress, int rport) throws IOException;

protected abstract InputStream getInputStream() throws IOException;

protected abstract OutputStream getOutputStream() throws IOException;

protected abstract int available() throws IOException;

protected abstract void close() throws IOException;
}
