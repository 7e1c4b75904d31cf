package java.net;

import com.talvetec.net.target.Target;
import com.talvetec.net.tcpip.ExceptionHolder;
import com.talvetec.net.tcpip.Header;
import com.talvetec.net.tcpip.NetMngr;
import com.talvetec.net.tcpip.ObjectPool;
import com.talvetec.net.tcpip.tcp.TCP;
import com.talvetec.net.tcpip.tcp.TCPEvent;
import com.talvetec.net.tcpip.tcp.TCPZeroTimeEvent;
import com.talvetec.util.NarySem;
import com.talvetec.util.Reusable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/** 
 * TCPConnection Class for TCP connections.
 * This class contains the state variables and code to execute the
 * functions of a single TCP connection
 */

public class TCPConnection extends SocketImpl implements Reusable
{
public String name = "One";

/** local IP address --- also the source address of outgoing packets */
protected int localAddress; 

/** pointer to parent connection if we're setup from a listen */
protected TCPServerConnection parent; 

/** Pointer to the TCPoutputBuffer of this connection */
protected TCPOutputBuffer obuffer;

/** Pointer to the TCPinputBuffer of this connection */
protected TCPInputBuffer ibuffer;
/** Pointer to the application output stream */
protected TCPOutputStream ostream;

/** Pointer to the application input stream */
protected TCPInputStream istream;

/** Current state of this connection */
protected TCPState state;


protected TCPState Closed = new Closed();
protected TCPState Synsent = new Synsent();
protected TCPState Synrecvd = new Synrecvd();
protected TCPState Established = new Established();
protected TCPState Closewait = new Closewait();
protected TCPState Lastack = new Lastack();
protected TCPState Finwait1 = new Finwait1();
protected TCPState Finwait2 = new Finwait2();
protected TCPState Closing = new Closing();
protected TCPState Timewait = new Timewait();

static final protected int FREE = 0;
static final protected int CLOSED = 1;
static final protected int LISTEN = 2;
static final protected int SYNSENT = 3;
static final protected int SYNRECVD = 4;
static final protected int ESTABLISHED = 5;
static final protected int CLOSEWAIT = 6;
static final protected int LASTACK = 7;
static final protected int FINWAIT1 = 8;
static final protected int FINWAIT2 = 9;
static final protected int CLOSING = 10;
static final protected int TIMEWAIT = 11;

/** send window: what we think the offered window is */
protected int swindow;      

/** maximum swindow seen */
protected int maxSwindow;   

/** Sequence number of last segment in received window update */
protected int lwseq;

/** Acknowledgement of last segment in received window update */
protected int lwack;

/** Remote max seg size: used by delayed ack code */
protected int rmss;

/** congestive window: used in slow start */
protected int congestWindow;

/** threshold at which to exit slow start for congestive window */
protected int ssthresh;

/** Max segment size for this connection */
protected int smss;

/** Persist timer timeout: exponential backoff algorithm used */
protected int persist;

/** Retransmit timeout. set to ((smoothedRoundTrip + devEstimate) * 4), with 500 ms
 * minimum. */
protected int rexmt;

/** number of retransmits we've done */
protected int rexmtcount;

protected int smoothedRoundTrip;
protected int devEstimate;

/** Timeout in milliseconds for socket reads */
protected int timeout = 0;

/** linger time in ms */
protected int linger = 0;  

/** what the output state we're in is */
protected int ostate;

protected static final int IDLE = 0;
protected static final int PERSIST = 1;
protected static final int XMIT = 2;
protected static final int REXMT = 3;

/** tcp connection flags */
protected int flags;

protected static final int NEEDOUT = 0x0001;
protected static final int RDONE = 0x0002;
protected static final int SNDFIN = 0x0004;
protected static final int SNDSYN = 0x0008;
protected static final int FIRSTSEND = 0x0010;
protected static final int PUSH_RCVD = 0x0020;
protected static final int DELACK = 0x0040;
protected static final int LINGER_RCVD = 0x0080; // set if linger timer has expired
protected static final int FIN_RCVD = 0x0100;
protected static final int WILLOUT = 0x0200; // scheduled to send 0-time output event
protected static final int MAYOUT = 0x0400; // ok to send data at next opportunity

/** option values */
protected int options;

protected static final int NODELAY = 0x0001;
protected static final int LINGER = 0x0002;

protected int error;

protected static final int ERROR_RESET = 1;
protected static final int ERROR_REFUSED = 2;
protected static final int ERROR_TIMEOUT = 3;
protected static final int ERROR_READ_TIMEOUT = 4;
protected static final int ERROR_OPEN_TIMEOUT = 5;
protected static final int ERROR_DATA_AFTER_CLOSE = 6;
protected static final int ERROR_LINK_FAILED = 7;

protected NarySem mutex;

protected NarySem openClose;

protected TCPEvent zeroTimeEvent;

protected  int iss = 10;
protected  int remoteIss = 0;

/** Random source for initial sequence numbers */
private static SecureRandom issSource;

/** Constructor for pool */
public TCPConnection()
{
  mutex = new NarySem(0);
  openClose = new NarySem(0);
  zeroTimeEvent = new TCPZeroTimeEvent(this);
}

public int getLocalAddress()
{
  return(localAddress);
}

public int getIpAddress()
{
  return(this.address);
}

public int getPort()
{
  return(this.port);
}

public int getLocalPort()
{
  return(this.localport);
}

public boolean matchAddress(TCPSegment segment)
{
return ((segment.sport == port) && (segment.dport == localport) &&
	  (address == segment.srcAddress) && 
	  (localAddress == segment.dstAddress));
}

/**
 * This overloads equals and does not override Object.equals(Object), so collections do not use it.
 */
protected boolean equals(TCPConnection conn)
{
  return((isServerSocket() == conn.isServerSocket()) && 
	 (port == conn.getPort()) &&
	 (localport == conn.getLocalPort()) && 
	 (address == conn.getIpAddress()) &&
	 (localAddress == conn.getLocalAddress()));
}

public synchronized InputStream getInputStream() throws IOException
{
  if(!canRead()) throw ExceptionHolder.closedForReading;
  if(istream == null) istream = new TCPInputStream(this,ibuffer);
  return(istream);
}

public synchronized OutputStream getOutputStream() throws IOException
{
  if(!canWrite()) throw ExceptionHolder.closedForWriting;
  if(ostream == null) ostream = new TCPOutputStream(this,obuffer);
  return(ostream);
}

public boolean isServerSocket()
{
  return(false);
}

public void await()
{
  mutex.naryWait();
}

public void signal()
{
  mutex.naryNotify();
}

protected void ocAwait()
{
openClose.naryWait();
}

protected void ocSignal()
{
openClose.naryNotify();
}

protected boolean getOptionValue(int which)
{
  return((options & which) != 0);
}

protected void setOptionValue(int which)
{
  options |= which;
}

protected void clearOptionValue(int which)
{
  options &= ~which;
}

protected void setOptionValue(int which, boolean setting)
{
  if(setting == true) setOptionValue(which);
  else clearOptionValue(which);
}

protected boolean getFlag(int which)
{
  return((flags & which) != 0);
}

protected void setFlag(int which)
{
  flags |= which;
}

protected void clearFlag(int which)
{
  flags &= ~which;
}

protected boolean canRead()
{
  return(state.canRead());
}

protected boolean canWrite()
{
  return(state.canWrite());
}

protected boolean isEstablished()
{
  return(state.isEstablished());
}

protected boolean isClosed()
{
  return(state.isClosed());
}

/** Set up a connection from an incoming SYN segment */
protected void initFromSegment(TCPSegment segment)
{
  localAddress = segment.dstAddress;
  localport = segment.dport;
  address = segment.srcAddress;
  port = segment.sport;
  state = Synrecvd;
  ostate = IDLE;
  error = 0;
  initWindow(segment);
  // A FIN on the initial SYN is cleared before the segment is written, so it is not acted on.
  segment.clearFlag(1); // FIN
  ibuffer.write(segment);
  scheduleOutput();
  forceOutput();
}

protected void initWindow(TCPSegment segment)
{
  initSMSS(segment);
  setSwindow(segment.window);
  lwseq = segment.seq;
  remoteIss = segment.seq;
  // Without an ACK, lwack starts at our own iss.
  if(segment.getFlag(16)) { // ACK
    lwack = segment.ack;
  }
  else {
    lwack = iss;
  }
  // Slow start begins at one segment. 65535 is the largest window the 16-bit field can carry.
  congestWindow = smss;
  ssthresh = 65535;
  ibuffer.initWindow(segment);
}

protected void mssByRoute(int destination)
{
  int mss = TCP.MAX_SEGMENT_SIZE;
  smss = mss;
  rmss = mss;
}

protected void initSMSS(TCPSegment segment)
{
  if(smss == 0) {
    mssByRoute(segment.srcAddress);
  }
  if(segment.mss == 0) return;
  // A zero mss means the peer sent no option. The peer's value only lowers smss, so a local
  // maximum of 1460 and a peer value of 536 give 536.
  smss = Math.min(smss, segment.mss);
}

/**
 * States are inner classes, so each instance acts on the connection that created it.
 */
abstract class TCPState
{
public TCPState()
{}

public abstract void receive(TCPSegment segment);
public abstract int getName();

public boolean isClosed()
{
  return(false);
}

public boolean canRead()
{
  return(false);
}

public boolean canWrite()
{
  return(false);
}

public boolean isEstablished()
{
  return(true);
}

public boolean isSynced()
{
  return(true);
}
} // end class TCPState

class Closed extends TCPState
{
Closed()
{}

public int getName()
{
return(CLOSED);
}

public boolean isClosed()
{
return(true);
}

public boolean isSynced()
{
return(false);
}

public boolean isEstablished()
{
  return(false);
}

public void receive(TCPSegment t)
{
}

} // end class Closed

class Synrecvd extends TCPState
{
Synrecvd()
{}

public int getName()
{
  return(SYNRECVD);
}

public boolean isEstablished()
{
  return(false);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) { // RST
    if(parent != null) {
      // Be quiet if dropping server side non-blocking socket
      dealloc(); // could be reducing backlog queue
    }
    else {
      abort(ERROR_RESET);
      ocSignal();
      System.out.println("Aborting connection");
    }
    return;
  }

  if(segment.getFlag(2)) { // SYN
    reset(segment);
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  // The ack must lie between suna and snext inclusive, or the segment is answered with RST.
  if((segment.ack - obuffer.snext > 0) || (obuffer.suna - segment.ack > 0)) {
    reset(segment);
    return;
  }

  if(acked(segment) == false) {
    return;
  }

  if(parent == null) { // we're a lonely connection; not on queue
    ocSignal();
  }
  else { // we're a connection waiting to be accepted
    // The parent's mutex is held for the LISTEN check and the enqueue, and is released on every
    // path.
    parent.await(); // just want the parent's monitor
    if(parent.state.getName() != LISTEN) {
      reset(segment);
      parent.signal();
      dealloc();
      return;
    }

    // A full backlog drops the connection without RST. A parent that stopped listening sends RST.
    if(parent.isQueueFull() == true) { // no room on backlog queue
      parent.signal();
      dealloc();
      return;
    }

    parent.enqueue(TCPConnection.this);
    parent.signal();
  }

  initWindow(segment);
  state = Established;

  ibuffer.write(segment);

  // This runs if a FIN arrived along with the handshake-completing segment.
  if(getFlag(RDONE)) {
    state = Closewait;
  }

} // end receive

} // end class Synrecvd

class Synsent extends TCPState
{

Synsent()
{}

public int getName()
{
  return(SYNSENT);
}

public boolean isSynced()
{
  return(false);
}

public boolean isEstablished()
{
  return(false);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(16)) { // ACK
    // A present ACK must be no older than iss and no newer than snext.
    if((segment.ack - iss < 0) || (segment.ack - obuffer.snext > 0)) {
      reset(segment);
      return;
    }
  }

  if(segment.getFlag(4)) { // RST
    // A RST is honoured only with an acceptable ACK. Otherwise it is ignored.
    if(segment.getFlag(16) == false) return;
    abort(ERROR_REFUSED); // ack is ok, this is a connection refusal
    ocSignal(); // let the connection attempt return
    return;
  }

  if(segment.getFlag(2) == false) return; // no SYN

  initWindow(segment);
  acked(segment);
  ibuffer.write(segment);

  // If our SYN is still unacked, both sides opened together, and the handshake finishes in
  // Synrecvd.
  if(getFlag(SNDSYN)) {
    state = Synrecvd;
  }
  else {
    state = Established;
    if(getFlag(RDONE)) state = Closewait;
    ocSignal();
  }
} // end receive

} // end class SynSent


class Established extends TCPState
{
public Established()
{}

public int getName()
{
  return(ESTABLISHED);
}

public boolean canWrite()
{
  return(true);
}

public boolean canRead()
{
  return(true);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) { // RST
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  acked(segment);

  ibuffer.write(segment);

  swindow(segment);

  if(getFlag(RDONE)) {
    obuffer.signal();
    state = Closewait;
  }

} // end receive

} // end class Established

class Closewait extends TCPState
{
Closewait()
{}

public int getName()
{
  return(CLOSEWAIT);
}

public boolean canRead()
{
  return(true);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) { // RST
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  if(segment.getFlag(2)) { // SYN
    reset(segment);
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  acked(segment);
  swindow(segment);

} // end receive

} // end class Closewait

class Lastack extends TCPState
{
Lastack()
{}

public int getName()
{
  return(LASTACK);
}

public boolean isClosed()
{
  return(true);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) { // RST
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  if(segment.getFlag(2)) { // SYN
    reset(segment);
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  acked(segment);

  // SNDFIN is cleared by acked() once the FIN is acknowledged. close() then frees the connection.
  if(getFlag(SNDFIN) == false) {
    ocSignal();
  }

} // end receive

} // end class Lastack


class Finwait1 extends TCPState
{
Finwait1()
{}

public int getName()
{
  return(FINWAIT1);
}

public boolean isClosed()
{
  return(true);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) { // RST
    abort(ERROR_RESET);
    ocSignal();
    return;
  }

  if(segment.getFlag(2)) { // SYN
    reset(segment);
    abort(ERROR_RESET);
    ocSignal();
    return;
  }

  if(acked(segment) == false) return;

  ibuffer.write(segment);

  swindow(segment);

  // FIN acked and no FIN received moves to Finwait2. With both it moves to Timewait. FIN received
  // but ours not acked moves to Closing. Otherwise the state stays.
  if(getFlag(RDONE) == false) {
    if(getFlag(SNDFIN) == false) {
      ocSignal();
      state = Finwait2;
    }
  }
  else {
    if(getFlag(SNDFIN) == false) {
      state = Timewait;
      ocSignal();
      tcpwait();
    }
    else {
      state = Closing;
    }
  }

} // end receive

} // end class Finwait1

class Finwait2 extends TCPState
{
Finwait2()
{}

public int getName()
{
  return(FINWAIT2);
}

public boolean isClosed()
{
  return(true);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) { // RST
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  if(segment.getFlag(2)) { // SYN
    reset(segment);
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  if(acked(segment) == false) return;

  ibuffer.write(segment);

  if(getFlag(RDONE)) {
    state = Timewait;
    tcpwait();
  }

} // end receive

} // end class Finwait2

class Closing extends TCPState
{
Closing()
{}

public int getName()
{
  return(CLOSING);
}

public boolean isClosed()
{
  return(true);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) { // RST
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  if(segment.getFlag(2)) { // SYN
    reset(segment);
    abort(ERROR_RESET);
    ocSignal();
    System.out.println("Connection reset by peer");
    return;
  }

  acked(segment);

  if(getFlag(SNDFIN) == false) {
    state = Timewait;
    ocSignal();
    tcpwait();
  }

} // end receive

} // end class Closing

class Timewait extends TCPState
{
Timewait()
{}

public int getName()
{
  return(TIMEWAIT);
}

public boolean isClosed()
{
  return(true);
}

public void receive(TCPSegment segment)
{
  if(segment.getFlag(4)) { // RST
    dealloc();
    return;
  }

  if(segment.getFlag(2)) { // SYN
    reset(segment);
    return;
  }

  acked(segment);

  tcpwait();

} // end receive

} // end class Timewait

public int available() throws IOException
{
  await();
  int ret = ibuffer.dataLength();
  signal();
  return(ret);
}

public void setOption(int code, Object optionValue) throws SocketException
{
  switch(code) {
  case SocketOptions.TCP_NODELAY:
    if((optionValue == null) || !(optionValue instanceof Boolean))
	  throw ExceptionHolder.badTCPNoDelayParameter;
    setOptionValue(NODELAY,((Boolean)optionValue).booleanValue());
    break;
  case SocketOptions.SO_TIMEOUT:
    if((optionValue == null) || !(optionValue instanceof Integer)) {
	  throw ExceptionHolder.badSOTimeoutParameter;
    }
    int ms = ((Integer)optionValue).intValue();
    // A timeout of 0 means reads never time out.
    if(ms < 0) {
	  throw ExceptionHolder.badSOTimeoutParameter;
    }
    timeout = ms;
    break;

  case SocketOptions.SO_BINDADDR:
    throw(ExceptionHolder.cannotRebind);

  case SocketOptions.SO_LINGER:
    if((optionValue == null) || !((optionValue instanceof Integer) ||
		   (optionValue instanceof Boolean))) {
	  throw ExceptionHolder.badParameter;
	}
    // A Boolean of either value turns linger off. An Integer turns it on for that many
    // milliseconds.
    if(optionValue instanceof Boolean) {
        setOptionValue(LINGER,false);
    }
    else {
      setOptionValue(LINGER,true);
      linger = ((Integer)optionValue).intValue();
    }
    break;

  default:
    throw(new SocketException("unrecognized TCP option: " + code));
  }
}

public Object getOption(int code) throws SocketException
{
  switch(code) {
  case SocketOptions.TCP_NODELAY:
    return(new Boolean(getOptionValue(NODELAY)));
  case SocketOptions.SO_TIMEOUT:
    return(new Integer(timeout));
  case SocketOptions.SO_BINDADDR:
    return(new Integer(localAddress));
  case SocketOptions.SO_LINGER:
    if(getOptionValue(LINGER) == true) return(new Integer(linger));
    else return(new Boolean(false));
  default:
    throw(new SocketException("unrecognized TCP option: " + code));
  }
}

public void create(boolean stream) throws IOException
{
  if(stream == false) throw ExceptionHolder.datagramNotSupported;
  state = Closed;
  obuffer = (TCPOutputBuffer)ObjectPool.instance().getObject(ObjectPool.TCP_OUTPUT_BUFFER);
  obuffer.create(this);

  ibuffer = (TCPInputBuffer)ObjectPool.instance().getObject(ObjectPool.TCP_INPUT_BUFFER);
  ibuffer.create(this);

  iss = getISS();
  obuffer.initSeq(iss);
  ibuffer.init();
  smoothedRoundTrip = 0;
  devEstimate = 0;
  rexmt = 3000;
  rexmtcount = 0;
  // The first segment carries SYN.
  flags = SNDSYN;
  setOptionValue(NODELAY,false);
}

public void bind(int laddress,int lport)  throws IOException
{
localAddress = laddress;
if(lport == 0) {
  localport = TCP.instance.getNextLocalPort();
}
else {
  localport = lport;
}
}

public void listen(int backlog)  throws IOException
{
throw ExceptionHolder.notServer;
}

public void accept(SocketImpl s) throws IOException
{
  throw ExceptionHolder.notServer;
}

public void connect(int raddress, int rport) throws IOException
{
  connectToAddress(raddress,rport);
}

public void close() throws IOException
{
  // The linger timer starts before the mutex is taken.
  if(getOptionValue(LINGER) == true)
    setEvent(linger,"LINGER"); // start the timer

  await();

  if((state.isSynced() == false) || (error != 0)) {
    dealloc(); // no close protocol in close states
    signal();
    return;
  }

  if(isClosed() == true) { // already in the process of closing
  
    signal();
    return;
  }

  setFlag(SNDFIN); // need to send a fin
  obuffer.setLast();
  ibuffer.flush(); // clear out the pending input

  // Only Synrecvd, Established and Closewait reach this point, because unsynced and closing states
  // returned above. Closewait goes to Lastack, and the other two go to Finwait1.
  if((state != Established) && (state != Synrecvd)) {
    state = Lastack;
  }
  else {
    state = Finwait1;
  }

  scheduleOutput(); // will handle most output processing
  forceOutput(); // will handle output processing
  signal();

  // This blocks until a state handler signals that the FIN was acked, a reset or open timeout
  // occurred, or the linger timer fired.
  ocAwait();

  // In Lastack the connection is freed here only if the wake-up did not come from the linger
  // timer.
  if(state == Lastack) { // can deallocate connection when linger has expired
    if(getFlag(LINGER_RCVD) == false) {
        dealloc();
    }
  }

  if(error != 0) throwError();

} // end close


protected void throwError() throws IOException
{
  int err = error;
  error = 0;
  throwError(err);
}

protected void throwError(int err) throws IOException
{
  switch(err) {
  case ERROR_RESET:
    throw(ExceptionHolder.resetByPeer);
  case ERROR_REFUSED:
    throw(ExceptionHolder.refused);
  case ERROR_TIMEOUT:
    throw(ExceptionHolder.connectionTimedOut);
  case ERROR_READ_TIMEOUT:
    throw(ExceptionHolder.readTimedOut);
  case ERROR_OPEN_TIMEOUT:
    throw(ExceptionHolder.operationTimedOut);
  case ERROR_DATA_AFTER_CLOSE:
    throw(ExceptionHolder.dataAfterClose);
  case ERROR_LINK_FAILED:
    throw(ExceptionHolder.linkFailed);
  default:
    throw(new IOException("Connection error: " + err));
  }
}

/**
 * connectToAddress - attempt connection to the given address and port.
 *@param raddress int remote address
 *@param rport int remote port
 *@exception IOException - if an I/O error occurs while opening the connection.
 */
protected void connectToAddress(int raddress, int rport) throws IOException
{
  // Every exit path calls signal(), so this must be entered holding the mutex.
  NetMngr netMngr = NetMngr.instance();

  if(netMngr.isBroadcast(Header.reverseByteOrder(raddress)) == true) {
    signal();
    throw(ExceptionHolder.cannotAssign);
  }

  TCP.setClient(this);

  if(localport == 0) {  // the usual case
    localport = TCP.instance.getNextLocalPort();
  }

  if(localAddress == 0) {
    localAddress = Header.reverseByteOrder(Target.getLocalIPAddr(0));
  }

  port = rport;
  address = raddress;

  // The check runs only after all four address fields are set.
  if(TCP.instance.connectionExists(TCPConnection.this) == true) {
    signal();
    throw(ExceptionHolder.addressInUse);
  }

  mssByRoute(raddress);
  // Before any window is advertised, a one-segment window lets the SYN go out.
  swindow = smss; // set to something, since we need to send a segment
  congestWindow = smss;
  ssthresh = 65535;

  setFlag(FIRSTSEND + NEEDOUT);
  ostate = IDLE;
  state = Synsent;

  TCP.instance.addConnection(TCPConnection.this);

  forceOutput();

  signal(); // release the monitor

  // This waits for the SYN to be acked, refused, or to time out.
  ocAwait();

  if(error != 0) throwError();

} // end connectToAddress

protected int getISS()
{
  // The class lock makes one shared generator that is created lazily.
  synchronized(TCPConnection.class) {
    if(issSource == null) issSource = new SecureRandom();
    return(issSource.nextInt());
  }
}


/** Copy the state of this connection into the given connection. */
protected void copyToConnection(TCPConnection conn)
{
// This must be the target's own state object, because this connection's state objects would act on
// this connection.
conn.state = conn.Established;
conn.localport = localport;
conn.port = port;
conn.address = address;
conn.localAddress = localAddress;
conn.obuffer = obuffer;
// Back-references in the shared buffers and streams are moved to conn so later callbacks reach it.
// The semaphores are shared as well.
conn.obuffer.connection = conn;
conn.ibuffer = ibuffer;
conn.ibuffer.connection = conn;
conn.ostream = ostream;
if(ostream != null) conn.ostream.setConnection(conn);
conn.istream = istream;
if(istream != null) conn.istream.setConnection(conn);
conn.swindow = swindow;
conn.maxSwindow = maxSwindow;
conn.lwseq = lwseq;
conn.lwack = lwack;
conn.rmss = rmss;
conn.congestWindow = congestWindow;
conn.ssthresh = ssthresh;
conn.smss = smss;
conn.persist = persist;
conn.rexmt = rexmt;
conn.rexmtcount = rexmtcount;
conn.smoothedRoundTrip = smoothedRoundTrip;
conn.devEstimate = devEstimate;
conn.timeout = timeout;
conn.linger = linger;
conn.ostate = ostate;
conn.flags = flags;
conn.options = options;
conn.error = error;
conn.mutex = mutex;
conn.openClose = openClose;
conn.iss = iss;
conn.remoteIss = remoteIss;
}

/** Cleanup the connection given an error. */
protected void abort(int err)
{
  // RDONE is set before readers and writers are woken, so they see the end of input. The
  // connection is freed last.
  setFlag(RDONE); // no more reading.
  
  error = err;
  
  obuffer.signal(); // in case of blocked write

  ibuffer.abort(); // in case of app blocked read

  dealloc(); // do actual real cleanup -- timers and socket
}

protected void ackit(TCPSegment oldSegment)
{
  if(oldSegment.getFlag(4)) { // RST
      return;
  }

  // A zero-length segment exactly at remoteNext with neither FIN nor SYN (mask 3) takes no
  // sequence space, so it is not acked.
  if((oldSegment.dataLength == 0) && (oldSegment.seq == ibuffer.remoteNext)) {
    if(oldSegment.getFlag(3) == false) { // neither FIN nor SYN
      return;	// keep-alive
    }
  }


  TCPSegment newSegment = TCPSegment.newObject(TCPConnection.this,false);

  newSegment.seq = obuffer.snext;
  newSegment.ack = ibuffer.remoteNext;
  newSegment.setFlag(16); // ACK
  newSegment.window = ibuffer.myWindow();
  newSegment.createPacket(0);

  try {
      TCP.instance.send(newSegment);
  }
  catch(IOException ioe) {
    error = ERROR_LINK_FAILED; // stays set: the next read or write reports it
    try {
      throwError(error);
    }
    catch(IOException ej) {}
  }

} // end ackit

protected boolean acked(TCPSegment segment)
{
  if(segment.getFlag(16) == false) { // no ACK
    return(false);
  }

  // Sequence numbers are compared by subtracting and testing the sign, so the comparison stays
  // correct across 32-bit wraparound. With suna = -16 (0xFFFFFFF0) and ack = 16, diff is 32, which
  // is newer.
  int diff = (segment.ack - obuffer.suna);
  if(diff <= 0) return(true); // already acked
  if((segment.ack - obuffer.snext) > 0) {
	// acking more than we've sent; ack the old
    ackit(segment);
    return(true);
  }

  roundTripTime(diff);

  // SYN and FIN each take one sequence number but no buffer bytes. They are removed from diff
  // before the buffer advances and are counted back in ocount for ostate. A SYN-ACK for a bare SYN
  // gives diff 1, so advance(0) and ostate(1).
  int ocount = 0; // number we're going to subtract in ostate
  if(getFlag(SNDSYN) == true && (diff != 0)) {
    // our SYN has been acknowledged
    clearEvent("OPENTIMEOUT");
    diff--;  // subtract 1 for syn
    ocount++;
    clearFlag(SNDSYN);
    clearFlag(FIRSTSEND);
  }

  if(getFlag(SNDFIN) == true) {
	// The FIN counts as acknowledged only when the ack reaches snext exactly.
	if(segment.ack == obuffer.snext) { // this is for FIN
	  diff--;
	  ocount++;
	  clearFlag(SNDFIN);
	}
  }

  obuffer.suna = segment.ack;
  obuffer.advance(diff); // Advance the ackd data
  ostate(diff + ocount);

  return(true);
} // end acked

/**
 * Updates the retransmit timeout from a round-trip sample and grows the congestion window. The
 * value returned by clearEvent("RETRANSMIT") is the sample, and -1 means no retransmit timer was
 * running. No sample is taken while in REXMT, because an ack for retransmitted data cannot be
 * matched to one transmission.
 */
protected void roundTripTime(int numAcked)
{
int eventTime = clearEvent("RETRANSMIT");

if((eventTime != -1) && (ostate != REXMT)) { // was there a retransmit event?
 // A smoothedRoundTrip of 0 means there is no estimate yet. The first sample seeds it, with
 // deviation at half. A sample of 400 gives 400 and 200.
 if(smoothedRoundTrip == 0) {
  smoothedRoundTrip = eventTime;
  devEstimate = smoothedRoundTrip >> 1;
 }
 else {
  // Gains are 1/8 for the mean and 1/4 for the deviation. From 400/200, a sample of 480 gives err
  // 80, mean 410 and deviation 200 + (80 - 200) / 4 = 170. A negative err shifted right rounds
  // toward minus infinity, so -1 >> 3 is -1.
  int err = eventTime - smoothedRoundTrip;
  smoothedRoundTrip += (err >> 3);  // g == 1/8
  if(err < 0) err = -err;
  devEstimate += ((err - devEstimate) >> 2);
 }

 // This is (mean + deviation) * 4. 410 and 170 give 2320, and 400 and 200 give 2400. The 500 floor
 // keeps tiny samples from producing a near-zero timer.
 rexmt = (smoothedRoundTrip + devEstimate) << 2;

 if(rexmt < 500) {
   rexmt = 500;
 }
}

 // Below ssthresh the window grows one smss per ack. Above it, growth is smss*smss/window, so with
 // smss 1460 and a window of 14600 it grows by 146.
 if(congestWindow < ssthresh) {
 congestWindow += smss;  // exponential increase
 }
 else {
  congestWindow += smss * smss / congestWindow;  // linear increase
 }

} // end roundTripTime

protected void ostate(int amountRead)
{
  // A positive count means something was acknowledged. New acknowledged data ends a retransmit
  // phase, and an emptied buffer makes output idle.
  if(amountRead <= 0) {
	return; // may have just been an ack, or something, not much has changed
  }

  if(ostate == REXMT) {
    rexmtcount = 0;
    ostate = XMIT;
  }

  if(obuffer.dataLength() == 0) {
    ostate = IDLE;
    return;
  }

  scheduleOutput(false);
} // end ostate

protected void swindow(TCPSegment segment)
{
  int segSeq = segment.seq;
  // Updates from older segments are ignored, and so are updates with the same seq but an older
  // ack. A shrinking edge is still recorded below.
  if(segSeq - lwseq < 0) return;  // consider out of order window updates
  if(((segSeq - lwseq) == 0) && ((segment.ack - lwack) < 0)) return;

  // Output resumes only if the right window edge moved forward. With lwack 1000 and swindow 2000
  // the edge is 3000. An ack of 1500 with window 2000 gives 3500, which opens the window by 500.
  int ack = lwack + swindow; // current offered window edge
  int offered = segment.ack + segment.window; // newly offered window edge
  setSwindow(segment.window);
  lwseq = segment.seq;
  lwack = segment.ack;

  if(offered - ack <= 0 ) return;

  if(ostate == IDLE) return;

  if((ostate == PERSIST) || (ostate == REXMT)) {
    // window opened: get data moving again
    clearEvent("PERSIST");
    clearEvent("RETRANSMIT");
    ostate = XMIT;
  }

  scheduleOutput(false);

} // end swindow

protected void setSwindow(int size)
{
  swindow = size;
  if(size > maxSwindow) maxSwindow = size;
}

protected int relativeRemote(int seg)
{
  return(seg);
}

protected boolean isOK(TCPSegment segment)
{
  // Before synchronization no receive sequence exists to check against, so every segment is passed
  // to the state.
  if(state.isSynced() == false) return(true);

  return(ibuffer.isOK(segment));
}

protected void gotSegmentInOrder(int len)
{

// Only a full-sized in-order segment with no out-of-order fragments held, and no delayed ack
// already pending, gets the 200 ms delay. The next such segment finds DELACK set and is acked at
// once, so at most every second one waits.
if(len == rmss && getFlag(DELACK) == false && 
   ibuffer.getFragmentCount() == 0) {
    setEvent(200, "SEND");
	//set a delayed ack timer
    setFlag(DELACK);
  }
else {
    scheduleOutput();
  }
}

/** receive a segment from lower level software */
public void receive(TCPSegment segment)
{
if(isOK(segment) == false) {
  ackit(segment); // send back a pure ack
}
else {
 // With no buffer space the data is dropped, but the segment's flags, ack and window are still
 // processed.
 if(ibuffer.getSpace() == 0) {
  segment.setDataLength(0);
 }
  state.receive(segment);
}

// getFlag on a combined mask is true if any of the bits is set. The flags are distinct bits, so +
// works like |.
if(getFlag(NEEDOUT+MAYOUT) == true) {
  forceOutput();
}

} // end receive

/** force output to happen now (just before we give up cpu) */
protected void forceOutput()
{
  // WILLOUT keeps at most one zero-time output event queued. It is cleared only when an event
  // named SEND is handled.
  if(getFlag(WILLOUT) == true) return;
  setFlag(WILLOUT);
  TCP.output.sendEvent(zeroTimeEvent);
}

/** schedule output to happen if forceOutput is being called */
protected void scheduleOutput()
{
scheduleOutput(true);
}


protected void scheduleOutput(boolean important)
{
if(important == true) {
  setFlag(NEEDOUT);
}
else {
  setFlag(MAYOUT);
}
}


/** send the next segment on the connection.  if resend is 
   set, sending starts at the oldest unacknowledged data.
*/
protected void send(boolean resend)
{
  TCPSegment segment = TCPSegment.newObject(this,false);
  segment.seq = ((resend == true) ? obuffer.suna : obuffer.snext);
  segment.ack = ibuffer.remoteNext;

  int len = obuffer.getSendLen(resend);

  if((resend == true) && (swindow == 0) && (getFlag(RDONE + SNDFIN) == false)) {
    // A zero-window probe starts one sequence number below suna, in space the peer has already
    // acknowledged. This is skipped once a FIN has been received or is pending.
    segment.seq--;
  }

  if(getFlag(SNDFIN) == true) {
    // FIN is attached only to the segment that ends exactly at slast. With slast 1000, seq 900 and
    // len 100 it is set, but with len 50 it is not.
    if(segment.seq + len - obuffer.slast == 0) {
      segment.setFlag(1); // FIN
    }
  }

  if(getFlag(SNDSYN) == true) {
    segment.setFlag(2); // SYN
  }

  // connectToAddress sets FIRSTSEND, so an active-open SYN carries no ACK. A passive open gets
  // only SNDSYN from create, so its SYN carries ACK.
  if(getFlag(FIRSTSEND) == false) {
    segment.setFlag(16); // ACK
  }

  if(segment.getFlag(2) == true) { // SYN
    segment.mss = rmss;
  }

  segment.window = ibuffer.myWindow();

  segment.createPacket(len);

  if(segment.packet == null) { // for whatever reason, there is no packet
    segment.free();
    return;
  }

  int start = segment.packet.getDataStart();
  obuffer.read(segment.packet.getFrame(), start, len, resend);

  if(((resend == true) && (len > 0)) ||
	 (resend == false) && (len > 0) && (obuffer.getSendLen(false) == 0)) {
    segment.setFlag(8); // PSH
  }

  // Every outgoing segment carries the current ack, so pending immediate and delayed ack requests
  // are satisfied here.
  clearFlag(NEEDOUT + DELACK + MAYOUT);

  // Any segment sent in TIME-WAIT restarts the full wait.
  if(state == Timewait) tcpwait();

  try {
    TCP.instance.send(segment);
  }
  catch(IOException ioe) {
    error = ERROR_LINK_FAILED; // stays set: the next read or write reports it
    try {
      throwError(error);
    }
    catch(IOException ej) {}
  }

} // end send


protected void xmit()
{
  if(obuffer.howMuch(true) == 0) {
    // An ack is sent here only when one is requested. The retransmit timer is armed only while the
    // buffer is not idle.
    if(getFlag(NEEDOUT+DELACK) == true) send(true);
    if(obuffer.isIdle() == false) {
      setRetransmitEvent(); // watch for an alarm
    }
    return;
  }
  else if(swindow == 0) {
    enterPersistState();
  }
  else {
    ostate = XMIT;
    // Sending stops once unacked data reaches the smaller of the peer and congestion windows. With
    // a window of 2920 and 1460-byte sends, two segments go out.
    int window = Math.min(swindow, congestWindow);
    int unacked = obuffer.unacked();
    while((obuffer.howMuch(false) > 0) && (unacked < window)) {
      send(false);
      unacked = obuffer.unacked();
    }

    setRetransmitEvent();
  }
}

/** Retransmit due to an alarm */
protected void rexmt()
{
  // With a zero window, timeouts become persist probes and do not count toward the abort limit.
  if(swindow == 0) {
    clearEvent("RETRANSMIT"); // triggered us
    rexmtcount = 0;
    enterPersistState();
    return;
  }
  rexmtcount++;
  
  // The 13th timeout aborts the connection. Starting from the initial 3000 ms, the timeout doubles
  // 6000, 12000, then is held at 20000.
  if(rexmtcount > 12) {
    abort(ERROR_TIMEOUT);
    return;
  }
  
  send(true);
  rexmt = 2 * rexmt;
  if(rexmt > 20000) rexmt = 20000;
  setRetransmitEvent();

  // After three retries the estimate is discarded, so the next sample reseeds it.
  if(rexmtcount > 3) {
  	smoothedRoundTrip = 0;
  }

  // The first retransmit takes ssthresh from the congestion window. Later ones keep halving the
  // previous ssthresh. With cwnd 8760, swindow 16384 and smss 1460, the values run 4380, then
  // 2190, then 1095 raised to 1460.
  if(ostate != REXMT) { // set ssthresh only the first time through
    ssthresh = congestWindow;
  }

  ssthresh = Math.min(swindow,ssthresh);
  ssthresh = ssthresh / 2;

  if(ssthresh < smss) ssthresh = smss;
  
  congestWindow = smss;

} // end rexmt

protected void enterPersistState()
{
 ostate = PERSIST;
 // Persist backoff starts at the current retransmit timeout and doubles up to 60000. 2400 goes
 // 4800, 9600 and so on, then 60000.
 persist = rexmt;
 if(persist > 60000) persist = 60000;
 send(true); // this is for zero window.
 setPersistEvent();
} // end enterPersistState

/** Persist timer function.  Send window probe */
protected void persist()
{
  send(true);
  persist = persist * 2;
  if(persist > 60000) persist = 60000;
  setPersistEvent();
} // end persist


/** Handle a timer event for this connection. */
public void executeEvent(TCPEvent event)
{
  String en = event.name;

  if(en.equals("DELETE")) {
    dealloc(); // do the real cleanup -- put object back to pool
  }
  else if (en.equals("TIMEOUT")) { // if read blocked, return to process
    error = ERROR_READ_TIMEOUT;
    ibuffer.signal();
  }
  else if(en.equals("OPENTIMEOUT")) {
    abort(ERROR_OPEN_TIMEOUT);
    ocSignal();
  }
  else if(en.equals("LINGER")) {
    setFlag(LINGER_RCVD);
    ocSignal();
  }
  else {
    switch(ostate) {
     case IDLE:
      if(en.equals("SEND")) xmit();
      break;
     case PERSIST:
      if(en.equals("PERSIST")) persist();
      break;
     case XMIT:
      if(en.equals("RETRANSMIT")) {
        clearEvent("SEND");
        rexmt();
        // ostate changes only after rexmt() returns, so rexmt() still sees XMIT on the first
        // timeout and seeds ssthresh from congestWindow. A zero window has put it in PERSIST.
        if(ostate == XMIT) ostate = REXMT;
      }
      else {
        xmit();
      }
      break;
     case REXMT:
      if(en.equals("RETRANSMIT")) rexmt();
      break;
     default:
       System.out.print("TCPConnection: error: Unknown state ");
       System.out.println(ostate);
    } // end switch
  }

 if(event.name.equals("SEND")) {
  clearFlag(WILLOUT);
 }

} // end executeEvent


protected void setEvent(int time,String name)
{
TCPEvent e = TCPEvent.newObject(name, TCPConnection.this, time);
if(e == null) return;
TCP.timer.setEvent(time, e);
}

protected void setPersistEvent()
{
  setEvent(persist, "PERSIST"); // note that persist is already computed.
}

protected void setTimeoutEvent()
{
  if(timeout != 0) setEvent(timeout, "TIMEOUT");
}

protected void clearTimeoutEvent()
{
  if(timeout != 0) clearEvent("TIMEOUT");
}

protected void setRetransmitEvent()
{
TCPEvent e = TCPEvent.newObject("RETRANSMIT", this);
if(e == null) return;
// Only one retransmit timer runs per connection. A running timer is not restarted by later sends.
if(TCP.timer.timeLeft(e) == -1) {
  TCP.timer.setEvent(rexmt, e);
}
else {
  //if there is one waiting, do nothing
  e.free();
}
}

protected int clearEvent(String name)
{
return(TCP.timer.clearEvent(TCPConnection.this, name));
}

protected void sendReset()
{
TCPSegment segment = TCPSegment.newObject(TCPConnection.this, false);
if(segment == null) return;

segment.seq = obuffer.suna;
segment.setFlag(4); // RST
segment.window = 0;
segment.createPacket(0);

try {
  TCP.instance.send(segment);
}
catch(IOException ioe) {
    error = ERROR_LINK_FAILED; // stays set: the next read or write reports it
    try {
      throwError(error);
    }
    catch(IOException ej) {}
}

}

/** Send a RST segment in response to the given one */
public static void reset(TCPSegment oldSegment)
{
  if(oldSegment.getFlag(4)) return; // never answer a RST

  TCPSegment newSegment = TCPSegment.newObject(oldSegment);
  if(newSegment == null) return;

  newSegment.setFlag(4); // RST

  if(oldSegment.getFlag(16) == true) { // ACK
    newSegment.seq = oldSegment.ack;
  }
  else {
    // An incoming segment without ACK is answered with RST+ACK at seq 0. The ack covers its length
    // plus one each for SYN and FIN, so a bare SYN at seq 5000 with dataLength 0 gets ack 5001.
    newSegment.seq = 0;
    newSegment.setFlag(16); // ACK
  }

  int datastart = newSegment.dataLength;
  if(oldSegment.getFlag(2) == true) datastart += 1; // SYN
  if(oldSegment.getFlag(1) == true) datastart += 1; // FIN
  newSegment.ack = oldSegment.seq + datastart;
  newSegment.window = 0;
  newSegment.createPacket(0);

  try {
    TCP.instance.send(newSegment);
  }
  catch(IOException ioe) {
  }
}

public boolean free()
{
  ObjectPool.instance().freeObject(TCPConnection.this, ObjectPool.TCP_CONNECTION);
  return(true);
}

/** deallocate all resources associated with this connection */
protected void dealloc()
{
// Timers die first so no event fires on a pooled object. The connection leaves the table before
// its buffers are freed.
TCP.timer.killTimers(this);
state = Closed;
TCP.instance.removeConnection(this);

ibuffer.free(); // must happen before the istream free
istream = null;

obuffer.free();
ostream = null;

free();
}

protected void tcpwait()
{
// Other timers are cancelled so only DELETE remains, and each call restarts the 120000 ms wait.
TCP.timer.killTimers(this);
// Set the 2 MSL timer; the timer unit is milliseconds
setEvent(120000, "DELETE");
} // end tcpwait

} // end class TCPConnection
