package java.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application's input stream of a connection: reads block until data, the peer's FIN, an
 * error, or the SO_TIMEOUT.
 */
public class TCPInputStream extends InputStream
{
protected TCPConnection connection;
protected TCPInputBuffer ibuffer;

public TCPInputStream(TCPConnection connection, TCPInputBuffer ibuffer)
{
  this.connection = connection;
  this.ibuffer = ibuffer;
}

public void setConnection(TCPConnection conn)
{
  connection = conn;
}

public int read() throws IOException
{
  byte[] b = new byte[1];
  int n = read(b, 0, 1);
  return((n == 1) ? (b[0] & 0xff) : -1);
}

public int read(byte[] b, int off, int len) throws IOException
{
  if(len == 0) return(0);
  TCPConnection conn = connection;
  conn.await();
  try {
    while(true) {
      if(conn.error == TCPConnection.ERROR_READ_TIMEOUT) {
        conn.throwError();
      }
      // a freed buffer belongs to no connection any more
      if(ibuffer.connection != conn) {
        if(conn.error != 0) conn.throwError();
        return(-1);
      }
      if(ibuffer.dataLength() > 0) {
        return(ibuffer.read(b, off, len));
      }
      if(conn.getFlag(TCPConnection.RDONE)) {
        if(conn.error != 0) conn.throwError();
        return(-1);
      }
      conn.setTimeoutEvent();
      conn.signal();
      ibuffer.waitForData();
      conn.await();
      if(ibuffer.connection == conn) conn.clearTimeoutEvent();
    }
  }
  finally {
    conn.signal();
  }
}
}
