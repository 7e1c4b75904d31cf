/*
 * Writes copy bytes into the connection's send buffer while holding the connection mutex
 * (await/signal) and queue output for the stack thread. When the buffer fills, the writer releases
 * the mutex and blocks until the buffer's advance() signals freed room.
 */
package java.net;

import com.talvetec.net.tcpip.ExceptionHolder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The application's output stream of a connection: writes block while the send buffer is full.
 */
public class TCPOutputStream extends OutputStream
{
protected TCPConnection connection;
protected TCPOutputBuffer obuffer;

public TCPOutputStream(TCPConnection connection, TCPOutputBuffer obuffer)
{
  this.connection = connection;
  this.obuffer = obuffer;
}

public void setConnection(TCPConnection conn)
{
  connection = conn;
}

public void write(int b) throws IOException
{
  write(new byte[] {(byte)b}, 0, 1);
}

public void write(byte[] b, int off, int len) throws IOException
{
  TCPConnection conn = connection;
  conn.await();
  try {
    while(len > 0) {
      if(conn.error != 0) conn.throwError();
      // free() nulls the buffer's connection, so a write after close or abort throws here.
      if(obuffer.connection != conn || !conn.canWrite()) throw ExceptionHolder.closedForWriting;
      int n = obuffer.write(b, off, len);
      off += n;
      len -= n;
      if(n > 0) {
        conn.scheduleOutput();
        conn.forceOutput();
      }
      if(len > 0) {
        // The mutex must be released before waiting, or the stack thread could never process the
        // ack that frees room.
        conn.signal();
        obuffer.waitForSpace();
        conn.await();
      }
    }
  }
  finally {
    conn.signal();
  }
}
}
