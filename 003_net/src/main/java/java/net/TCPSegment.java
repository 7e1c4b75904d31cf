package java.net;

import com.talvetec.net.tcpip.Header;

/**
 * One TCP segment: the header fields, and the frame (IPv4 header, TCP header, data) that carries
 * it. Addresses are in the reverse byte order of the Target's, as the connections keep them.
 */
public class TCPSegment
{
public static final int IP_HEADER = 20;
public static final int TCP_HEADER = 20;
private static final int MSS_OPTION = 4;

public int srcAddress;
public int dstAddress;
public int sport;
public int dport;
public int seq;
public int ack;
public int window;
/** the peer's maximum segment size option; 0 when absent */
public int mss;
public int dataLength;
protected int flags;

public Packet packet;

/** The frame of a segment, with the offset where its data starts. */
public static class Packet
{
  private final byte[] frame;
  private final int dataStart;

  Packet(byte[] frame, int dataStart)
  {
    this.frame = frame;
    this.dataStart = dataStart;
  }

  public byte[] getFrame()
  {
    return(frame);
  }

  public int getDataStart()
  {
    return(dataStart);
  }
}

/**
 * A segment of the connection: from its local end to the remote one, or the other way when
 * fromPeer is set.
 */
public static TCPSegment newObject(TCPConnection conn, boolean fromPeer)
{
  TCPSegment s = new TCPSegment();
  s.srcAddress = fromPeer ? conn.getIpAddress() : conn.getLocalAddress();
  s.dstAddress = fromPeer ? conn.getLocalAddress() : conn.getIpAddress();
  s.sport = fromPeer ? conn.getPort() : conn.getLocalPort();
  s.dport = fromPeer ? conn.getLocalPort() : conn.getPort();
  return(s);
}

/** A reply to the given segment: the ends are swapped; seq, ack, flags and length are kept. */
public static TCPSegment newObject(TCPSegment old)
{
  TCPSegment s = new TCPSegment();
  s.srcAddress = old.dstAddress;
  s.dstAddress = old.srcAddress;
  s.sport = old.dport;
  s.dport = old.sport;
  s.seq = old.seq;
  s.ack = old.ack;
  s.dataLength = old.dataLength;
  return(s);
}

public boolean getFlag(int mask)
{
  return((flags & mask) != 0);
}

public void setFlag(int mask)
{
  flags |= mask;
}

public void clearFlag(int mask)
{
  flags &= ~mask;
}

public void setDataLength(int len)
{
  dataLength = len;
}

/** Builds the frame for len bytes of data, which the caller copies in at the data start. */
public void createPacket(int len)
{
  int header = IP_HEADER + TCP_HEADER + ((getFlag(2) && mss != 0) ? MSS_OPTION : 0);
  packet = new Packet(new byte[header + len], header);
  dataLength = len;
  writeHeaders();
}

/** Writes the IPv4 and TCP headers, with their checksums, from the fields. */
public void writeHeaders()
{
  byte[] f = packet.getFrame();
  int tcpLen = f.length - IP_HEADER;
  f[0] = 0x45;
  put16(f, 2, f.length);
  put16(f, 6, 0x4000); // don't fragment
  f[8] = 64;
  f[9] = 6; // TCP
  put16(f, 10, 0);
  put32(f, 12, Header.reverseByteOrder(srcAddress));
  put32(f, 16, Header.reverseByteOrder(dstAddress));
  put16(f, 10, checksum(f, 0, IP_HEADER, 0));
  int t = IP_HEADER;
  put16(f, t, sport);
  put16(f, t + 2, dport);
  put32(f, t + 4, seq);
  put32(f, t + 8, ack);
  int headerLen = packet.getDataStart() - IP_HEADER;
  f[t + 12] = (byte)((headerLen / 4) << 4);
  f[t + 13] = (byte)flags;
  put16(f, t + 14, window);
  put16(f, t + 16, 0);
  put16(f, t + 18, 0);
  if(headerLen > TCP_HEADER) {
    f[t + 20] = 2;
    f[t + 21] = 4;
    put16(f, t + 22, mss);
  }
  put16(f, t + 16, checksum(f, t, tcpLen, pseudoHeaderSum(f, tcpLen)));
}

/** Decodes a frame; null when it is not a whole TCP segment with good checksums. */
public static TCPSegment fromFrame(byte[] f, int length)
{
  if(length < IP_HEADER + TCP_HEADER || (f[0] & 0xff) != 0x45 || f[9] != 6) return(null);
  if(get16(f, 2) != length || checksum(f, 0, IP_HEADER, 0) != 0) return(null);
  int t = IP_HEADER;
  int tcpLen = length - IP_HEADER;
  if(checksum(f, t, tcpLen, pseudoHeaderSum(f, tcpLen)) != 0) return(null);
  int headerLen = ((f[t + 12] & 0xff) >> 4) * 4;
  if(headerLen < TCP_HEADER || headerLen > tcpLen) return(null);
  TCPSegment s = new TCPSegment();
  s.srcAddress = Header.reverseByteOrder(get32(f, 12));
  s.dstAddress = Header.reverseByteOrder(get32(f, 16));
  s.sport = get16(f, t);
  s.dport = get16(f, t + 2);
  s.seq = get32(f, t + 4);
  s.ack = get32(f, t + 8);
  s.flags = f[t + 13] & 0xff;
  s.window = get16(f, t + 14);
  for(int o = t + TCP_HEADER; o < t + headerLen; ) {
    int kind = f[o] & 0xff;
    if(kind == 0) break;
    if(kind == 1) { o++; continue; }
    if(kind == 2 && o + 3 < t + headerLen) s.mss = get16(f, o + 2);
    o += Math.max(2, f[o + 1] & 0xff);
  }
  s.packet = new Packet(f, t + headerLen);
  s.dataLength = tcpLen - headerLen;
  return(s);
}

public void free()
{
  packet = null;
}

private static int pseudoHeaderSum(byte[] f, int tcpLen)
{
  return(checksumAdd(f, 12, 8, 0) + 6 + tcpLen);
}

private static int checksumAdd(byte[] f, int off, int len, int sum)
{
  for(int i = 0; i < len; i += 2) {
    int hi = f[off + i] & 0xff;
    int lo = (i + 1 < len) ? (f[off + i + 1] & 0xff) : 0;
    sum += (hi << 8) | lo;
  }
  return(sum);
}

/** The internet checksum of f[off..off+len) with the given starting sum; 0 over a good block. */
private static int checksum(byte[] f, int off, int len, int sum)
{
  sum = checksumAdd(f, off, len, sum);
  while((sum >>> 16) != 0) sum = (sum & 0xffff) + (sum >>> 16);
  return(~sum & 0xffff);
}

private static void put16(byte[] f, int off, int v)
{
  f[off] = (byte)(v >> 8);
  f[off + 1] = (byte)v;
}

private static void put32(byte[] f, int off, int v)
{
  put16(f, off, v >>> 16);
  put16(f, off + 2, v);
}

private static int get16(byte[] f, int off)
{
  return(((f[off] & 0xff) << 8) | (f[off + 1] & 0xff));
}

private static int get32(byte[] f, int off)
{
  return((get16(f, off) << 16) | get16(f, off + 2));
}
}
