package com.talvetec.drivers.ethernet.CS8900A;

import com.talvetec.drivers.ethernet.EthernetDriver;
import com.talvetec.jem.rawJEM;

/**
 * Provides low level access to the Cirrus CS8900A ethernet controller.
 *
 * It is important to remember that the CS8900A is a PACKET-PAGE BASED
 * device.
 */
public class CirrusLan extends EthernetDriver {
	/**
	 * The high 16 bits are the product ID 0x630e, and the low 16 bits are the revision word that
	 * isValidRevision compares against.
	 */
	static final int CHIP_REVISION_B = 0x630e0700;

	static final int CHIP_REVISION_C = 0x630e0800;

	static final int CHIP_REVISION_D = 0x630e0900;

	static final int DEFAULT_IO_ADDR = 0x0300;

	static final int DEFAULT_INTERRUPT_NUM = 0x01; // [INT1]

	static final int IO_MODE = 0x01;

	static final int MEMORY_MODE = 0x02;

	static final int IP_MASK_ALL = 0xffffffff;

	static final int IP_ANY_ADDR = 0x00;

	static final short NO_TIMEOUT = 999;

	static final short DIRECT_ROUTE = 0;

	/**
	 * Set from ethernet0.iobase during class loading, and init copies it into ioBase.
	 */
	public static int ETHERNET_IO_START_ADDR;

	public static int ETHERNET_MEM_START_ADDR;

	private static int ETHERNET_IP_ADDR;

	private static int ETHERNET_IP_MASK;

	private static int ETHERNET_IP_GATEWAY;

	private static long ETHERNET_HWADDR;

	private static int ETHERNET_INTRPT_SRC;

	public static final int DEFAULT_IO_BASE = 0x01310000;

	// base of memory mapped cirrus ethernet chip
	public static final int DEFAULT_MEM_BASE = 0x01300000;

	// ----------------------------------------------------------
	// --- cirrus PacketPage Registers
	// ----------------------------------------------------------

	// -------- Registers ---------
	static final int INT_STATUS_Q_REG_ID = 0x0000; // ISQ

	static final int Rx_CONFIG_REG_ID = 0x0003; // RxCFG

	static final int Rx_EVENT_REG_ID = 0x0004; // RxEvent

	static final int Rx_CONTROL_REG_ID = 0x0005; // RxCTL

	static final int Tx_CONFIG_REG_ID = 0x0007; // TxCFG

	static final int Tx_EVENT_REG_ID = 0x0008; // TxEvent

	static final int Tx_COMMAND_REG_ID = 0x0009; // TxCommand

	static final int BUF_CONFIG_REG_ID = 0x000B; // Buf Cfg

	static final int BUF_EVENT_REG_ID = 0x000C; // Buf Evnt

	static final int Rx_MISS_CTR_ID = 0x0010; // RxMISS

	static final int Tx_COLLISION_CTR_ID = 0x0012; // TxCOL

	static final int LINE_CONTROL_REG_ID = 0x0013; // LineCTL

	static final int LINE_STATUS_REG_ID = 0x0014; // LineST

	static final int SELF_CONTROL_REG_ID = 0x0015; // SelfCTL

	static final int SELF_STATUS_REG_ID = 0x0016; // SelfST

	static final int BUS_CONTROL_REG_ID = 0x0017; // BusCRL

	static final int BUS_STATUS_REG_ID = 0x0018; // BusST

	static final int TEST_CONTROL_REG_ID = 0x0019; // TestCTL

	// -------- I/O mode only registers
	static final int IO_Rx_Tx_DATA_PORT0 = 0x0300;

	static final int IO_Rx_Tx_DATA_PORT1 = 0x0302;

	static final int IO_TRANSMIT_CMD_REG = 0x0304;

	static final int IO_TRANSMIT_LENGTH = 0x0306;

	static final int IO_INT_STAT_QUEUE = 0x0308;

	/**
	 * In I/O mode, set and get write a PacketPage address here, then move data through
	 * IO_PACKET_PAGE_DATA_PORT0. Doubled, this port is the 0x614 offset used in the static
	 * initializer.
	 */
	static final int IO_PACKET_PAGE_PTR = 0x030a;

	static final int IO_PACKET_PAGE_DATA_PORT0 = 0x030c;

	static final int IO_PACKET_PAGE_DATA_PORT1 = 0x030e;

	// ----------------------------------------------------------
	// --- PacketPage Offsets for Memory Mapped Operation
	// ----------------------------------------------------------

	// ------- static bus interface -----------------
	static final int PRODUCT_ID_CODE = 0x0000;

	static final int IO_BASE_ADDRESS = 0x0020;

	static final int INTERRUPT_NUM = 0x0022;

	static final int DMA_CHANNEL_NUM = 0x0024;

	static final int DMA_START_FRAME = 0x0026;

	static final int DMA_FRAME_COUNT = 0x0028;

	static final int Rx_DMA_BYTE_COUNT = 0x002A;

	static final int MEM_BASE_ADDR_REG = 0x002C;

	static final int BT_PROM_BASE_ADDR = 0x0030;

	static final int BT_PROM_ADDR_MASK = 0x0034;

	static final int EEPROM_CMD = 0x0040;

	static final int EEPROM_DATA = 0x0042;

	static final int RX_FRAME_BYTE_COUNT = 0x0050;

	// -------- Configuration and Control --------

	static final int CONFIG_CTL_REGS = 0x100;

	// Addressed via
	// PP_LineCTL,PP_SelfCTL,PP_BusCTL,PP_TestCTL

	// -------- Status and Event -----------

	static final int STATUS_EVENT_REGS = 0x0120;

	// ------- Initiate Transmit ----------------

	static final int Tx_COMMAND_REQ = 0x0144;

	static final int Tx_LENGTH = 0x0146;

	// -------- frame location ------------

	static final int Tx_FRAME_LOCN = 0x0A00;

	// -------- Individual Address (MAC) ----------

	static final int LOGICAL_ADDR_FILTER = 0x0150;

	static final int INDIVIDUAL_ADDR = 0x0158; // 6 bytes

	// --- frame location
	static final int Rx_STATUS = 0x0400;

	static final int Rx_LENGTH = 0x0402;

	static final int Rx_FRAME_LOCN = 0x0404;

	// -------------------------------------
	static final int INTERRUPT_NUM_INTRQ0 = 0x0000;

	static final int INTERRUPT_NUM_INTRQ1 = 0x0001;

	static final int INTERRUPT_NUM_INTRQ2 = 0x0002;

	static final int INTERRUPT_NUM_INTRQ3 = 0x0003;

	static final int EEPROM_READ = 0x0200;

	static final int EEPROM_WRITE = 0x0100;

	static final int EEPROM_ERASE = 0x0300;

	// ** if bit set, erase enabled *
	// ******************************************************
	static final int EEPROM_ERASE_WR_ENABLE = 0x0030;

	static final int EEPROM_ERASE_WR_DISABLE = 0x0000;

	static final int EEPROM_ERASE_ALL = 0x0020;

	static final int EEPROM_WRITE_ALL = 0x0010;

	static final int EEPROM_LOW_IO_START = 0x0009;

	static final int EEPROM_HIGH_IO_START = 0x0a;

	static final int EEPROM_LOW_MEM_START = 0x0b;

	static final int EEPROM_HIGH_MEM_START = 0x0c;

	static final int EEPROM_LOW_IP_ADDRESS = 0x11;

	static final int EEPROM_HIGH_IP_ADDRESS = 0x12;

	static final int EEPROM_LOW_IP_MASK = 0x13;

	static final int EEPROM_HIGH_IP_MASK = 0x14;

	static final int EEPROM_LOW_IP_GATEWAY = 0x15;

	static final int EEPROM_HIGH_IP_GATEWAY = 0x16;

	// ****************************************************************
	// -------- PP_RegisterID
	// --------------------------------------------

	static final int REGISTER_ID = 0x003F; // select .. RegisterID

	// --------- PP_RxCFG
	// --------------------------------------------

	static final int Rx_CONFIG = 0x0102;

	/**
	 * Flag bits start at 0x0040. The low six bits of these registers hold the register ID, the
	 * *_REG_ID values, which REGISTER_ID masks.
	 */
	static final int Rx_CONFIG_SKIP_1 = 0x0040;

	static final int Rx_CONFIG_STREAME = 0x0080;

	static final int Rx_CONFIG_OK_IE = 0x0100;

	static final int Rx_CONFIG_DMA_ONLY = 0x0200;

	static final int Rx_CONFIG_AUTO_DMAE = 0x0400;

	static final int Rx_CONFIG_BUFFER_CRC = 0x0800;

	static final int Rx_CONFIG_CRC_ERR_IE = 0x1000;

	static final int Rx_CONFIG_RUNT_IE = 0x2000;

	static final int Rx_CONFIG_EXTRA_DATA_IE = 0x4000;

	static final int Rx_CONFIG_ERRORS_IE = 0x7800;

	// ---------- PP_RxCTL -----
	static final int Rx_CONTROL = 0x0104;

	static final int Rx_CONTROL_IA_HASHA = 0x0040;

	static final int Rx_CONTROL_PROMISCA = 0x0080;

	static final int Rx_CONTROL_RxOKA = 0x0100;

	static final int Rx_CONTROL_MULTICASTA = 0x0200;

	static final int Rx_CONTROL_INDIVA = 0x0400;

	static final int Rx_CONTROL_BRDCASTA = 0x0800;

	static final int Rx_CONTROL_CRC_ERRA = 0x1000;

	static final int Rx_CONTROL_RUNTA = 0x2000;

	static final int Rx_CONTROL_EXTRA_DATAA = 0x4000;

	/**
	 * Equals 0x0F00.
	 */
	static final int Rx_CONTROL_NORMAL = (Rx_CONTROL_RxOKA
			| Rx_CONTROL_MULTICASTA | Rx_CONTROL_BRDCASTA | Rx_CONTROL_INDIVA);

	// -----------------------------------------------------
	// ------------- Transmit Config Register PP_TxCFG
	// ----------------------------------
	// ******************************************************

	static final int Tx_CONFIG = 0x0106;

	// A cleared bit means that the particular
	// condition will not generate an interrupt.
	static final int Tx_CONFIG_LOST_CRS_IE = 0x0040;

	static final int Tx_CONFIG_SQERROR_IE = 0x0080;

	static final int Tx_CONFIG_OK_IE = 0x0100;

	static final int Tx_CONFIG_OUT_OF_WIN_IE = 0x0200;

	static final int Tx_CONFIG_JABBER_IE = 0x0400;

	static final int Tx_CONFIG_ANY_COLL_IE = 0x0800;

	static final int Tx_CONFIG_16_COLL_IE = 0x8000;

	/**
	 * Equals 0x8E80. Tx_CONFIG_LOST_CRS_IE and Tx_CONFIG_OK_IE are not part of it.
	 */
	static final int Tx_CONFIG_ERRORS_IE = Tx_CONFIG_16_COLL_IE
			| Tx_CONFIG_SQERROR_IE | Tx_CONFIG_OUT_OF_WIN_IE
			| Tx_CONFIG_JABBER_IE | Tx_CONFIG_ANY_COLL_IE;

	// ---------------------------------------------------
	// ---------- Transmit Command Register PP_TxCommand
	// -------------------------
	// ***************************************************

	static final int Tx_COMMAND_STATUS = 0x0108;

	static final int Tx_COMMAND_START_5 = 0x0000;

	static final int Tx_COMMAND_START_381 = 0x0040;

	static final int Tx_COMMAND_START_1021 = 0x0080;

	static final int Tx_COMMAND_START_ALL = 0x00c0;

	static final int Tx_COMMAND_FORCE = 0x0100;

	static final int Tx_COMMAND_ONE_COLL = 0x0200;

	static final int Tx_COMMAND_INHIBIT_CRC = 0x1000;

	static final int Tx_COMMAND_Tx_PAD_DIS = 0x2000;

	static final int Tx_COMMAND_NORMAL = Tx_COMMAND_START_381;

	// -----------------------------------------------------
	// ------------- Buffer Configuration Register PP_BufCfg
	// ---------------------
	// *****************************************************

	static final int BUF_CONFIG = 0x010A;

	static final int BUF_CONFIG_SWINT_X = 0x0040;

	static final int BUF_CONFIG_RxDMA_IE = 0x0080;

	static final int BUF_CONFIG_RDY4TX_IE = 0x0100;

	static final int BUF_CONFIG_TxURUN_IE = 0x0200;

	static final int BUF_CONFIG_RxMISS_IE = 0x0400;

	static final int BUF_CONFIG_Rx128_IE = 0x0800;

	static final int BUF_CONFIG_COL_OVF_IE = 0x1000;

	static final int BUF_CONFIG_MISS_OVF_IE = 0x2000;

	static final int BUF_CONFIG_RxDEST_IE = 0x8000;

	/**
	 * Equals 0x2700.
	 */
	static final int BUF_CONFIG_NORMAL_IE = (BUF_CONFIG_RDY4TX_IE
			| BUF_CONFIG_TxURUN_IE | BUF_CONFIG_RxMISS_IE | BUF_CONFIG_MISS_OVF_IE);

	// -----------------------------------------------------
	// ------------- Line Control Register PP_LineCTL -----------------------
	// ******************************************************

	static final int LINE_CONTROL = 0x0112;

	static final int LINE_CTL_SER_Rx_ON = 0x0040; // Receiver on/off

	static final int LINE_CTL_SER_Tx_ON = 0x0080; // Transmitter on/off

	static final int LINE_CTL_AUI_ONLY = 0x0300; // AUI media enabled

	static final int LINE_CTL_MOD_BACKOFF_E = 0x0800; // Controller determines
	// backoff

	static final int LINE_CTL_POLARITY_DIS = 0x1000; // Automatic receive
	// polarity detection

	static final int LINE_CTL_2_PART_DEF_DIS = 0x2000; // Two Part Deferral

	static final int LINE_CTL_LO_Rx_SQUELCH = 0x4000; // Low Receive Squelch

	static final int LINE_CTL_NORMAL = LINE_CTL_SER_Rx_ON | LINE_CTL_SER_Tx_ON;

	// -----------------------------------------------------
	// ------------- Self Control Register PP_SelfCTL -----------------------
	// ******************************************************

	static final int SELF_CONTROL = 0x0114;

	static final int SELF_CONTROL_RESET = 0x0040; // driver should set to
	// reset cirrus device

	static final int SELF_CONTROL_SW_SUSPEND = 0x0100; // places device in
	// s/w suspend mode

	static final int SELF_CONTROL_HW_SLEEP_E = 0x0200; // HW Sleep Enabled

	static final int SELF_CONTROL_HW_STANDBY_E = 0x0400; // HW Stand-by On

	static final int SELF_CONTROL_HC0_E = 0x1000;

	static final int SELF_CONTROL_HC1_E = 0x2000;

	static final int SELF_CONTROL_HCB0 = 0x2000;

	static final int SELF_CONTROL_HCB1 = 0x2000;

	// -----------------------------------------------------
	// -------------------Bus Control Register PP_BusCTL
	// ---------------------------
	// *****************************************************

	static final int BUS_CONTROL = 0x0116;

	static final int BUS_CONTROL_RESET_Rx_DMA = 0x0040; // if set, a pulse resets
	// the RxDMA logic

	static final int BUS_CONTROL_DMA_EXTEND = 0x0100;

	static final int BUS_CONTROL_USE_SA = 0x0200; // use SA for memory accesses

	// enable memory mapped accesses
	static final int BUS_CONTROL_MEMORY_E = 0x0400;

	static final int BUS_CONTROL_DMA_BURST = 0x0800;

	static final int BUS_CONTROL_IOCHRDYE = 0x1000;

	static final int BUS_CONTROL_Rx_DMA_SIZE = 0x2000;

	static final int BUS_CONTROL_ENABLE_RQ = 0x8000;

	// -----------------------------------------------------
	// ------------------ Test Control Register PP_TestCTL
	// -------------------------
	// ******************************************************

	static final int TEST_CONTROL = 0x0118;

	static final int TEST_CTL_DISABLE_LT = 0x0080;

	static final int TEST_CTL_ENDEC_LOOP = 0x0200;

	static final int TEST_CTL_AUI_LOOP = 0x0400;

	static final int TEST_CTL_DISABLE_BACKOFF = 0x0800;

	static final int TEST_CTL_FDX = 0x4000;

	// -----------------------------------------------------
	// ----------------PP_ISQ Interrupt Status Queue Register
	// ---------------------
	// ******************************************************

	static final int INT_STAT_QUEUE = 0x0120;

	/**
	 * Keeps the event bits and drops the six register-ID bits.
	 */
	static final int ISQ_REG_CONTENT = 0xFFC0;

	// PP_RxEvent Receiver Event Register
	// ------------------------
	static final int Rx_EVENT = 0x0124; // copy of ISQ reg

	static final int Rx_EVENT_IAHASH = 0x0040; // matched hashed addr. table

	// dribble bits
	static final int Rx_EVENT_DRIBBLE_BITS = 0x0080; // frame contained a number
	// odd of nibbles

	// frame was successfully received
	static final int Rx_EVENT_OK = 0x0100; // frame contained and integer
	// number of octets

	static final int Rx_EVENT_HASHED = 0x0200; // hashed individual address

	static final int Rx_EVENT_INDIV_ADDR = 0x0400; // addr. matched ind addr

	static final int Rx_EVENT_BROADCAST = 0x0800; // FF FF FF FF FF FF receive

	static final int Rx_EVENT_CRC_ERROR = 0x1000; // This was a CRC error

	static final int Rx_EVENT_RUNT = 0x2000; // packet was a runt

	static final int Rx_EVENT_EXTRA_DATA = 0x4000; // extra data

	/**
	 * Equals 0x7000.
	 */
	static final int Rx_EVENT_ERRORS = (Rx_EVENT_CRC_ERROR | Rx_EVENT_RUNT | Rx_EVENT_EXTRA_DATA);

	static final int Rx_EVENT_MULTI = 0x0300;

	static final int Rx_EVENT_HASH_TBL_INDEX = 0xFC00; // hash table index

	// PP_TxEvent Transmitter Event Register
	// --------------------------
	static final int Tx_EVENT = 0x0128; // copy of ISQ reg

	// Link was lost at beginning of frame
	static final int Tx_EVENT_LOST_CRS = 0x0040;

	// Collision Detect not received 6.4us after
	// transmission
	static final int Tx_EVENT_SQERROR = 0x0080;

	// frame was ok
	static final int Tx_EVENT_OK = 0x0100;

	// out of window collision
	static final int Tx_EVENT_OUT_OF_WIN = 0x0200;

	static final int Tx_EVENT_JABBER = 0x0400;

	static final int Tx_EVENT_NUM_COLL = 0x7800;

	static final int Tx_EVENT_16_COLL = 0x8000;

	/**
	 * Equals 0x86C0. Tx_EVENT_OK and the Tx_EVENT_NUM_COLL field are not included.
	 */
	static final int Tx_EVENT_ERRORS = (Tx_EVENT_LOST_CRS | Tx_EVENT_SQERROR
			| Tx_EVENT_OUT_OF_WIN | Tx_EVENT_JABBER | Tx_EVENT_16_COLL);

	// -----------------------------------------------------
	// --------------------------PP_BufEvent Buffer Event Register
	// ------------------
	// ******************************************************

	static final int BUF_EVENT = 0x012C;

	static final int BUF_EVENT_SWINT = 0x0040; // set if a SWInterrupt failed
	// - written by SWInterrupt
	// command

	static final int BUF_EVENT_RxDMA = 0x0080; // received DMA frame

	static final int BUF_EVENT_RDY4TX = 0x0100; // ready for transmit

	static final int BUF_EVENT_TxURUN = 0x0200; // Tx underrun occured

	static final int BUF_EVENT_RxMISS = 0x0400; // RxMiss counter overflow

	static final int BUF_EVENT_Rx128 = 0x0800; // 128 bytes or more received

	static final int BUF_EVENT_RxDEST = 0x8000; // RxDest matches

	static final int BUF_EVENT_ERRORS = (BUF_EVENT_Rx128 | BUF_EVENT_RxMISS | BUF_EVENT_TxURUN);

	// ------------------PP_RxMissCtr Receive Miss Count Register
	// --------------------------
	static final int Rx_MISS_CTR = 0x0130;

	static final int Rx_MISS_CTR_COUNT = 0xFFC0;

	// ---------------PP_TxColCtr Transmit Collision Count Register
	// ------------------------
	static final int Tx_COL_CTR = 0x0132;

	static final int Tx_COL_CTR_COUNT = 0xFFC0;

	// ---------------------PP_LineSt Line State Register
	// ------------------------------------
	static final int LINE_STAT = 0x0134;

	static final int LINE_STAT_LINK_OK = 0x0080; // Link Okay

	static final int LINE_STAT_AUI = 0x0100; // Link Mode (AUI or 10BaseT port)

	static final int LINE_STAT_10BT = 0x0200;

	static final int LINE_STAT_POLARITY_OK = 0x1000;

	static final int LINE_STAT_CRS = 0x4000;

	// -----------------------------------------------------
	// ---------------------- PP_SelfSt Self-Status Register
	// -------------------------------
	static final int SELF_STAT = 0x0136;

	static final int SELF_STAT_3_3V_ACTIVE = 0x0040; // 3.3 V supply is present

	static final int SELF_STAT_INITD = 0x0080; // not busy or initialized

	static final int SELF_STAT_SIBUSY = 0x0100; // busy - initialization block
	// loading

	static final int SELF_STAT_EEPROM_PRESENT = 0x0200; // Configuration EEPROM
	// present

	static final int SELF_STAT_EEPROM_OK = 0x0400; // EEPROM image okay

	static final int SELF_STAT_EL_PRESENT = 0x0800;

	static final int SELF_STAT_EESIZE = 0x1000;

	// -----------------------------------------------------
	// ---------------------------PP_BusSt Bus Status Register
	// --------------------------
	// ******************************************************

	static final int BUS_STAT = 0x0138;

	// Should be zero otherwise we took too long to
	// move data - we lost ownership of the bus
	static final int BUS_STAT_TxBID_ERR = 0x0080;

	static final int BUS_STAT_RDY_4_Tx_NOW = 0x0100; // cirrus ready for data

	static final int PLATFORM_JEM2 = 0;

	static final int PLATFORM_AJ100_GENERIC = 1;

	/**
	 * Keeps loadProperties from running staticInitializer a second time.
	 */
	static boolean cCirrusLanInitialized = false;

	/**
	 * Stays 0 unless init selects MEMORY_MODE, in which case it holds ETHERNET_MEM_START_ADDR.
	 */
	static int packetPageBase = 0;

	static int ioBase;

	static int modeOfOperation;

	static int productIDCode;

	static int ioBaseAddress;

	static int interruptNum;

	static int dmaChannelNum;

	static int dmaStartOfFrame;

	static int dmaFrameCount;

	static int rxDmaByteCount;

	static int memoryBaseAddress;

	static int bootPromBaseAddress;

	static int bootPromAddressMask;

	static int eepromCommand;

	static int eepromData;

	static int rxFrameByteCounter;

	static int rxConfigReg;

	static int rxControlReg;

	static int txConfigReg;

	static int txCommandStatusReg;

	static int bufConfigReg;

	static int lineControlReg;

	static int selfControlReg;

	static int busControlReg;

	static int testControlReg;

	static int isqReg;

	static int rxEventReg;

	static int txEventReg;

	static int bufEventReg;

	static int rxMissCtrReg;

	static int txCollisionCtrReg;

	static int lineStatusReg;

	static int selfStatusReg;

	static int busStatusReg;

	static int txCommandReqReg;

	static int txLengthReg;

	static int txFrameReg;

	static int rxStatusReg;

	static int rxLengthReg;

	static int rxFrameReg;

	static int hwAddrReg;

	static int lafAddrReg;

	/**
	 * Held across each pointer-then-data sequence in set and get, so the PacketPage pointer is not
	 * moved between the two steps.
	 */
	static Object byteAccessLock;

	/**
	 * Decides whether loadProperties checks the EEPROM base addresses.
	 */
	static int cPlatform = PLATFORM_JEM2;

	public static int ioStartAddr;

	public static int memStartAddr;

	static {
		// Both start at zero; the EEPROM checks that staticInitializer runs store into them.
		ioStartAddr = 0;
		memStartAddr = 0;
		staticInitializer();
	}

	private static void staticInitializer() {
		// Set first so that loadProperties, called at the end, does not run this method again.
		cCirrusLanInitialized = true;
		byteAccessLock = new Object();

		packetPageBase = 0;

		String platform = System.getProperty("ethernet0.platform");
		// Only "aj100" selects PLATFORM_AJ100_GENERIC. A missing, empty, whitespace-only or
		// unknown value gives PLATFORM_JEM2, since trimming happens after the length check.
		if (platform != null && platform.length() > 0) {
			platform = platform.trim();
			if (platform.equals("jem") || platform.equals("jem2"))
				cPlatform = PLATFORM_JEM2;
			else if (platform.equals("aj100"))
				cPlatform = PLATFORM_AJ100_GENERIC;
			else
				cPlatform = PLATFORM_JEM2;
		} else {
			cPlatform = PLATFORM_JEM2;
		}

		String ioBaseProperty = System.getProperty("ethernet0.iobase");
		// Only a value starting with 0x or 0X is parsed, and anything else silently uses
		// DEFAULT_IO_BASE. Bad hex digits fall back to the default with a message.
		if (ioBaseProperty != null && (ioBaseProperty.startsWith("0x") || ioBaseProperty.startsWith("0X"))) {
			try {
				long io = Long.parseLong(ioBaseProperty.substring(2), 16);
				// The int literal 0xFFFFFFFF widens to all ones in this long expression, so it is
				// the int cast that keeps the low 32 bits: 0x101310000 becomes 0x01310000.
				ETHERNET_IO_START_ADDR = (int) (io & 0xFFFFFFFF);
			} catch (NumberFormatException e) {
				System.out.println("Invalid ethernet0.iobase -- using default");
				ETHERNET_IO_START_ADDR = DEFAULT_IO_BASE;
			}
		} else {
			ETHERNET_IO_START_ADDR = DEFAULT_IO_BASE;
		}

		String memBase = System.getProperty("ethernet0.membase");
		if (memBase != null && (memBase.startsWith("0x") || memBase.startsWith("0X"))) {
			try {
				long mem = Long.parseLong(memBase.substring(2), 16);
				ETHERNET_MEM_START_ADDR = (int) (mem & 0xFFFFFFFF);
			} catch (NumberFormatException e) {
				System.out.println("Invalid ethernet0.membase -- using default");
				ETHERNET_MEM_START_ADDR = DEFAULT_MEM_BASE;
			}
		} else {
			ETHERNET_MEM_START_ADDR = DEFAULT_MEM_BASE;
		}

		// Must run before the BusCTL writes and loadProperties, because it sets ioBase and every
		// register address that the EEPROM reads depend on.
		init(MEMORY_MODE);

		if (cPlatform == PLATFORM_AJ100_GENERIC) {
			// Only on the AJ100 platform, the pointer location is read once before the writes and
			// the value is discarded.
			rawJEM.getInt(ioBase + 0x614);
		}
		// write BusCTL through the I/O PacketPage pointer and data port
		rawJEM.set(ioBase + 0x614, BUS_CONTROL);
		// 0x614 and 0x618 are the I/O pointer port 0x030a and data port 0x030c scaled by two.
		// 0x8400 is BUS_CONTROL_ENABLE_RQ | BUS_CONTROL_MEMORY_E, and the second write adds
		// BUS_CONTROL_USE_SA to give 0x8600. These writes go through I/O space before
		// loadProperties reads registers at memory-mapped addresses.
		rawJEM.set(ioBase + 0x618, 0x8400);
		rawJEM.set(ioBase + 0x614, BUS_CONTROL);
		rawJEM.set(ioBase + 0x618, 0x8600);

		loadProperties(0);
	}

	/**
	 * Constructor
	 */
	CirrusLan() {
	}

	/**
	 * Selects the access mode and computes the register addresses.
	 * 
	 * @param modeofOp
	 *            Either IO_MODE or MEMORY_MODE
	 */
	public static void init(int modeofOp) {
		// Every call recomputes all addresses from the current base. In I/O mode packetPageBase is
		// not reset, so after the memory-mode init done at class load it still holds the memory
		// base.
		ioBase = ETHERNET_IO_START_ADDR;
		modeOfOperation = modeofOp;
		if (modeofOp == MEMORY_MODE) {
			packetPageBase = ETHERNET_MEM_START_ADDR;
		}

		// PacketPage offsets are scaled by two in the address map

		// -------static bus interface -----------------
		productIDCode = packetPageBase + 2 * PRODUCT_ID_CODE;
		ioBaseAddress = packetPageBase + 2 * IO_BASE_ADDRESS;
		interruptNum = packetPageBase + 2 * INTERRUPT_NUM;
		dmaChannelNum = packetPageBase + 2 * DMA_CHANNEL_NUM;
		dmaStartOfFrame = packetPageBase + 2 * DMA_START_FRAME;
		dmaFrameCount = packetPageBase + 2 * DMA_FRAME_COUNT;
		rxDmaByteCount = packetPageBase + 2 * Rx_DMA_BYTE_COUNT;
		memoryBaseAddress = packetPageBase + 2 * MEM_BASE_ADDR_REG;
		bootPromBaseAddress = packetPageBase + 2 * BT_PROM_BASE_ADDR;
		bootPromAddressMask = packetPageBase + 2 * BT_PROM_ADDR_MASK;
		eepromCommand = packetPageBase + 2 * EEPROM_CMD;
		eepromData = packetPageBase + 2 * EEPROM_DATA;
		rxFrameByteCounter = packetPageBase + 2 * RX_FRAME_BYTE_COUNT;

		isqReg = packetPageBase + 2 * INT_STAT_QUEUE;
		rxConfigReg = packetPageBase + 2 * Rx_CONFIG;
		rxControlReg = packetPageBase + 2 * Rx_CONTROL;
		txConfigReg = packetPageBase + 2 * Tx_CONFIG;
		txCommandStatusReg = packetPageBase + 2 * Tx_COMMAND_STATUS;
		bufConfigReg = packetPageBase + 2 * BUF_CONFIG;
		lineControlReg = packetPageBase + 2 * LINE_CONTROL;
		selfControlReg = packetPageBase + 2 * SELF_CONTROL;
		busControlReg = packetPageBase + 2 * BUS_CONTROL;
		testControlReg = packetPageBase + 2 * TEST_CONTROL;
		txCommandReqReg = packetPageBase + 2 * Tx_COMMAND_REQ;
		txLengthReg = packetPageBase + 2 * Tx_LENGTH;

		txEventReg = packetPageBase + 2 * Tx_EVENT;
		txFrameReg = packetPageBase + 2 * Tx_FRAME_LOCN;
		rxEventReg = packetPageBase + 2 * Rx_EVENT;
		rxFrameReg = packetPageBase + 2 * Rx_FRAME_LOCN;

		bufEventReg = packetPageBase + 2 * BUF_EVENT;
		rxMissCtrReg = packetPageBase + 2 * Rx_MISS_CTR;
		txCollisionCtrReg = packetPageBase + 2 * Tx_COL_CTR;
		lineStatusReg = packetPageBase + 2 * LINE_STAT;
		selfStatusReg = packetPageBase + 2 * SELF_STAT;
		busStatusReg = packetPageBase + 2 * BUS_STAT;
		rxStatusReg = packetPageBase + 2 * Rx_STATUS;
		rxLengthReg = packetPageBase + 2 * Rx_LENGTH;
		lafAddrReg = packetPageBase + 2 * LOGICAL_ADDR_FILTER;
		hwAddrReg = packetPageBase + 2 * INDIVIDUAL_ADDR;

		rawJEM.setCeiling(byteAccessLock, 31);
	}

	/**
	 * Check to see if the current controller is of a valid revision level for
	 * this driver.
	 * 
	 */
	static boolean isValidRevision() {
		rawJEM.breakPoint(0xABCDEF);

		// Checks the product ID word 0x630e, then the revision word at PacketPage 0x0002
		// (productIDCode + 4). The three accepted values are the low halves of CHIP_REVISION_B, C
		// and D, and each comparison reads the hardware again.
		if ((char) 0x630e == getChar(productIDCode)) {
			// the PRODUCT ID is the correct
			if ((char) 0x0700 == getChar(productIDCode + 4)
					|| (char) 0x0800 == getChar(productIDCode + 4)
					|| (char) 0x0900 == getChar(productIDCode + 4)) {
				// ethernet controller chip revisions: B,C,D
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints the revision level to standard output. This method is used for
	 * reference only.
	 * 
	 * @param mode
	 *            Not used
	 */
	public static void printRevisionNumber(int mode) {
		// Same checks as isValidRevision, but it only prints. The mode parameter is ignored.
		if ((char) 0x630e == getChar(productIDCode)) {
			// the PRODUCT ID is the correct
			if ((char) 0x0700 == getChar(productIDCode + 4)) {
				System.out.println("Cirrus CS8900A ethernet controller "
						+ "Revision B detected");
			} else if ((char) 0x0800 == getChar(productIDCode + 4)) {
				System.out.println("Cirrus CS8900A ethernet controller "
						+ "Revision C detected");
			} else if ((char) 0x0900 == getChar(productIDCode + 4)) {
				System.out.println("Cirrus CS8900A ethernet controller "
						+ "Revision D detected");
			} else {
				System.out.println("Warning: unknown Cirrus ethernet "
						+ "controller revision detected");
			}

		} else {
			System.out.println("Warning: unknown Cirrus ethernet controller "
					+ "revision detected");
		}
	}

	/**
	 * Method used for storing values in registers. It supports IO mode and
	 * Memory mapped mode
	 * 
	 * @param address
	 *            Address the register in the underlying I/O Hardware
	 * @param value
	 *            Value of the register is passed into the second parameter
	 */
	static void set(int address, char value) {
		synchronized (byteAccessLock) {
			if (modeOfOperation == MEMORY_MODE) {
				rawJEM.set(address, value);
			} else {
				// The pointer takes the address truncated to 16 bits, then the value goes out
				// through data port 0. Both writes happen under the same lock, so another locked
				// access cannot move the pointer in between.
				rawJEM.set((IO_PACKET_PAGE_PTR), (char) (address));
				rawJEM.set((IO_PACKET_PAGE_DATA_PORT0), value);
			}
		}
	}

	static void set(int address, int value) {
		synchronized (byteAccessLock) {
			if (modeOfOperation == MEMORY_MODE) {
				// The low half at address and the high half at the next word, four bytes on.
				rawJEM.set(address, (char) (value & 0xFFFF));
				rawJEM.set(address + 4, (char) ((value >>> 16) & 0xFFFF));
			} else {
				rawJEM.set((IO_PACKET_PAGE_PTR), (char) (address));
				rawJEM.set((IO_PACKET_PAGE_DATA_PORT0), value);
			}
		}
	}

	static void set(int address, long value) {
		synchronized (byteAccessLock) {
			if (modeOfOperation == MEMORY_MODE) {
				// Memory mode writes bits 32-47 first at address, then bits 16-31 at +4 and bits
				// 0-15 at +8. Bits 48-63 are dropped.
				rawJEM.set(address, (char) ((value >>> 32) & 0xFFFF));
				rawJEM.set(address + 4, (char) ((value >>> 16) & 0xFFFF));
				rawJEM.set(address + 8, (char) ((value) & 0xFFFF));
			} else {
				// I/O mode sets bit 15 in the pointer and sends all three words to the same data
				// port, lowest word first, relying on the chip to advance the PacketPage address
				// after each access.
				rawJEM.set((IO_PACKET_PAGE_PTR), (char) (address | 0x8000));
				rawJEM.set((IO_PACKET_PAGE_DATA_PORT0), (char) (value & 0xFFFF));
				rawJEM.set((IO_PACKET_PAGE_DATA_PORT0), (char) ((value >>> 16) & 0xFFFF));
				rawJEM.set((IO_PACKET_PAGE_DATA_PORT0), (char) ((value >>> 32) & 0xFFFF));
			}
		}
	}

	/**
	 * Same access as getChar but without byteAccessLock. In I/O mode the pointer write and the
	 * data read are two steps, so the caller must keep other accesses from running between them.
	 */
	static char getInExec(int address) {
		if (modeOfOperation == MEMORY_MODE) {
			return rawJEM.getChar(address);
		} else {
			rawJEM.set((IO_PACKET_PAGE_PTR), (char) (address));
			return rawJEM.getChar(IO_PACKET_PAGE_DATA_PORT0);
		}
	}

	/**
	 * Unlocked counterpart of set(int, char), with the same two-step rule in I/O mode.
	 */
	static void setInExec(int address, char value) {
		if (modeOfOperation == MEMORY_MODE) {
			rawJEM.set(address, value);
		} else {
			rawJEM.set((IO_PACKET_PAGE_PTR), (char) (address));
			rawJEM.set((IO_PACKET_PAGE_DATA_PORT0), value);
		}
	}

	/**
	 * Method used for retrieving the values in registers supports both IO mode
	 * and memory mapped mode
	 * 
	 * @param address
	 *            The parameter address of the method is used for addressing the
	 *            the register in hardware for reads. The value read from
	 *            hardware is returned.
	 * @return The value is returned as a int from this method
	 */
	static int getInt(int address) {
		synchronized (byteAccessLock) {
			if (modeOfOperation == MEMORY_MODE) {
				// The word at address is the low half and the next word, four bytes on, the high
				// half. Chars zero-extend, so no masking is needed.
				return (rawJEM.getChar(address) | rawJEM
						.getChar(address + 4) << 16);
			} else {
				// Bit 15 is set in the pointer and two words come from the same data port. The
				// first word read is the low half, as in memory mode.
				rawJEM.set((IO_PACKET_PAGE_PTR),
						(char) (address | 0x8000));

				return (rawJEM
						.getChar(IO_PACKET_PAGE_DATA_PORT0) | rawJEM
						.getChar(IO_PACKET_PAGE_DATA_PORT0) << 16);
			}
		}
	}

	static char getChar(int address) {
		synchronized (byteAccessLock) {
			if (modeOfOperation == MEMORY_MODE) {
				return rawJEM.getChar(address);
			} else {
				rawJEM.set((IO_PACKET_PAGE_PTR), (char) (address));
				return rawJEM.getChar(IO_PACKET_PAGE_DATA_PORT0);
			}
		}
	}

	static long getLong(int address) {
		synchronized (byteAccessLock) {
			if (modeOfOperation == MEMORY_MODE) {
				// The three words that set writes, four bytes apart: bits 32-47 first, then
				// bits 16-31 and bits 0-15.
				return ((long) rawJEM.getChar(address)) << 32
						| ((long) rawJEM.getChar(address + 4)) << 16
						| ((long) rawJEM.getChar(address + 8));
			} else {
				// I/O mode reads three words from the data port, lowest first, as set writes
				// them.
				rawJEM.set((IO_PACKET_PAGE_PTR),
						(char) (address | 0x8000));

				return ((long) rawJEM.getChar(IO_PACKET_PAGE_DATA_PORT0)
						| (long) rawJEM.getChar(IO_PACKET_PAGE_DATA_PORT0) << 16 | (long) rawJEM
						.getChar(IO_PACKET_PAGE_DATA_PORT0) << 32);
			}
		}
	}

	// -----------------------------------------------------
	// ------------- eepromReady / eRead
	// ----------------------------------------------
	// ******************************************************
	private static boolean eepromReady() {
		// wait while the EEPROM is busy
		while (((getChar(selfStatusReg)) & SELF_STAT_SIBUSY) != 0x0000) {
		}

		// Reached only once the busy bit clears, so the result is always true.
		return true;
	}

	/**
	 * This method is used to read from the Onboard EEPROM
	 * 
	 * @param eepromAddress
	 *            The address on the EEPROM chip that the requested data is
	 *            located
	 * @return The data requested is returned as a 2-byte char
	 */
	public static char eeRead(int eepromAddress) {
		// There is no timeout. If the busy bit SELF_STAT_SIBUSY in SelfST never clears, this loop
		// spins forever.
		while (((getChar(selfStatusReg)) & SELF_STAT_SIBUSY) != 0x0000) {
		}
		// Only the low 8 bits of eepromAddress are used. The command and data words are accessed
		// directly with rawJEM at the addresses set by init, outside byteAccessLock.
		rawJEM.set(eepromCommand, (eepromAddress & 0xff) | EEPROM_READ);
		// The data word is read only after the busy bit clears again.
		while (((getChar(selfStatusReg)) & SELF_STAT_SIBUSY) != 0x0000) {
		}
		return (rawJEM.getChar(eepromData));
	}

	// -----------------------------------------------------
	// ------------- checkEthernetIOStartAddr ------------------------------
	// ******************************************************
	private static boolean checkEthernetIOStartAddr() {
		// The EEPROM holds the address as two 16-bit words, low at 0x09 and high at 0x0a. Low
		// 0x0000 and high 0x0131 give 0x01310000, which is DEFAULT_IO_BASE. The result is also
		// left in the public ioStartAddr.
		ioStartAddr = eeRead(EEPROM_LOW_IO_START);

		ioStartAddr |= (eeRead(EEPROM_HIGH_IO_START) << 16);

		if (ioStartAddr != ETHERNET_IO_START_ADDR) {
			return false;
		}

		return true;
	}

	// -----------------------------------------------------
	// ------------- checkEthernetMemStartAddr
	// ----------------------------------
	// ******************************************************
	private static boolean checkEthernetMemStartAddr() {
		// Same layout at EEPROM words 0x0b and 0x0c. 0x0000 and 0x0130 give DEFAULT_MEM_BASE,
		// 0x01300000.
		memStartAddr = eeRead(EEPROM_LOW_MEM_START);

		memStartAddr |= (eeRead(EEPROM_HIGH_MEM_START)) << 16;

		if (memStartAddr != ETHERNET_MEM_START_ADDR) {
			return false;
		}

		return true;
	}

	/**
	 * Loads the IP address, netmask, gateway and MAC address of the device.
	 * Each value is taken from its system property if set, otherwise from the
	 * memory location named by its ".location" property, otherwise from the
	 * EEPROM (the MAC address from the controller).
	 * 
	 * @param device
	 *            The ethernet device number used in the property names
	 */
	public static void loadProperties(int device) {
		// Runs the static setup if it has not happened yet.
		if (cCirrusLanInitialized == false) {
			staticInitializer();
		}

		if (cPlatform == PLATFORM_JEM2) {
			/*
			 * Check EEPROM if Ethernet IO Start is Valid
			 */
			if (checkEthernetIOStartAddr() == false) {
				// Only on JEM2, the process ends with status 1 when an EEPROM base address differs
				// from the configured one. When this is reached from the static initializer, the
				// VM stops while the class is still loading.
				System.exit(1);
			}

			/*
			 * Check EEPROM if Ethernet MEM Start is Valid
			 */
			if (checkEthernetMemStartAddr() == false) {
				System.exit(1);
			}
		}

		// IP Address
		String ipAddress = System.getProperty("ethernet" + device + ".ipaddress");
		// Only a lowercase "0x" prefix is accepted here, unlike the base-address properties. Bad
		// hex digits throw NumberFormatException out of this method, and during class loading that
		// fails the static initializer.
		if (ipAddress != null && ipAddress.startsWith("0x")) {
			long addr = Long.parseLong(ipAddress.substring(2), 16);
			ETHERNET_IP_ADDR = (int) (addr & 0xFFFFFFFF);
		} else {
			String loc = System.getProperty("ethernet" + device + ".ipaddress.location");

			if (loc != null && loc.startsWith("0x")) {
				long addr = Long.parseLong(loc.substring(2), 16);
				// A ".location" property names a memory address that holds the 32-bit value, which
				// is read with rawJEM.getInt.
				ETHERNET_IP_ADDR = rawJEM.getInt((int) (addr & 0xFFFFFFFF));
			} else {
				// EEPROM word 0x12 is the high half and 0x11 the low half, so 0xC0A8 and 0x0001
				// give 0xC0A80001.
				ETHERNET_IP_ADDR = eeRead(EEPROM_HIGH_IP_ADDRESS) << 16;
				ETHERNET_IP_ADDR |= eeRead(EEPROM_LOW_IP_ADDRESS);
			}
		}

		// IP Mask
		String mask = System.getProperty("ethernet" + device + ".netmask");
		if (mask != null && mask.startsWith("0x")) {
			long addr = Long.parseLong(mask.substring(2), 16);
			ETHERNET_IP_MASK = (int) (addr & 0xFFFFFFFF);
		} else {

			String loc = System.getProperty("ethernet" + device + ".netmask.location");

			if (loc != null && loc.startsWith("0x")) {
				long addr = Long.parseLong(loc.substring(2), 16);
				ETHERNET_IP_MASK = rawJEM.getInt((int) (addr & 0xFFFFFFFF));
			} else {
				// Same low/high composition as the IP address, only written in the other order.
				ETHERNET_IP_MASK = eeRead(EEPROM_LOW_IP_MASK);
				ETHERNET_IP_MASK |= (eeRead(EEPROM_HIGH_IP_MASK) << 16);
			}
		}

		// Gateway
		String gateway = System.getProperty("ethernet" + device + ".gateway");
		if (gateway != null && gateway.startsWith("0x")) {
			long addr = Long.parseLong(gateway.substring(2), 16);
			ETHERNET_IP_GATEWAY = (int) (addr & 0xFFFFFFFF);
		} else {
			String loc = System.getProperty("ethernet" + device + ".gateway.location");

			if (loc != null && loc.startsWith("0x")) {
				long addr = Long.parseLong(loc.substring(2), 16);
				ETHERNET_IP_GATEWAY = rawJEM.getInt((int) (addr & 0xFFFFFFFF));
			} else {
				ETHERNET_IP_GATEWAY = eeRead(EEPROM_LOW_IP_GATEWAY);
				ETHERNET_IP_GATEWAY |= (eeRead(EEPROM_HIGH_IP_GATEWAY) << 16);
			}
		}

		// MAC addr
		String loc = System.getProperty("ethernet" + device + ".macaddress.location");
		if (loc != null && loc.startsWith("0x")) {
			long addr = Long.parseLong(loc.substring(2), 16);
			// The address is masked to 48 bits and then cast to int, so only its low 32 bits are
			// used. A MAC taken from memory is also written into the controller's
			// individual-address registers.
			ETHERNET_HWADDR = rawJEM.getLong((int) (addr & 0xFFFFFFFFFFFFL));
			setHwAddr(ETHERNET_HWADDR);

		} else {
			// Without a location property, the MAC is whatever the controller currently holds.
			ETHERNET_HWADDR = getHwAddr();
		}

		// Reads the InterruptNumber register at PacketPage 0x0022.
		ETHERNET_INTRPT_SRC = getChar(interruptNum) & 0xFFFF;
	}

	static long getHwAddr() {
		// The first PacketPage word holds the least significant 16 bits. Words 0x5566, 0x3344 and
		// 0x1122 at +0, +4 and +8 give 0x112233445566.
		return ((long) (getChar(hwAddrReg) & 0xFFFF))
				| ((long) (getChar(hwAddrReg + 4) & 0xFFFF)) << 16
				| ((long) (getChar(hwAddrReg + 8) & 0xFFFF)) << 32;
	}

	/**
	 * Writes the layout that getHwAddr reads back. Bits 48-63 of addr are dropped.
	 */
	static void setHwAddr(long addr) {
		set(hwAddrReg, (char) (addr & 0xFFFF));
		set(hwAddrReg + 4, (char) ((addr >>> 16) & 0xFFFF));
		set(hwAddrReg + 8, (char) ((addr >>> 32) & 0xFFFF));
	}

	/** The following methods are used for retrieving the ip data */
	public int getEthernetIPAddr() {
		return ETHERNET_IP_ADDR;
	}

	public long getEthernetHwAddr() {
		return ETHERNET_HWADDR;
	}

	public int getEthernetMask() {
		return ETHERNET_IP_MASK;
	}

	public int getEthernetGateway() {
		return ETHERNET_IP_GATEWAY;
	}

	public int getEthernetInterruptSrc() {
		return ETHERNET_INTRPT_SRC;
	}

	/**
	 * Swaps the 16-bit halves: 0x12345678 becomes 0x56781234.
	 */
	public static int reverseInt(int in) {
		return ((in >>> 16) & 0xFFFF) | (((in << 16) & 0xFFFFFFFF) & 0xFFFF0000);
	}

	/**
	 * Reverses the order of the three low 16-bit words and clears bits 48-63: 0x112233445566
	 * becomes 0x556633441122.
	 */
	public static long reverseLong(long in) {
		return ((in >>> 32) & 0xFFFF) | (in & 0xFFFF0000L) | (((in << 32) & 0xFFFFFFFFFFFFFFFFL) & 0xFFFF00000000L);
	}
}
