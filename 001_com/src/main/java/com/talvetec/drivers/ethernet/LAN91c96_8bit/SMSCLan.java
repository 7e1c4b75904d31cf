package com.talvetec.drivers.ethernet.LAN91c96_8bit;

import com.talvetec.drivers.ethernet.EthernetDriver;
import com.talvetec.jem.rawJEM;

/**
 * All chip state and register addresses are static, so every instance drives the same single
 * controller.
 */
public class SMSCLan extends EthernetDriver {
  // 
  // This class defines the SMSC 91c96 (LAN) Ethernet Driver 
  // It serves as a base class for all other "wrappers"
  //

  // Constants for emulation and detection

  final static int CHIP_ID = 4;

  // Default IO address/interrupt values
  final static int DEFAULT_IO_ADDR = 0xC00;
  final static int DEFAULT_INTERRUPT_NUM = 1;
  public final static int DEFAULT_IO_BASE = 0x800000;
  public final static int DEFAULT_MEM_BASE = 0x800000;

  // These constants don't usually change
  final static int BANK_SELECT = 0x0e;
  final static byte BANK0 = 0x00;
  final static byte BANK1 = 0x01;
  final static byte BANK2 = 0x02;
  final static byte BANK3 = 0x03;
  final static byte BANK4 = 0x04;
  final static int IO_MODE = 0x1; // 0 == mem, 1 == I/O
  /**
   * As an int this is -1.
   */
  final static int IP_MASK_ALL = 0xFFFFFFFF;
  final static int IP_ANY_ADDR = 0x00000000;

  // Global (to this class) variables
  public static int ETHERNET_IO_START_ADDR = DEFAULT_IO_BASE + DEFAULT_IO_ADDR;
  public static int ETHERNET_MEM_START_ADDR = DEFAULT_MEM_BASE + DEFAULT_IO_ADDR;

  private static int ETHERNET_IP_ADDR;
  private static int ETHERNET_IP_MASK;
  private static int ETHERNET_IP_GATEWAY;
  private static long ETHERNET_HWADDR;
  private static int ETHERNET_INTRPT_SRC;

  // EEPROM constants
  final static int EEPROM_LOW_IO_START = 0x09;
  final static int EEPROM_HIGH_IO_START = 0x0a;

  final static int EEPROM_LOW_MEM_START = 0x0b;
  final static int EEPROM_HIGH_MEM_START = 0x0c;
		
  final static int EEPROM_LOW_IP_ADDRESS = 0x11;
  final static int EEPROM_HIGH_IP_ADDRESS = 0x12;
		
  final static int EEPROM_LOW_IP_MASK = 0x13;
  final static int EEPROM_HIGH_IP_MASK = 0x14;
		
  final static int EEPROM_LOW_IP_GATEWAY = 0x15;
  final static int EEPROM_HIGH_IP_GATEWAY = 0x16;

  // Bank 0 registers
  final static int TCR = 0x00;			// transmit control

  final static int TCR_ENABLE = 0x0001;		// enable for transmit
  final static int TCR_LOOP = 0x0002;		// controllers internal loopback
  final static int TCR_FORCOL = 0x0004;		// force collision 
  final static int TCR_PAD_ENABLE = 0x0080;	// pad short packets with 0's
  final static int TCR_NOCRC = 0x0100;		// don't append CRC
  final static int TCR_MON_CSN = 0x0400;	// monitors carrier
  final static int TCR_FDUPLX = 0x0800;		// full duplex mode
  final static int TCR_STP_SQET = 0x1000;	// stop tx on heartbeat failure
  final static int TCR_EPH_LOOP = 0x2000;	// internal phy loopback
  final static int TCR_ETEN_TYPE = 0x4000;	// Early TX on transmit data type
  final static int TCR_FDSE = 0x8000;		// Early full duplex 
	
  final static int TCR_CLEAR = 0x0000;
  /**
   * This evaluates to 0x0081.
   */
  final static int TCR_NORMAL = 0x0000 | TCR_ENABLE | TCR_PAD_ENABLE;

  final static int EPH_STATUS = 0x02; 

  final static int ES_TX_SUC = 0x0001;		// last tX was successful
  final static int ES_SNGLCOL = 0x0002;		// single collision counted
  final static int ES_MULCOL = 0x0004;		// multiple collisions counted
  final static int ES_LTX_MULT = 0x0008;	// last TX was a multicast
  final static int ES_16COL = 0x0010;		// 16 collisions reached
  final static int ES_SQET = 0x0020;		// heartbeat test failed
  final static int ES_LTX_BRD = 0x0040;		// last TX was a broadcast
  final static int ES_TX_DEFR = 0x0080;		// TX deferred
  final static int ES_WAKEUP = 0x0100;		// wakeup on pattern match
  final static int ES_LATCOL = 0x0200;		// last packet caused collision
  final static int ES_LOST_CARR = 0x0400;	// Carrier sense lost
  final static int ES_EXC_DEF = 0x0800;		// excessive deferral
  final static int ES_CTR_ROL = 0x1000;		// counter rollover
  final static int ES_LINK_OK = 0x4000;		// link status
  final static int ES_TXUNRN = 0x8000;		// TX underrun

  final static int RCR = 0x04;			// receiver control
  final static int RCR_ABORT = 0x0001;		// receive current frame
  final static int RCR_PROMISC = 0x0002;	// promiscuous mode
  final static int RCR_ALMUL = 0x0004;		// multicast handling
  final static int RCR_ENABLE = 0x0100;		// enable RX
  final static int RCR_STRIP_CRC = 0x0200;	// strip CRC
  final static int RCR_FILT_CAR = 0x4000;	// filter carrier
  final static int RCR_SOFTRESET = 0x8000;	// reset
	
  /**
   * This evaluates to 0x0304: strip CRC, enable RX and accept all multicast.
   */
  final static int RCR_NORMAL = RCR_STRIP_CRC | RCR_ENABLE | RCR_ALMUL;
  final static int RCR_CLEAR = 0x0000;

  final static int COUNTER = 0x06;		// collision counter

  final static int ECR_SNGL_COL = 0x000f;	// single collisions
  final static int ECR_MUL_COL = 0x00f0;	// mutliple collisions per packet
  final static int ECR_DEF_TX = 0x0f00;		// deferrals added to this
  final static int ECR_EXC_DEF_TX = 0xf000;	// excessive deferrals
	
  final static int MIR = 0x08;			// memory info register
  final static int MIR_MEM_SIZE = 0x00ff;	// memory size
  final static int MIR_FREE_MEM = 0xff00;	// free memory
	
  final static int MCR = 0x0a;			// mmu configuration register
  final static int MCR_TX_MEM = 0x00ff;		// TX ram size (in 256 byte pages)
  final static int MCR_M_VALUE = 0x0e00;

  // Bank 1 registers
  final static int CONFIG = 0x00;
  final static int CFG_INT_SEL = 0x0006;	// control interrupts
  final static int CFG_DIS_LINK = 0x0040;	// Add to PHY autodetection
  final static int CFG_16BIT = 0x0080;		// 8 bit/ 16 bit select
  final static int CFG_AUI_SELECT = 0x0100;	// phy type on TP interface - AUI/nPLTR 
  final static int CFG_SET_SQLCH = 0x0200;	// Actual distance for full squelch
  final static int CFG_FULL_STEP = 0x0400;	// full powerdown
  final static int CFG_NO_WAIT = 0x1000;	// Do not wait to add TX if last was transmitted

  final static int BASE = 0x02;

  final static int BAR_RA18_14 = 0x003e;	// rom address bit mask
  final static int BAR_ROM_SIZE = 0x00c0;	// 0 == 8K, 1 == 16K, 2 == 32K, 3 == 64K
  final static int BAR_A15_13 = 0xe000;		// base address
  final static int BAR_A9_5 = 0x1f00; 

  final static int ADDR0 = 0x04;
  final static int ADDR1 = 0x05;
  final static int ADDR2 = 0x06;
  final static int ADDR3 = 0x07;
  final static int ADDR4 = 0x08;
  final static int ADDR5 = 0x09;

  final static int GENERAL = 0x0a;		// general purpose

  final static int CONTROL = 0x0c;
  final static int CTL_STORE = 0x0001;		// store value from GPIO0 and GPIO1 to EERCV
  final static int CTL_RELOAD = 0x0002;		// reload cfg regs from EEPROM
  final static int CTL_EPROM_SELECT = 0x0003;	// on board address for prom access
  final static int CTL_TE_ENABLE = 0x0020;	// TE after failed tx - effective only in half duplex
  final static int CTL_CR_ENABLE = 0x0040;	// CR after failed TX - efefctive only in half duplex
  final static int CTL_LE_ENABLE = 0x0080;	// 1 = allow link error on interrupt line
  final static int CTL_AUTO_RELEASE = 0x0800;	// remove packets from tx queue after TX.
  final static int CTL_WAKEUP_EN = 0x1000;	// enable link error wakeup 
  final static int CTL_P0WERDOWN = 0x2000;	// PHY powerdown;
  final static int CTL_RX_BAD = 0x4000;		// 1 = skip CRC/dribble/odd length check

  // Bank 2 registers

  final static int MMU = 0x00;			// MMU command reg.
  final static int MMU_BUSY = 0x0001;		//  1 = MMU still busy with last cmd
  final static int MMU_MEM_REQ = 0x0007;	// describes current memory error in TX/RX
  final static int MMU_COMMAND = 0x00f0;	// select register

  final static int MMU_NOP = 0x0000;		// no op
  final static int MMU_ALLOC = 0x0020;
  final static int MMU_RESET = 0x0040;
  final static int MMU_RX_REMOVE = 0x0060;
  final static int MMU_TX_REMOVE = 0x0038;
  final static int MMU_RX_RELEASE = 0x0080;
  final static int MMU_FREEPKT = 0x00a0;
  final static int MMU_ENQUEUE = 0x00c0;
  final static int MMU_RESET_TX = 0x00e0;

  final static int AUTO_TX_START = 0x01;	// trigger first transmit after read for TX
	
  final static int PNR = 0x02;			// packet number register
  final static int PNR_TX_PKT_NUM = 0x001f;	// current TX pkt #

  final static int ARR = 0x03;			// TX alloc resource reg
  final static int ARR_PKT_NUM = 0x001f;	// currently "allocated" packet
  final static int ARR_FAILED = 0x0080;		//  1 = MMU unable to allocate mem

  final static int FIFO_PORTS = 0x04;	
  final static int FIFO_TX_PKT_NUM = 0x001f;	// current TX pkt #
  final static int FIFO_TX_EMPTY = 0x0080;	// when 1 TX fifo is empty
  final static int FIFO_RX_PKT_NUM  = 0x1f00;	// current RX pkt #
  final static int FIFO_RX_EMPTY = 0x8000;	// when set, no rx'd packets waiting


  final static int POINTER = 0x06;		// where we are moving data to/from 
  final static int PTR_ADDRESS = 0x07ff;	// write pointer
  final static int PTR_AUTO_TX = 0x0800;	// automatically enqueue packet when pkt is sent
  final static int PTR_ETEN = 0x1000;		// Early TX Enable
  final static int PTR_READ = 0x2000;		// 1 == read
  final static int PTR_AUTO_INCR = 0x4000;	// 1 == autoincr addr pointer on wrt. to data port
  final static int PTR_RX = 0x8000;		// rx/tx pointer select - works with PTR_READ

  /**
   * This is the same bit as PTR_AUTO_INCR.
   */
  final static int PTR_READY_TO_TX = 0x4000;
  /**
   * This equals PTR_RX | PTR_AUTO_INCR | PTR_READ: auto-incrementing reads from the receive area.
   */
  final static int PTR_READY_TO_RX = 0xE000;

  final static int DATA_HIGH = 0x08;		// data port
  final static int DATA_LOW = 0x0a;

  final static int ISR = 0x0c;			// same as bit mask 
  final static int ISR_RX_INT = 0x01;
  final static int ISR_TX_INT = 0x02;
  final static int ISR_TX_EMPTY_INT = 0x04;
  final static int ISR_ALLOC_INT = 0x08;
  final static int ISR_RX_OVRN_INT = 0x10;
  final static int ISR_EPH_INT = 0x20;
  final static int ISR_ERCV_INT = 0x40;
  final static int ISR_TX_IDLE_INT = 0x80;

  /**
   * ACK shares offset 0x0c with ISR: reading gives the status and writing acknowledges.
   */
  final static int ACK = 0x0c;			// write to acknowledge
  final static int INT_MASK = 0x0d;
	
  /**
   * This equals ISR_RX_INT | ISR_RX_OVRN_INT.
   */
  final static byte SMC_INTERRUPT_MASK = 0x11;

  // Bank 3 registers
  final static int MULTICAST0 = 0x00;		// 8 indiv. bytes used to filter packets
  final static int MULTICAST1 = 0x01;		// 0-7 = LS bytes of MCA reg, 56-63 = MS bytes
  final static int MULTICAST2 = 0x02;
  final static int MULTICAST3 = 0x03;
  final static int MULTICAST4 = 0x04;
  final static int MULTICAST5 = 0x05;
  final static int MULTICAST6 = 0x06;
  final static int MULTICAST7 = 0x07;
		
  final static int MGMT = 0x08; 
  final static int MGMT_MDO = 0x0001;		// MII Management Data Out
  final static int MGMT_MDI = 0x0002;		// MII MAnagement Data In
  final static int MGMT_MCLK = 0x0004;		// MII Management Clock
  final static int MGMT_MDOE = 0x0008;		// MII Management Output Enable
  final static int MGMT_MALL = 0x000f;		// Mask of MII wires
  final static int MGMT_IOS = 0x0700;		// IO Select
  final static int MGMT_nXNDEC = 0x0800;	// 1 = DEC XNDEC 

  final static int REVISION = 0x0a;
  final static int REV_CHIP = 0x00f0;		// Chip id
  final static int REV_REVNUM = 0x000f;		// Revision id

  final static int ERCV = 0x0c;
  final static int ERCV_THRESHOLD = 0x001f;	// 7.6 usec * threshold + 1.6usec = latency --@10MB
  final static int ERCV_DISCRD = 0x0080;	// discards CRC errors
  final static int ERCV_COUNTER = 0xff00;
   
  // Receive status bits
  final static int RS_ALGNERR = 0x8000;
  final static int RS_BADCRC = 0x2000;
  final static int RS_ODDFRAME = 0x1000;
  final static int RS_TOOLONG = 0x0800;
  final static int RS_TOOSHORT = 0x0400;
  final static int RS_MULTICAST = 0x0001;
  /**
   * This evaluates to 0xAC00. RS_ODDFRAME is left out, so an odd-length frame is not counted as an
   * error.
   */
  final static int RS_ERRORS = RS_ALGNERR | RS_BADCRC | RS_TOOLONG | RS_TOOSHORT;			

  // External PHY definitions

  final static int ECOR = 0x00;			// ENDEC configuration
  final static int ECOR_ENABLE = 0x0001;	// enable PHY
  final static int ECOR_LEVEL_REQ = 0x0040;

  final static int ECOR_SRESET = 0x0080;


  final static int ECSR = 0x02;			// ENDEC control/status
  final static int ECSR_INTR = 0x0002;
  final static int ECSR_POWERDOWN = 0x0004;

  static int SCALING_FACTOR = 1; // 2 on aj100, 4 on aj80
  static final int PLATFORM_JEM2 = 0;
  static final int PLATFORM_AJ100_GENERIC = 1;
  static final int PLATFORM_AJ80_GENERIC = 2;
  static boolean smscLanInitialized = false;
  static int cPlatform = PLATFORM_JEM2;
  static int packetPageBase=0x0;


  static int ioBase, modeOfOperation;
  static int bankReg, tcrReg, ephStatReg, rcrReg, counterReg, mirReg, mcrReg, configReg, baseReg,
    addr5Reg, addr4Reg, addr3Reg, addr2Reg, addr1Reg, addr0Reg, generalReg, controlReg, mmuCmdReg, autotxreg,
    pnrReg, arrReg, fifoReg, pointerReg, dataReg, interruptReg, intMaskReg, mgmtReg, revReg, ercvReg, ecorReg,
    ecsrReg;

  static Object byteAccessLock;

  static {
    // Static fields declared above this block are initialized before it runs, and those below it
    // after. staticInitializer therefore overwrites ETHERNET_IO_START_ADDR and
    // ETHERNET_MEM_START_ADDR, while ioStartAddr and memStartAddr are reset to 0 once it returns.
    staticInitializer();
  }

  public static int ioStartAddr=0x0;
  public static int memStartAddr=0x0;

  private static void staticInitializer() {
    // byteAccessLock must exist before init runs, because init hands it to rawJEM.setCeiling.
    smscLanInitialized = true;
    byteAccessLock = new Object();
    packetPageBase = 0;

    // Get platform, if any
    String sSystemPlatform = System.getProperty("ethernet0.platform");
    if (sSystemPlatform != null && sSystemPlatform.length() > 0) {
      String sTmpPlatform = sSystemPlatform.trim();

      if (sTmpPlatform.equals("jem") || sTmpPlatform.equals("jem2")) cPlatform = PLATFORM_JEM2;
      else if (sTmpPlatform.equals("aj100")) {
	cPlatform = PLATFORM_AJ100_GENERIC;
	// On aj100 a 16-bit value is spread over lanes 4 bytes apart. On aj80 each byte sits in its
	// own lane 4 bytes apart. The set/get/modify helpers split and join values using this factor.
	SCALING_FACTOR = 2;      
      }
      else if (sTmpPlatform.equals("aj80")) {
	cPlatform = PLATFORM_AJ80_GENERIC;
	SCALING_FACTOR = 4;
      }
      else cPlatform = PLATFORM_JEM2;
    }
    else {
      cPlatform = PLATFORM_JEM2; // default
    }
    // Calculate start address of the IO and MEMORY for the SMSC LAN Chip
    // from the ethernet0.iobase / ethernet0.membase properties, or use the defaults

    String sEthernetIoBase = System.getProperty("ethernet0.iobase");
    if (sEthernetIoBase != null && (sEthernetIoBase.startsWith("0x") || sEthernetIoBase.startsWith("0X"))) {
      try {
	// A value is only taken with a 0x or 0X prefix. It is parsed as a long and masked so addresses
	// above 0x7FFFFFFF still fit an int. A prefixed value that parseLong rejects falls back to the
	// default. The stored value excludes DEFAULT_IO_ADDR, which init adds.
	ETHERNET_IO_START_ADDR = (int)(Long.parseLong(sEthernetIoBase.substring(2),16) & 0xFFFFFFFFL);
      }
      catch (NumberFormatException e) {
	System.out.println("Invalid ethernet0.iobase -- using default");
	ETHERNET_IO_START_ADDR = DEFAULT_IO_BASE;
      }
    }
    else {
      ETHERNET_IO_START_ADDR = DEFAULT_IO_BASE;
    }
    String sEthernetMemBase = System.getProperty("ethernet0.membase");
    if (sEthernetMemBase != null && (sEthernetMemBase.startsWith("0x") || sEthernetMemBase.startsWith("0X"))) {
      try {
	ETHERNET_MEM_START_ADDR = (int) (Long.parseLong(sEthernetMemBase.substring(2),16) & 0xFFFFFFFFL);
      }
      catch (NumberFormatException e) {
	System.out.println("Invalid ethernet0.membase -- using default");
	ETHERNET_MEM_START_ADDR = DEFAULT_MEM_BASE;
      }
    }
    else {
      ETHERNET_MEM_START_ADDR = DEFAULT_MEM_BASE;
    }
    // Setup IO/MEM values based on addr, interrrupt
    init(DEFAULT_INTERRUPT_NUM);
    // The value read here is discarded.
    if (cPlatform == PLATFORM_AJ100_GENERIC || cPlatform == PLATFORM_AJ80_GENERIC) {
      // One read of the default memory base after the registers are set up
      rawJEM.getInt(DEFAULT_MEM_BASE);
    }
  }

  // Package-private default constructor
  SMSCLan() {
  }

  //
  // The interrupt argument is currently unused.
  //
  public static void init(int interrupt) {
    // Calculate register addresses
    int ioAddr = ETHERNET_IO_START_ADDR + DEFAULT_IO_ADDR ;

    // Every register address is the chip window (ETHERNET_IO_START_ADDR + DEFAULT_IO_ADDR) plus
    // the register offset times SCALING_FACTOR. With the default base this is 0x800C00. RCR (0x04)
    // then lands at 0x800C04 on jem2, 0x800C08 on aj100 and 0x800C10 on aj80.
    bankReg = ioAddr + (BANK_SELECT * SCALING_FACTOR);
    tcrReg = ioAddr + (TCR * SCALING_FACTOR);
    ephStatReg = ioAddr + (EPH_STATUS * SCALING_FACTOR);
    rcrReg = ioAddr + (RCR * SCALING_FACTOR);
    counterReg = ioAddr + (COUNTER * SCALING_FACTOR);
    mirReg = ioAddr + (MIR * SCALING_FACTOR);
    mcrReg = ioAddr + (MCR * SCALING_FACTOR);
    configReg = ioAddr + (CONFIG* SCALING_FACTOR);
    baseReg = ioAddr +(BASE * SCALING_FACTOR);
    addr0Reg = ioAddr + (ADDR0 * SCALING_FACTOR);
    addr1Reg = ioAddr + (ADDR1 * SCALING_FACTOR);
    addr2Reg = ioAddr + (ADDR2 * SCALING_FACTOR);
    addr3Reg = ioAddr + (ADDR3 * SCALING_FACTOR);
    addr4Reg = ioAddr + (ADDR4 * SCALING_FACTOR);
    addr5Reg = ioAddr + (ADDR5 * SCALING_FACTOR);
    generalReg = ioAddr + (GENERAL * SCALING_FACTOR);
    controlReg = ioAddr + (CONTROL * SCALING_FACTOR);
    mmuCmdReg = ioAddr + (MMU * SCALING_FACTOR);
    pnrReg = ioAddr + (PNR * SCALING_FACTOR);
    arrReg = ioAddr + (ARR * SCALING_FACTOR);
    fifoReg = ioAddr + (FIFO_PORTS * SCALING_FACTOR);
    pointerReg = ioAddr + (POINTER * SCALING_FACTOR);
    dataReg = ioAddr + (DATA_HIGH * SCALING_FACTOR);
    interruptReg = ioAddr + (ISR * SCALING_FACTOR);
    intMaskReg = ioAddr + (INT_MASK * SCALING_FACTOR);
    mgmtReg = ioAddr + (MGMT * SCALING_FACTOR);
    revReg = ioAddr + (REVISION * SCALING_FACTOR);
    ercvReg = ioAddr + (ERCV * SCALING_FACTOR);
    ecorReg = ioAddr + (ECOR * SCALING_FACTOR);
    ecsrReg = ioAddr + (ECSR * SCALING_FACTOR);

    // Set Ceiling on SMC Object Lock 
    rawJEM.setCeiling (byteAccessLock, 31);
  }

  /**
   * ADDR and REVISION share offsets with other banks, so bank 3 must be selected before revReg is
   * read.
   */
  boolean isValidRevision() {
    // Select register bank 3
    rawJEM.set( bankReg, BANK3);
		
    byte rev =  rawJEM.getByte (revReg);
    // Chip id is in the upper nibble (4 is the LAN91c96)
    rev = (byte) ((rev >> 4) & 0x0F);

    if (4 == rev) {
      return true;
    }

    return false;
  }

  /**
   * This prints the same upper nibble that isValidRevision compares against 4. irq is not used.
   */
  static public void printRevisionNumber(int irq) {
    int rev;
    System.out.print ("SMSC LAN91c96 ethernet controller Revision: ");

    rawJEM.set(bankReg, BANK3);

    rev = (rawJEM.getByte (revReg)) >> 4;
    rev = rev & 0x0F; 
    System.out.print (rev);
    System.out.println (" detected");
  }


  static void set (int addr, long val) {
    // Holding byteAccessLock keeps the split lane writes of one value from interleaving with
    // another locked access. The least significant part goes to the lowest address. For example,
    // on aj80 the int 0x11223344 is written as 0x44, 0x33, 0x22, 0x11 at addr, +4, +8, +12.
    synchronized (byteAccessLock) {
      if (SCALING_FACTOR == 1) {
	rawJEM.set(addr, val);
      }
      else if (SCALING_FACTOR == 2) {
	// the int to char cast is automatically done modulo 64k
	rawJEM.set(addr, (char) (val & 0xFFFF));
	rawJEM.set(addr + 4, (char) ((val >>> 16) & 0xFFFF));
	rawJEM.set(addr + 8, (char) ((val >>> 32) & 0xFFFF));
	rawJEM.set(addr + 12, (char) ((val >>> 48) & 0xFFFF));
      }
      else {
	// the int to byte cast is automatically done modulo 256
	rawJEM.set(addr, (byte) (val & 0xFF));
	rawJEM.set(addr + 4, (byte) ((val >>> 8) & 0xFF));
	rawJEM.set(addr + 8, (byte) ((val >>> 16) & 0xFF));
	rawJEM.set(addr + 12, (byte) ((val >>> 24) & 0xFF));
	rawJEM.set(addr + 16, (byte) ((val >>> 32) & 0xFF));
	rawJEM.set(addr + 20, (byte) ((val >>> 40) & 0xFF));
	rawJEM.set(addr + 24, (byte) ((val >>> 48) & 0xFF));
	rawJEM.set(addr + 28, (byte) ((val >>> 56) & 0xFF));
      }
    }
  }

  static void set (int addr, int val) {
    synchronized (byteAccessLock) {
      if (SCALING_FACTOR == 1) {
	rawJEM.set(addr, val);
      }
      else if (SCALING_FACTOR == 2) {
	// the int to char cast is automatically done modulo 64k
	rawJEM.set(addr, (char) (val & 0xFFFF));
	rawJEM.set(addr + 4, (char) ((val >>> 16) & 0xFFFF));
      }
      else {
	// the int to byte cast is automatically done modulo 256
	rawJEM.set(addr, (byte) (val & 0xFF));
	rawJEM.set(addr + 4, (byte) ((val >>> 8) & 0xFF));
	rawJEM.set(addr + 8, (byte) ((val >>> 16) & 0xFF));
	rawJEM.set(addr + 12, (byte) ((val >>> 24) & 0xFF));
      }
    }
  }

  /**
   * On jem2 and aj100 a char fits one lane and is written directly; only aj80 splits it into two
   * bytes.
   */
  static void set (int addr, char val) {
    synchronized (byteAccessLock) {
      if (SCALING_FACTOR == 4) {
	rawJEM.set(addr, (byte) (val & 0xFF));
	rawJEM.set(addr + 4, (byte) ((val >>> 8) & 0xFF));
      }
      else {
	rawJEM.set(addr, val);
      }
    }
  }

  /**
   * A single byte needs no splitting, but the lock keeps it from landing in the middle of another
   * caller's multi-lane sequence.
   */
  static void set (int addr, byte val) {
    synchronized (byteAccessLock) {
      rawJEM.set(addr, val);
    }
  }

  /**
   * This does the same lane split as set but does not take byteAccessLock. Its writes are
   * therefore not serialized against the locked helpers.
   */
  static void setInExec (int addr, int val) {
    if (SCALING_FACTOR == 1) {
      rawJEM.set(addr, val);
    }
    else if (SCALING_FACTOR == 2) {
      // the int to char cast is automatically done modulo 64k
      rawJEM.set(addr, (char) (val & 0xFFFF));
      rawJEM.set(addr + 4, (char) ((val >>> 16) & 0xFFFF));
    }
    else {
      // the int to byte cast is automatically done modulo 256
      rawJEM.set(addr, (byte) (val & 0xFF));
      rawJEM.set(addr + 4, (byte) ((val >>> 8) & 0xFF));
      rawJEM.set(addr + 8, (byte) ((val >>> 16) & 0xFF));
      rawJEM.set(addr + 12, (byte) ((val >>> 24) & 0xFF));
    }
  }

  static void setInExec (int addr, char val) {
    if (SCALING_FACTOR == 4) {
      rawJEM.set(addr, (byte) (val & 0xFF));
      rawJEM.set(addr + 4, (byte) (val >>> 8));
    }
    else {
      rawJEM.set(addr, val);
    }
  }

  static void setInExec (int addr, byte val) {
    rawJEM.set(addr, val);
  }

  /**
   * This only ORs bits in and cannot clear them. Each lane is read and rewritten separately, and
   * the lock keeps the whole read-modify-write sequence together against other locked accessors.
   */
  static void modify (int addr, int bitsToOr) {
    synchronized (byteAccessLock) {
      if (SCALING_FACTOR == 1) {
	int tmp = rawJEM.getInt (addr);
	rawJEM.set(addr, tmp | bitsToOr);
      }
      else if (SCALING_FACTOR == 2) {
	char currVal = rawJEM.getChar(addr);
	rawJEM.set(addr, (char) (currVal | (bitsToOr & 0xFFFF)));
	currVal = rawJEM.getChar(addr + 4);
	rawJEM.set(addr + 4, (char) (currVal | ((bitsToOr >>> 16) & 0xFFFF)));
      }
      else {
	byte currVal = rawJEM.getByte(addr);
	rawJEM.set(addr, (byte) (currVal | (bitsToOr & 0xFF)));
	currVal = rawJEM.getByte(addr + 4);
	rawJEM.set(addr + 4, (byte) (currVal | ((bitsToOr >>> 8) & 0xFF)));
	currVal = rawJEM.getByte(addr + 8);
	rawJEM.set(addr + 8, (byte) (currVal | ((bitsToOr >>> 16) & 0xFF)));
	currVal = rawJEM.getByte(addr + 12);
	rawJEM.set(addr + 12, (byte) (currVal | ((bitsToOr >>> 24) & 0xFF)));
      }
    }
  }

  /**
   * This is modify without byteAccessLock; the same per-lane OR applies.
   */
  static void modifyInExec (int addr, int bitsToOr) {
    if (SCALING_FACTOR == 1) {
      int tmp = rawJEM.getInt (addr);
      rawJEM.set(addr, tmp | bitsToOr);
    }
    else if (SCALING_FACTOR == 2) {
      char currVal = rawJEM.getChar(addr);
      rawJEM.set(addr, (char) (currVal | (bitsToOr & 0xFFFF)));
      currVal = rawJEM.getChar(addr + 4);
      rawJEM.set(addr + 4, (char) (currVal | ((bitsToOr >>> 16) & 0xFFFF)));
    }
    else {
      byte currVal = rawJEM.getByte(addr);
      rawJEM.set(addr, (byte) (currVal | (bitsToOr & 0xFF)));
      currVal = rawJEM.getByte(addr + 4);
      rawJEM.set(addr + 4, (byte) (currVal | ((bitsToOr >>> 8) & 0xFF)));
      currVal = rawJEM.getByte(addr + 8);
      rawJEM.set(addr + 8, (byte) (currVal | ((bitsToOr >>> 16) & 0xFF)));
      currVal = rawJEM.getByte(addr + 12);
      rawJEM.set(addr + 12, (byte) (currVal | ((bitsToOr >>> 24) & 0xFF)));
    }
  }

  static void modifyInExec (int addr, char bitsToOr) {
    if (SCALING_FACTOR == 4) {
      byte currVal = rawJEM.getByte(addr);
      rawJEM.set(addr, (byte) (currVal | (bitsToOr & 0xFF)));
      currVal = rawJEM.getByte(addr + 4);
      rawJEM.set(addr + 4, (byte) (currVal | ((bitsToOr >>> 8) & 0xFF)));
    }
    else {
      char currVal = rawJEM.getChar(addr);
      rawJEM.set(addr, (char) (currVal | (bitsToOr & 0xFFFF)));
    }
  }

  static void modifyInExec (int addr, byte bitsToOr) {
    byte currVal = rawJEM.getByte(addr);
    rawJEM.set(addr, (byte) (currVal | bitsToOr));
  }

  static int getInt (int addr) {
    int currVal;
    synchronized (byteAccessLock) {
      if (SCALING_FACTOR == 1) {
	currVal = rawJEM.getInt (addr);
      }
      else if (SCALING_FACTOR == 2) {
	// The high half is read first, from addr + 4, then the low half from addr. getChar
	// zero-extends, so the halves join without sign bits. For example, 0x1122 and 0x3344 give
	// 0x11223344.
	currVal = rawJEM.getChar(addr + 4);
	currVal = (currVal << 16) | rawJEM.getChar(addr);
      }
      else {
	// The top byte is not masked because its sign-extended bits are shifted out by << 24. The
	// lower three bytes must be masked, or a negative byte would fill the upper bits with ones.
	currVal = rawJEM.getByte (addr + 12);
	currVal = (currVal << 24) | ((rawJEM.getByte (addr + 8) & 0xFF) << 16) | 
	  ((rawJEM.getByte (addr + 4) & 0xFF) << 8) | (rawJEM.getByte (addr) & 0xFF);
      }
    }
    return currVal;
  }

  static char getChar (int addr) {
    char currVal;
    synchronized (byteAccessLock) {
      if (SCALING_FACTOR == 4) {
	// Sign extension from the high byte is discarded by the char cast, which keeps only 16 bits.
	currVal = (char) ((rawJEM.getByte (addr + 4) << 8) | (rawJEM.getByte (addr) & 0xFF));
      }
      else {
	currVal = rawJEM.getChar (addr);
      }
    }
    return currVal;
  }

  static byte getByte (int addr) {
    synchronized (byteAccessLock) {
      return rawJEM.getByte(addr);
    }
  }

  /**
   * This is getChar without byteAccessLock.
   */
  static char getCharInExec (int addr) {
    char currVal;
    if (SCALING_FACTOR == 4) {
      currVal = (char) ((rawJEM.getByte (addr + 4) << 8) | (rawJEM.getByte (addr) & 0xFF));
    }
    else {
      currVal = rawJEM.getChar (addr);
    }
    return currVal;
  }

   private static boolean eepromReady() {
    return true;
  }

  // EEPROM access is disabled; always returns 0
  public static char eeRead(int addr) {
    return 0;
  }

  private static boolean checkEthernetIOStartAddr() {
    return true;
  }

    private static boolean checkEthernetMemStartAddr() {
    return true;
  }

  // This routine gleans out of either a system prop, a
  // memory location or the EEPROM - the ip address setting for the
  // indicated interface index.  This implementation uses
  // system props if availible and then defaults to any hw
  // config that is stored for the device - if the hw config
  // is not set up properly or if it is corrupted, the
  // routine makes no attempt to try to safely extract it.

  // Note that it is feeasble to call this routine multiple
  // times for an ethernet device - this is so that a
  // different ip address can be tempararily assigned
  // (possibly for testing/discovery/hw config) purposes.

  public static void loadProperties(int index) {
    // After class initialization smscLanInitialized is already true, so this branch does not run a
    // second time.
    if (!smscLanInitialized) {
      staticInitializer ();
    }
    // Both checks always return true, so System.exit is not reached.
    if (cPlatform == PLATFORM_JEM2) {
      if (!checkEthernetIOStartAddr()) System.exit(1);
      if (!checkEthernetMemStartAddr()) System.exit(1);
    }

    // First see if the property exists ... this is first in
    // case someone wants to override the hw config page...
    // with a java property

    String sPropIPAddr = System.getProperty("ethernet" + index + ".ipaddress");

    if ((sPropIPAddr != null) && (sPropIPAddr.startsWith ("0x"))) {
      ETHERNET_IP_ADDR = (int)(Long.parseLong (sPropIPAddr.substring (2), 16) & 0xFFFFFFFFL);
    } else {
      String sAddr = System.getProperty("ethernet" + index + ".ipaddress.location");
      if ((sAddr != null) && (sAddr.startsWith ("0x"))) {
	// The .location value is treated as a memory address, and the IP is the int read from there,
	// not the string itself.
	ETHERNET_IP_ADDR = rawJEM.getInt ((int)(Long.parseLong (sAddr.substring (2), 16) & 0xFFFFFFFFL));
      } else {
	// Extract IP addr from EEPROM
	int lower = 0, upper = 0;
	
	// low 2 bytes,  0x11 addr
	lower = eeRead(EEPROM_LOW_IP_ADDRESS);
	
	// high 2 bytes, 0x12 addr
	upper = eeRead(EEPROM_HIGH_IP_ADDRESS);
	
	// shift upper to by 2 bytes and mask off lower bytes of lower
	ETHERNET_IP_ADDR = upper << 16;
	ETHERNET_IP_ADDR |= lower;
      }
    }

    String sPropNetMask = System.getProperty("ethernet" + index + ".netmask");
    if ((sPropNetMask != null) && (sPropNetMask.startsWith("0x"))) {
      ETHERNET_IP_MASK  = (int)(Long.parseLong(sPropNetMask.substring(2), 16) & 0xFFFFFFFFL);
    } else {
      String sAddr = System.getProperty("ethernet" + index + ".netmask.location");
      if ((sAddr != null) && (sAddr.startsWith("0x"))) {
	ETHERNET_IP_MASK = rawJEM.getInt ((int)(Long.parseLong(sAddr.substring(2), 16) & 0xFFFFFFFFL));
      } else {
	int mask = 0;
			
	// low 2 bytes, 0x13 addr
	mask = eeRead(EEPROM_LOW_IP_MASK);
			
	// high 2 bytes, 0x14 addr
	mask |= eeRead(EEPROM_HIGH_IP_MASK) << 16;
	
	ETHERNET_IP_MASK = mask;
      }
    }

    // Load gateway address

    String sPropGateway = System.getProperty("ethernet" + index + ".gateway");
    if ((sPropGateway != null) && (sPropGateway.startsWith("0x"))) {
      ETHERNET_IP_GATEWAY  = (int)(Long.parseLong(sPropGateway.substring(2), 16) & 0xFFFFFFFFL);
    } else {
      String sAddr = System.getProperty("ethernet" + index + ".gateway.location");
      if ((sAddr != null) && (sAddr.startsWith("0x"))) {
	ETHERNET_IP_GATEWAY = rawJEM.getInt ((int)(Long.parseLong(sAddr.substring(2), 16) & 0xFFFFFFFFL));
      } else {
	int gateway = 0;
			
	// low 2 bytes, 0x15 addr
	gateway = eeRead(EEPROM_LOW_IP_GATEWAY);
			
	// high 2 bytes, 0x16 addr
	gateway |= eeRead(EEPROM_HIGH_IP_GATEWAY) << 16;
	
	ETHERNET_IP_GATEWAY = gateway;
      }
    }

    // Set your LAN MAC address (like ifconfig hw)
    
    String sAddr = System.getProperty("ethernet" + index + ".macaddress.location");
    
    if ((sAddr != null) && (sAddr.startsWith ("0x"))) {
      ETHERNET_HWADDR = rawJEM.getLong ((int)(Long.parseLong (sAddr.substring (2), 16) & 0xFFFFFFFFFFFFL));
      // ADDR0..ADDR5 are bank 1 registers, so the bank must be switched before the MAC address is
      // written. Only those six bytes are written: the general purpose register follows them.
      rawJEM.set (bankReg, BANK1);
      set (addr0Reg, (int) ETHERNET_HWADDR);
      set (addr4Reg, (char) (ETHERNET_HWADDR >>> 32));
    } else {
      // Without a location property, the MAC address is whatever the chip currently holds in its
      // address registers.
      ETHERNET_HWADDR = getHwAddr ();
    }

    // Interrupt source is fixed at 1

    ETHERNET_INTRPT_SRC = 1;
  }


  /**
   * Bank 1 is selected first because the address registers live there. The read returns 8 bytes,
   * and only the low 48 bits, the six MAC bytes, are kept.
   */
  static long getHwAddr() {
    long hwAddr = 0;
    rawJEM.set(bankReg, BANK1);

    hwAddr = rawJEM.getLong (addr0Reg);

    // only want the bottom 6 bytes
    hwAddr = hwAddr & 0xFFFFFFFFFFFFL; 
    return hwAddr;
  }

  /*************************************************************/
  // The following methods <getEthernetIPAddr, getEthernetHwAddr,
  // getEthernetMask, getEthernetGateway,.> return the values
  // loaded by loadProperties.
  /*************************************************************/

  public int getEthernetIPAddr () {
    return ETHERNET_IP_ADDR;
  }

  public long getEthernetHwAddr () {
    return ETHERNET_HWADDR;
  }

  public int getEthernetMask () {
    return ETHERNET_IP_MASK;
  }

  public int getEthernetGateway () {
    return ETHERNET_IP_GATEWAY;
  }

  public int getEthernetInterruptSrc () {
    return ETHERNET_INTRPT_SRC;
  }

  /**
   * This swaps the 16-bit halves. For example, 0x12345678 becomes 0x56781234.
   */
  public static int reverseInt (int arg1)
  {
    return ((((arg1 >>> 16) & 0x0000FFFF) | ((arg1 << 16) & 0xFFFF0000)));
  }

  /**
   * This reverses the three 16-bit words of a 48-bit value and clears the top 16 bits. For
   * example, 0x0000AAAABBBBCCCC becomes 0x0000CCCCBBBBAAAA.
   */
  public static long reverseLong (long arg1)
  {
    return ( ((arg1 >>> 32) & 0x00000000FFFFL) | (arg1 & 0x00000000FFFF0000L) |
             ((arg1 << 32) & 0x0000FFFF00000000L) );
  }
}

// end of file SMSCLan.java
