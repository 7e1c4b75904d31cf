package java.net;

import com.talvetec.net.tcpip.ObjectPool;
import com.talvetec.util.NarySem;
import com.talvetec.util.Reusable;

/**
 * The bytes the application wrote and the peer has not acknowledged, and the send sequence
 * space: suna is the oldest unacknowledged sequence number, snext the next to send and slast the
 * one after the last byte written, where the FIN goes.
 */
public class TCPOutputBuffer implements Reusable
{
public static final int CAPACITY = 8192;

protected TCPConnection connection;

public int suna;
public int snext;
public int slast;

private final byte[] data = new byte[CAPACITY];
private int head;
private int count;
/** sequence number of data[head] */
private int headSeq;
private NarySem space = new NarySem(0);

public TCPOutputBuffer()
{
}

public void create(TCPConnection conn)
{
  connection = conn;
  head = 0;
  count = 0;
  space = new NarySem(0);
}

/** Our SYN takes iss; data starts after it. */
public void initSeq(int iss)
{
  suna = iss;
  snext = iss + 1;
  headSeq = iss + 1;
  slast = headSeq;
}

/** Copies what fits of b[off..off+len); returns the number of bytes taken. */
public int write(byte[] b, int off, int len)
{
  int n = Math.min(len, CAPACITY - count);
  for(int i = 0; i < n; i++) {
    data[(head + count + i) % CAPACITY] = b[off + i];
  }
  count += n;
  return(n);
}

/** The FIN goes after the last byte written so far. */
public void setLast()
{
  slast = headSeq + count;
}

/** Drops n acknowledged data bytes and wakes a blocked writer. */
public void advance(int n)
{
  if(n <= 0) return;
  n = Math.min(n, count);
  head = (head + n) % CAPACITY;
  count -= n;
  headSeq += n;
  signal();
}

public int dataLength()
{
  return(count);
}

/** Unacknowledged sequence space, SYN and FIN included. */
public int unacked()
{
  return(snext - suna);
}

public boolean isIdle()
{
  return(snext == suna);
}

private boolean finPending()
{
  return(connection.getFlag(TCPConnection.SNDFIN) && (snext - slast <= 0));
}

/**
 * Bytes not sent yet; unless dataOnly, a FIN that is still to go counts as one.
 */
public int howMuch(boolean dataOnly)
{
  int unsent = count - (snext - headSeq);
  if(unsent < 0) unsent = 0;
  if(!dataOnly && finPending()) unsent++;
  return(unsent);
}

/**
 * The data length of the next segment: from suna when resending, else from snext within what
 * the windows leave. 0 when the peer's window is 0.
 */
public int getSendLen(boolean resend)
{
  if(connection.swindow == 0 || connection.getFlag(TCPConnection.SNDSYN)) return(0);
  if(resend) {
    int avail = count - (suna - headSeq);
    return(Math.max(0, Math.min(Math.min(avail, connection.smss), connection.swindow)));
  }
  int room = Math.min(connection.swindow, connection.congestWindow) - unacked();
  return(Math.min(Math.min(howMuch(true), connection.smss), Math.max(room, 1)));
}

/**
 * Copies the segment's len data bytes into frame at start and moves snext past them, and past
 * the FIN when the segment carries it.
 */
public void read(byte[] frame, int start, int len, boolean resend)
{
  int from = resend ? suna : snext;
  if(from - headSeq < 0) from = headSeq;
  int offset = from - headSeq;
  for(int i = 0; i < len; i++) {
    frame[start + i] = data[(head + offset + i) % CAPACITY];
  }
  int end = from + len;
  if(end - snext > 0) snext = end;
  if(connection.getFlag(TCPConnection.SNDFIN) && (end - slast == 0) && (snext - slast <= 0)) {
    snext = slast + 1;
  }
}

/** Wakes a writer blocked for room. */
public void signal()
{
  space.naryNotify();
}

/** Blocks until signal(); the caller rechecks. */
public void waitForSpace()
{
  space.naryWait();
}

public boolean free()
{
  connection = null;
  count = 0;
  ObjectPool.instance().freeObject(this, ObjectPool.TCP_OUTPUT_BUFFER);
  return(true);
}
}
