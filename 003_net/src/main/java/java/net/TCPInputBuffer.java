package java.net;

import com.talvetec.net.tcpip.ObjectPool;
import com.talvetec.util.NarySem;
import com.talvetec.util.Reusable;

import java.util.ArrayList;
import java.util.List;

/**
 * Received bytes waiting for the application, and the receive sequence space: remoteNext is the
 * next sequence number expected from the peer. Segments that arrive ahead of it are held as
 * fragments until the gap fills.
 */
public class TCPInputBuffer implements Reusable
{
public static final int CAPACITY = 8192;

protected TCPConnection connection;

public int remoteNext;

private final byte[] data = new byte[CAPACITY];
private int head;
private int count;
private final List<int[]> fragmentSeqs = new ArrayList<int[]>();
private final List<byte[]> fragments = new ArrayList<byte[]>();
private NarySem ready = new NarySem(0);

public TCPInputBuffer()
{
}

public void create(TCPConnection conn)
{
  connection = conn;
}

public void init()
{
  head = 0;
  count = 0;
  remoteNext = 0;
  fragmentSeqs.clear();
  fragments.clear();
  ready = new NarySem(0);
}

/** The peer's sequence space starts at its SYN. */
public void initWindow(TCPSegment segment)
{
  remoteNext = segment.seq;
  fragmentSeqs.clear();
  fragments.clear();
}

/** Takes the segment's SYN, in-order data and FIN; data ahead of remoteNext is held. */
public void write(TCPSegment segment)
{
  int seq = segment.seq;
  if(segment.getFlag(2)) { // SYN
    if(seq == remoteNext) {
      remoteNext++;
      connection.scheduleOutput();
    }
    seq++;
  }
  int len = segment.dataLength;
  int off = (segment.packet == null) ? 0 : segment.packet.getDataStart();
  int skip = remoteNext - seq;
  if(skip > 0) {
    off += skip;
    len -= skip;
    seq = remoteNext;
  }
  if(len > 0) {
    byte[] frame = segment.packet.getFrame();
    if(seq == remoteNext) {
      int n = store(frame, off, len);
      connection.gotSegmentInOrder(n);
      while(takeFragment()) {}
      ready.naryNotify();
    }
    else if(len <= getSpace()) {
      byte[] b = new byte[len];
      System.arraycopy(frame, off, b, 0, len);
      fragmentSeqs.add(new int[] {seq});
      fragments.add(b);
      connection.scheduleOutput();
    }
  }
  if(segment.getFlag(1) && (seq + Math.max(len, 0) == remoteNext)) { // FIN
    remoteNext++;
    connection.setFlag(TCPConnection.RDONE);
    connection.scheduleOutput();
    ready.naryNotify();
  }
}

private int store(byte[] b, int off, int len)
{
  int n = Math.min(len, getSpace());
  for(int i = 0; i < n; i++) {
    data[(head + count + i) % CAPACITY] = b[off + i];
  }
  count += n;
  remoteNext += n;
  return(n);
}

/** Moves a held fragment that now starts at or before remoteNext into the buffer. */
private boolean takeFragment()
{
  for(int i = 0; i < fragments.size(); i++) {
    int seq = fragmentSeqs.get(i)[0];
    byte[] b = fragments.get(i);
    int skip = remoteNext - seq;
    if(skip >= 0) {
      fragmentSeqs.remove(i);
      fragments.remove(i);
      if(skip < b.length) store(b, skip, b.length - skip);
      return(true);
    }
  }
  return(false);
}

/** Copies up to len buffered bytes into b; the window that opens is offered to the peer. */
public int read(byte[] b, int off, int len)
{
  int n = Math.min(len, count);
  for(int i = 0; i < n; i++) {
    b[off + i] = data[(head + i) % CAPACITY];
  }
  head = (head + n) % CAPACITY;
  count -= n;
  if(n > 0) {
    connection.scheduleOutput();
    connection.forceOutput();
  }
  return(n);
}

/** Whether the segment falls in the receive window. */
public boolean isOK(TCPSegment segment)
{
  int len = segment.dataLength + (segment.getFlag(2) ? 1 : 0) + (segment.getFlag(1) ? 1 : 0);
  int win = myWindow();
  int start = segment.seq - remoteNext;
  if(len == 0) {
    return((start == 0) || (start >= 0 && start < win));
  }
  if(win == 0) return(false);
  int end = start + len - 1;
  return((start >= 0 && start < win) || (end >= 0 && end < win));
}

public int myWindow()
{
  return(Math.min(getSpace(), 65535));
}

public int getSpace()
{
  return(CAPACITY - count);
}

public int dataLength()
{
  return(count);
}

public int getFragmentCount()
{
  return(fragments.size());
}

/** Drops the pending input. */
public void flush()
{
  head = 0;
  count = 0;
}

/** Wakes a reader blocked on a connection that is going away. */
public void abort()
{
  signal();
}

public void signal()
{
  ready.naryNotify();
}

/** Blocks until data, a FIN, a timeout or an abort; the caller rechecks. */
public void waitForData()
{
  ready.naryWait();
}

public boolean free()
{
  connection = null;
  init();
  ObjectPool.instance().freeObject(this, ObjectPool.TCP_INPUT_BUFFER);
  return(true);
}
}
