package java.net;

import com.talvetec.net.tcpip.ExceptionHolder;
import com.talvetec.net.tcpip.ObjectPool;
import com.talvetec.net.tcpip.tcp.TCP;
import com.talvetec.util.NarySem;

import java.io.IOException;
import java.util.LinkedList;

/**
 * A listening connection: each SYN to its port makes a new connection, which goes on the backlog
 * queue once its handshake completes (the Synrecvd path), and accept hands it on.
 */
public class TCPServerConnection extends TCPConnection
{
protected TCPState Listen = new Listen();

private final LinkedList<TCPConnection> queue = new LinkedList<TCPConnection>();
private int backlog;
/** counts the connections on the queue */
private final NarySem queued = new NarySem(0);

public TCPServerConnection()
{
}

public boolean isServerSocket()
{
  return(true);
}

/** Starts listening; this releases the mutex its creator holds. */
public void listen(int backlog) throws IOException
{
  this.backlog = (backlog < 1) ? 1 : backlog;
  if(localport == 0) {
    localport = TCP.instance.getNextLocalPort();
  }
  state = Listen;
  TCP.instance.addConnection(this);
  signal();
}

/** Blocks until a connection is queued, then moves it into s. */
public void accept(SocketImpl s) throws IOException
{
  queued.naryWait();
  await();
  TCPConnection q = queue.removeFirst();
  signal();

  TCPConnection conn = (TCPConnection)s;
  q.await();
  TCP.timer.killTimers(q);
  q.copyToConnection(conn);
  // q's pending output event stays with q; conn has its own
  conn.clearFlag(WILLOUT);
  TCP.instance.replaceConnection(q, conn);
  if(conn.getFlag(NEEDOUT + MAYOUT)) {
    conn.forceOutput();
  }
  conn.signal();
}

public boolean isQueueFull()
{
  return(queue.size() >= backlog);
}

public void enqueue(TCPConnection conn)
{
  queue.addLast(conn);
  queued.naryNotify();
}

class Listen extends TCPState
{
public int getName()
{
  return(LISTEN);
}

public boolean isEstablished()
{
  return(false);
}

public boolean isSynced()
{
  return(false);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) return; // RST
  if(segment.getFlag(16)) { // ACK
    reset(segment);
    return;
  }
  if(segment.getFlag(2) == false) return; // no SYN
  if(isQueueFull()) return;

  TCPConnection conn = (TCPConnection)ObjectPool.instance().getObject(ObjectPool.TCP_CONNECTION);
  try {
    conn.create(true);
  }
  catch(IOException e) {
    return;
  }
  conn.parent = TCPServerConnection.this;
  conn.initFromSegment(segment);
  TCP.instance.addConnection(conn);
  conn.signal(); // release the hold it was created with
}
} // end class Listen

} // end class TCPServerConnection
