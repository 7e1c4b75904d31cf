package com.talvetec.drivers.ethernet.LAN91c96_16bit;

import com.talvetec.drivers.ethernet.EthernetDriver;
import com.talvetec.jem.rawJEM;

public class SMSCLan extends EthernetDriver {
  // chip id expected in the upper nibble of the revision register
    final static int  CHIP_ID                 = 0x4;
  // default io offset from the peripheral base address
    final static int  DEFAULT_IO_ADDR         = 0x0600 ;
    final static int  DEFAULT_INTERRUPT_NUM   = 1;
    public final static int DEFAULT_IO_BASE = 0x00800000;//JEM2 & JEM
    
    public final static int DEFAULT_MEM_BASE = 0x00800000;//JEM
    
    // LAN91C96 Primary Registers for Ethernet Interface
    final static int  BANK_SELECT  = 0xE;
    // RO- Bank Select Register (all three LSB are read only)
    // ORed with register location
    // bank 0 registers
    final static byte BANK0 = 0x00;
    // bank 1 registers
    final static byte BANK1 = 0x01;
    // bank 2 registers
    final static byte BANK2 = 0x02;
    // bank 3 registers
    final static byte BANK3 = 0x03;
    // bank 4 registers
    final static byte BANK4 = 0x04;
    
    final static int  IO_MODE = 0x1;
    /**
     * As an int this is -1.
     */
    final static int  IP_MASK_ALL = 0xFFFFFFFF;
    final static int  IP_ANY_ADDR = 0x0;
    // Global Variables
    // Default io and memory start addresses.
    public static int ETHERNET_IO_START_ADDR = (DEFAULT_IO_BASE + DEFAULT_IO_ADDR);
    /**
     * staticInitializer overwrites both start addresses. Without properties each becomes the bare
     * base 0x00800000, and init adds DEFAULT_IO_ADDR to the io address itself.
     */
    public static int ETHERNET_MEM_START_ADDR  =  (DEFAULT_MEM_BASE + DEFAULT_IO_ADDR);
    private static int ETHERNET_IP_ADDR;
    private static int ETHERNET_IP_MASK;
    private static int ETHERNET_IP_GATEWAY;
    private static long ETHERNET_HWADDR;
    private static int ETHERNET_INTRPT_SRC;       
    
    // Locations for EEPROM
    final static int  EEPROM_LOW_IO_START     = 9;
    final static int  EEPROM_HIGH_IO_START    = 10;
    final static int  EEPROM_LOW_MEM_START    = 11;
    final static int  EEPROM_HIGH_MEM_START   = 12;
    final static int  EEPROM_LOW_IP_ADDRESS   = 17;
    final static int  EEPROM_HIGH_IP_ADDRESS  = 18;
    final static int  EEPROM_LOW_IP_MASK      = 19;
    final static int  EEPROM_HIGH_IP_MASK     = 20;
    final static int  EEPROM_LOW_IP_GATEWAY   = 21;
    final static int  EEPROM_HIGH_IP_GATEWAY  = 22;
    
    
    // registers for BANK0
    final static int  TCR                     = 0x0; // RW - Transmit Control Register
    // bit masks for TCR
    final static int  TCR_ENABLE = 0x0001;       // W- Enables EPH TX
    final static int  TCR_LOOP = 0x0002;         // W- EPH Loopback Mode 
    final static int  TCR_FORCOL = 0x0004;       // W- Forces collison
    final static int  TCR_PAD_ENABLE = 0x0080;   // W- Enables padding
    final static int  TCR_NOCRC = 0x0100;        // W- Disables crc
    final static int  TCR_MON_CSN = 0x0400;      // W- Monitors Carrier
    final static int  TCR_FDUPLX = 0x0800;       // W- Enables Full Duplex
    final static int  TCR_STP_SQET = 0x1000;     // W- Stops tx TCR_ENABLE if SQET error
    final static int  TCR_EPH_LOOP = 0x2000;     // W- 10base-T loopback test w/ TCR_LOOP
    // W- 0 = 10base-T; 1 = aui/tp_sel
    final static int  TCR_ETEN_TYPE = 0x4000;
    final static int  TCR_FDSE = 0x8000;         // W- Full duplex enable (unused -read only)
    // TCR Default Values
    final static int  TCR_CLEAR = 0x0000;
    /**
     * 0x0001 | 0x0080 = 0x0081.
     */
    final static int  TCR_NORMAL = (TCR_ENABLE | TCR_PAD_ENABLE);
    
    
    final static int  EPH_STATUS              = 0x2; // EPH Status Register
    // bit masks for EPH_STATUS
    final static int  ES_TX_SUC = 0x0001;        // RO- Tx Succ.
    final static int  ES_SNGLCOL = 0x0002;       // RO- Single Collision 
    final static int  ES_MULCOL = 0x0004;        // RO- Multiple Collision
    final static int  ES_LTX_MULT = 0x0008;      // RO- Tx Mult. Collision 
    final static int  ES_16COL = 0x0010;         // RO- 16 Collisions 
    final static int  ES_SQET = 0x0020;          // RO- Signal Quality Error Test
    final static int  ES_LTX_BRD = 0x0040;       // RO- Tx Broadcast Frame
    final static int  ES_TX_DEFR = 0x0080;       // RO- Transmit Deferred
    final static int  ES_WAKEUP = 0x0100;        // RO- Woke up due to receipt of 
    // special packet
    final static int  ES_LATCOL = 0x0200;        // RO- Late Collision Detected
    final static int  ES_LOST_CARR = 0x0400;     // RO- Lost Carrier Sense
    final static int  ES_EXC_DEF = 0x0800;       // RO- Excessive Deferral
    final static int  ES_CTR_ROL = 0x1000;       // RO- Counter Roll
    final static int  ES_LINK_OK = 0x4000;       // RO- Driven inverted value of nLNK pin
    final static int  ES_TXUNRN = 0x8000;        // RO- Tx Underrun
    
    
    final static int  RCR                     = 0x4; // RW - Receive Control Register
    // bit masks for RCR
    final static int  RCR_ABORT = 0x0001;        // W- Abort frame
    final static int  RCR_PROMISC = 0x0002;      // W- Promiscuous 
    final static int  RCR_ALMUL = 0x0004;        // W- Receive all multicasts
    final static int  RCR_ENABLE = 0x0100;       // W- Enable Rx
    final static int  RCR_STRIP_CRC = 0x0200;    // W- Strip CRC
    final static int  RCR_FILT_CAR = 0x4000;     // W- Filter Carrier
    final static int  RCR_SOFTRESET = 0x8000;    // W- Soft Reset
    // RCR defaults
    final static int  RCR_NORMAL = (RCR_ENABLE | RCR_STRIP_CRC | RCR_ALMUL);
    final static int  RCR_CLEAR = 0x0000;
    
    
    final static int  COUNTER                 = 0x6; //   RO- Counter Register
    // bit masks for COUNTER
    final static int  ECR_SNGL_COL = 0x000F;     // RO- Single Col. Count
    final static int  ECR_MUL_COL = 0x00F0;      // RO- Multiple Col. Count
    final static int  ECR_DEF_TX = 0x0F00;       // RO- Deferred Tx count
    final static int  ECR_EXC_DEF_TX = 0xF000;   // RO- Exc. Tx Count
    
    
    final static int  MIR                     = 0x8; // RO- Memory Info Register
    
    // bit masks for MIR
    final static int  MIR_MEM_SIZE = 0x00FF;     // RO- mem size in bytes
    final static int  MIR_FREE_MEM = 0xFF00;     // RO- mem avaiable(free) in bytes
    
    
    final static int  MCR                     = 0xA; // Memory configuration register
    // bit masks for MCR
    final static int  MCR_TX_MEM = 0x00FF;       // RW- Tx Mem Reserved
    final static int  MCR_M_VALUE = 0x0E00;      // RO- Mult of nodes
    
    
    // registers for BANK1
    final static int  CONFIG                  = 0x0; // Configuration Register (RW)
    // Bit Masks for above register
    final static int  CFG_INT_SEL = 0x0006;      // RW- select interrupt
    final static int  CFG_DIS_LINK = 0x0040;     // RW- Disable Link Output
    final static int  CFG_16BIT = 0x0080;        // WO- Pin Value
    final static int  CFG_AUI_SELECT = 0x0100;   // RW- interface selections
    final static int  CFG_SET_SQLCH = 0x0200;    // RW- set squelch
    final static int  CFG_FULL_STEP = 0x0400;    // RW- full step aui filter
    final static int  CFG_NO_WAIT = 0x1000;      // RW- No wait state
    
    final static int  BASE                    = 0x2; // Base Address Register
    // bit masks for BASE
    final static int  BAR_RA18_14 = 0x003E;      // R base addr in mem map
    final static int  BAR_ROM_SIZE = 0x00C0;     // R rsvd for future use; not implemented
    final static int  BAR_A15_13 = 0xE000;       // RW- address line bits used by decoder
    final static int  BAR_A9_5 = 0x1F00;         // RW- address line bits presented by decoder
    
    final static int  ADDR0                   = 0x4; // Address Register [0]
    final static int  ADDR1                   = 0x5; // Address Register [1]
    final static int  ADDR2                   = 0x6; // Address Register [2]
    final static int  ADDR3                   = 0x7; // Address Register [3]
    final static int  ADDR4                   = 0x8; // Address Register [4]
    final static int  ADDR5                   = 0x9; // Address Register [5]
    
    
    final static int  GENERAL                 = 0xA; // General Purpose Register (RW)
    
    final static int  CONTROL                 = 0xC; // control register(RW- and RO)
    // BIT MASKS for control register
    final static int  CTL_STORE = 0x0001;        // RW- value to be stored into the Ethernet EEROM.
    final static int  CTL_RELOAD = 0x0002;       // RW- value to be reloaded from Ethernet EEROM.
    // (not cleared until reload completes
    final static int  CTL_EPROM_SELECT = 0x0003; // RW- Selects external serial eerom
    // to be read from or written 2
    final static int  CTL_TE_ENABLE = 0x0020;    // RW- Enables TENC_LE pin
    final static int  CTL_CR_ENABLE = 0x0040;    // RW- Enables CRS_CDT pin
    final static int  CTL_LE_ENABLE = 0x0080;    // RW- Enables LED pins
    final static int  CTL_AUTO_RELEASE = 0x0800; // RW- Enables automatic release of failed tx pckts 
    final static int  CTL_WAKEUP_EN = 0x1000;    // RW- enables special "wakeup" packet
    final static int  CTL_P0WERDOWN = 0x2000;    // RW- Puts Eth controller into power down state
    final static int  CTL_RX_BAD = 0x4000;       // RW- Includes bad packets into rx fifo
    
    
    // registers for BANK2
    final static int  MMU                     = 0x0; // WO- MMU Command Register
    // bit masks for MMU
    final static int  MMU_BUSY = 0x0001;
    final static int  MMU_MEM_REQ = 0x0007;
    final static int  MMU_COMMAND = 0x00F0;
    // MMU commands
    final static int  MMU_NOP = 0x0000;
    final static int  MMU_ALLOC = 0x0020;
    final static int  MMU_RESET = 0x0040;
    final static int  MMU_RX_REMOVE = 0x0060;
    final static int  MMU_TX_REMOVE = 0x0038;
    final static int  MMU_RX_RELEASE = 0x0080;
    final static int  MMU_FREEPKT = 0x00A0;
    final static int  MMU_ENQUEUE = 0x00C0;
    final static int  MMU_RESET_TX = 0x00E0;
    
    final static int  AUTO_TX_START = 0x1;
    
    final static int  PNR                     = 0x2; // Packet Number Register
    final static int  PNR_TX_PKT_NUM = 0x001F;
    
    final static int  ARR                     = 0x3; // Allocation Result Register
    final static int  ARR_PKT_NUM = 0x001F;
    final static int  ARR_FAILED = 0x0080;
    
    final static int  FIFO_PORTS              = 0x4; // FIFO Ports Register
    final static int  FIFO_TX_PKT_NUM = 0x001F;
    final static int  FIFO_TX_EMPTY = 0x0080;
    final static int  FIFO_RX_PKT_NUM = 0x1F00;
    final static int  FIFO_RX_EMPTY = 0x8000;
    
    final static int  POINTER                 = 0x6; // Pointer Register
    final static int  PTR_ADDRESS = 0x07FF;
    final static int  PTR_AUTO_TX = 0x0800;
    final static int  PTR_ETEN = 0x1000;
    final static int  PTR_READ = 0x2000;
    final static int  PTR_AUTO_INCR = 0x4000;
    final static int  PTR_RX = 0x8000;
    /**
     * Equal in value to PTR_AUTO_INCR alone.
     */
    final static int  PTR_READY_TO_TX = 0x4000;
    /**
     * PTR_RX | PTR_AUTO_INCR | PTR_READ = 0x8000 | 0x4000 | 0x2000.
     */
    final static int  PTR_READY_TO_RX = 0xE000;
    
    final static int  DATA_HIGH               = 0x8; // Data Register
    final static int  DATA_LOW                = 0xA;
    
    final static int  ISR                     = 0xC; // Interrupt Status Register
    // bit masks for ISR
    final static int  ISR_RX_INT = 0x0001;
    final static int  ISR_TX_INT = 0x0002;
    final static int  ISR_TX_EMPTY_INT = 0x0004;
    final static int  ISR_ALLOC_INT = 0x0008;
    final static int  ISR_RX_OVRN_INT = 0x0010;
    final static int  ISR_EPH_INT = 0x0020;
    final static int  ISR_ERCV_INT = 0x0040;
    final static int  ISR_TX_IDLE_INT = 0x0080;
    
    /**
     * Shares offset 0xC with ISR, so the same address serves reads of status and writes of
     * acknowledgements.
     */
    final static int  ACK                     = 0xC; // Interrupt Acknowledge Register
    /**
     * Odd offset, so with a factor of 2 it is reached one byte above ISR.
     */
    final static int  INT_MASK                = 0xD; // Interrupt Mask Register
    /**
     * 0x11 = ISR_RX_INT | ISR_RX_OVRN_INT.
     */
    final static byte SMC_INTERRUPT_MASK = 0x11;
    
    
    // registers for BANK3
    final static int  MULTICAST0              = 0x0;
    final static int  MULTICAST1              = 0x1;
    final static int  MULTICAST2              = 0x2;
    final static int  MULTICAST3              = 0x3;
    final static int  MULTICAST4              = 0x4;
    final static int  MULTICAST5              = 0x5;
    final static int  MULTICAST6              = 0x6;
    final static int  MULTICAST7              = 0x7;
    
    final static int  MGMT                    = 0x8; // RW- MII Management
    // bit masks for MGMT
    final static int  MGMT_MDO = 0x0001;         // RW- MII output if enabled
    final static int  MGMT_MDI = 0x0002;         // RO- MII input; gives input's value
    
    final static int  MGMT_MCLK = 0x0004;        
    
    final static int  MGMT_MDOE = 0x0008;        
    
    final static int  MGMT_MALL = 0x000F;        // Mask off all but first 4 bits
    final static int  MGMT_IOS = 0x0700;         
    final static int  MGMT_nXNDEC = 0x0800;      // when set, decoder is disabled( not used)
    
    final static int  REVISION                = 0xA; // Revision and revision number
    // bit masks for revision
    final static int  REV_CHIP = 0x00F0;         // Upper nibble; RO- Chip ID
    final static int  REV_REVNUM = 0x000F;       // Lower nibble; RO- revision #
    
    final static int  ERCV                    = 0xC; // RW- Early Receive Coding Register
    // bit mask for ERCV
    final static int  ERCV_THRESHOLD = 0x001F;   // sets point for early receive interrupt
    final static int  ERCV_DISCRD = 0x0080;      // RO- when set, next packet to be discarded
    final static int  ERCV_COUNTER = 0xFF00;     // Reflects # copies to memory of DMA receive pckt
    
    
    
    // Receive Status Bit Fields( found in the first word of the received buffer) 
    final static int  RS_ALGNERR = 0x8000;       // RO- Alignment error
    final static int  RS_BADCRC = 0x2000;        // RO- CRC error
    final static int  RS_ODDFRAME = 0x1000;      // RO- Odd Frames
    final static int  RS_TOOLONG = 0x0800;       // RO- Frame too long
    final static int  RS_TOOSHORT = 0x0400;      // RO- Frame too short
    final static int  RS_MULTICAST = 0x0001;     // RO- multicast indication
    /**
     * Equals 0xAC00. RS_ODDFRAME and RS_MULTICAST are not counted as errors.
     */
    final static int  RS_ERRORS = (RS_ALGNERR | RS_BADCRC | RS_TOOLONG | RS_TOOSHORT);
    
    
    // EPH configuration registers
    final static int  ECOR                    = 0x0; // RW- EPH Configuration Register
    
    // bit masks for ECOR
    final static int  ECOR_ENABLE = 0x0001;      // RW- software controlled ECOR 
    final static int  ECOR_LEVEL_REQ = 0x0040;   // RO- Interrupt Request
    final static int  ECOR_SRESET = 0x0080;      // WO- Software reset
    
    
    final static int  ECSR                    = 0x2; // RO- EPH Status
    
    // bit mask for ECSR
    final static int  ECSR_INTR = 0x0002;        // RO- sets to a 1 when internal interrupt generated
    final static int  ECSR_POWERDOWN = 0x0004;   // RO- set to 1 when ECTR is in powered down state
    
     /**
      * Not final because the platform property changes it: 2 for jem, jem2, aj100 and any
      * unrecognised value, 4 for aj80. All register addresses and the stride of the multi-part
      * accessors depend on it.
      */
     static int SCALING_FACTOR  =  2;
    final static int  PLATFORM_JEM2            =  0x00;
    final static int  PLATFORM_AJ100_GENERIC   =  0x01;
    final static int  PLATFORM_AJ80_GENERIC    =  0x02;
    
    static boolean smscLanInitialized = false;
    
     static int packetPageBase = 0;
     static int  ioBase, modeOfOperation;
     static int  bankReg, tcrReg, ephStatReg;
     static int  rcrReg, counterReg, mirReg, mcrReg;
     static int  configReg, baseReg, addr5Reg, addr4Reg, addr3Reg;
     static int  addr2Reg, addr1Reg, addr0Reg, generalReg, controlReg;
     static int  mmuCmdReg, autotxreg, pnrReg, arrReg, fifoReg;
     static int  pointerReg, dataReg, interruptReg, intMaskReg;
     static int  mgmtReg, revReg, ercvReg, ecorReg, ecsrReg;
    
    static int cPlatform = 0;
    
    static Object byteAccessLock;
    
    static {
        // Static initializers and field initializers run in textual order. Fields declared above
        // this block (SCALING_FACTOR, smscLanInitialized, cPlatform) already hold their defaults
        // here, so staticInitializer's assignments to them stick. Moving the block above those
        // declarations would let their initializers overwrite what it sets.
        staticInitializer();
    }
    
    /**
     * This is initialized after the static block has run, so any value given to it inside
     * staticInitializer would be reset to 0 here.
     */
    public static int ioStartAddr = 0;
    public static int memStartAddr = 0;
    
    private static void staticInitializer() {
        smscLanInitialized = true;
        byteAccessLock = new Object();
        packetPageBase = 0;
        
        String platformString = System.getProperty("ethernet0.platform");
        // A missing, empty or unrecognised platform falls back to JEM2 and keeps the factor of 2.
        // The match is case-sensitive and done after trim, so " aj80 " selects aj80 but "AJ80"
        // does not.
        if( (platformString != null) && (platformString.length() > 0) ) {
            platformString = platformString.trim();
            if( (platformString.equals("jem")==true) || (platformString.equals("jem2")==true)) {
                cPlatform = PLATFORM_JEM2;
            } else if( (platformString.equals("aj100")==true) ) {
                cPlatform = PLATFORM_AJ100_GENERIC;
                SCALING_FACTOR = 2;
            } else if( (platformString.equals("aj80")==true) ) {
                cPlatform = PLATFORM_AJ80_GENERIC;
                SCALING_FACTOR = 4;
            } else {
                // assume JEM
                cPlatform = PLATFORM_JEM2;
            }
        } else {
            // assume JEM
            cPlatform = PLATFORM_JEM2;
        }
        
        // determine memory and IO spaces
        String hexStringIOBase = System.getProperty("ethernet0.iobase");
        if( (hexStringIOBase != null) && ((hexStringIOBase.startsWith("0x")==true) || (hexStringIOBase.startsWith("0X")==true)) ) {
            try {
                // The value is parsed as a long and masked to 32 bits so that addresses at or
                // above 0x80000000 fit in the int. Digits beyond 32 bits are dropped, so
                // "0x100800000" yields 0x00800000. A value without a 0x or 0X prefix takes the
                // default silently, while bad hex digits print a message and take the default.
                ETHERNET_IO_START_ADDR = (int)( Long.parseLong(hexStringIOBase.substring(2),16) & 0xffffffffL);
            }
            catch(NumberFormatException badHexParse) {
                System.out.println("Invalid ethernet0.iobase -- using default");
                ETHERNET_IO_START_ADDR = DEFAULT_IO_BASE;
            }
        } else {
            ETHERNET_IO_START_ADDR = DEFAULT_IO_BASE;
        }
        
        String hexStringMemBase = System.getProperty("ethernet0.membase");
        if( (hexStringMemBase != null) && ((hexStringMemBase.startsWith("0x")==true) || (hexStringMemBase.startsWith("0X")==true)) ) {
            try {
                ETHERNET_MEM_START_ADDR = (int)( Long.parseLong(hexStringMemBase.substring(2),16) & 0xffffffffL);
            }
            catch(NumberFormatException badHexParse) {
                System.out.println("Invalid ethernet0.membase -- using default");
                ETHERNET_MEM_START_ADDR = DEFAULT_MEM_BASE;
            }
        } else {
            ETHERNET_MEM_START_ADDR = DEFAULT_MEM_BASE;
        }
        
        // This must come after the platform and iobase parsing above, because init derives every
        // register address from SCALING_FACTOR and ETHERNET_IO_START_ADDR.
        init(1);
        if ( (cPlatform == PLATFORM_AJ100_GENERIC) || (cPlatform == PLATFORM_AJ80_GENERIC) ){
            // dummy read from the peripheral base address
            rawJEM.getInt(DEFAULT_IO_BASE);
        }
    }
    
    SMSCLan() {
    }
    
    public static void init(int socket) {
        
        // The iobase property names the peripheral base and DEFAULT_IO_ADDR is added here, so with
        // no property the registers start at 0x00800000 + 0x600 = 0x00800600. Register N then sits
        // at baseAddr + N*SCALING_FACTOR. For example, bank select 0xE lands at 0x0080061C with a
        // factor of 2 and at 0x00800638 with a factor of 4.
        int baseAddr = ETHERNET_IO_START_ADDR + DEFAULT_IO_ADDR;
        
        
        // Set base IO address for each register.
        // Offset is multiplied by SCALING_FACTOR to allow
        // for several different byte scalings (2,4)
        // 14 is the bank select register
        bankReg = baseAddr + (BANK_SELECT*SCALING_FACTOR);
        
        // Set base IO address for each bank 0 register.
        tcrReg = baseAddr + (TCR*SCALING_FACTOR);
        ephStatReg = baseAddr + (EPH_STATUS*SCALING_FACTOR);
        rcrReg = baseAddr + (RCR*SCALING_FACTOR);
        counterReg = baseAddr + (COUNTER*SCALING_FACTOR);
        mirReg = baseAddr + (MIR*SCALING_FACTOR);
        mcrReg = baseAddr + (MCR*SCALING_FACTOR);
        
        // Set base IO address for each bank 1 register.
        configReg = baseAddr + (CONFIG*SCALING_FACTOR);
        baseReg = baseAddr + (BASE*SCALING_FACTOR);
        addr0Reg = baseAddr + (ADDR0*SCALING_FACTOR);
        // check if stepping is required
        if(SCALING_FACTOR == 2) {
            // With a factor of 2 each 16-bit bus word carries two byte registers, so an odd
            // register sits one byte above its even partner instead of at its own scaled offset.
            // ADDR1 therefore lands at baseAddr + 9, not baseAddr + 10. The same holds for ADDR3,
            // ADDR5, ARR and INT_MASK below. With a factor of 4 every byte register has its own
            // scaled slot.
            addr1Reg = addr0Reg + 1;
        } else {
            addr1Reg = baseAddr + (ADDR1*SCALING_FACTOR);
        }
        addr2Reg = baseAddr + (ADDR2*SCALING_FACTOR);
        // check if stepping is required
        if(SCALING_FACTOR == 2) {
            addr3Reg = addr2Reg + 1;
        } else {
            addr3Reg = baseAddr + (ADDR3*SCALING_FACTOR);
        }
        addr4Reg = baseAddr + (ADDR4*SCALING_FACTOR);
        // check if stepping is required
        if(SCALING_FACTOR == 2) {
            addr5Reg = addr4Reg + 1;
        } else {
            addr5Reg = baseAddr + (ADDR5*SCALING_FACTOR);
        }
        generalReg = baseAddr + (GENERAL*SCALING_FACTOR);
        controlReg = baseAddr + (CONTROL*SCALING_FACTOR);
        
        // Set base IO address for each bank 2 register.
        mmuCmdReg = baseAddr + (MMU*SCALING_FACTOR);
        pnrReg = baseAddr + (PNR*SCALING_FACTOR);
        //check stepping
        if(SCALING_FACTOR == 2) {
            arrReg = pnrReg + 1;
        } else {
            arrReg = baseAddr + (ARR*SCALING_FACTOR);
        }
        fifoReg = baseAddr + (FIFO_PORTS*SCALING_FACTOR);
        pointerReg = baseAddr + (POINTER*SCALING_FACTOR);
        dataReg = baseAddr + (DATA_HIGH*SCALING_FACTOR);
        interruptReg = baseAddr + (ISR*SCALING_FACTOR);
        // check stepping
        if(SCALING_FACTOR == 2) {
            intMaskReg = interruptReg + 1;
        } else {
            intMaskReg = baseAddr + (INT_MASK*SCALING_FACTOR);
        }
        
        // Set base IO address for each bank 3 register.
        mgmtReg = baseAddr + (MGMT*SCALING_FACTOR);
        revReg = baseAddr + (REVISION*SCALING_FACTOR);
        ercvReg = baseAddr + (ERCV*SCALING_FACTOR);
        
        // Set base IO address for the EPH configuration registers.
        ecorReg = baseAddr + (ECOR*SCALING_FACTOR);
        ecsrReg = baseAddr + (ECSR*SCALING_FACTOR);
        // priority ceiling for the lock guarding multi-part register accesses
        rawJEM.setCeiling(byteAccessLock, 31);
    }
    
    
    
    // identify the revision of the lan91c96
    // the 91c96 is the only lan chip supported
    boolean isValidRevision() {
        int returnValue = 0;
        
        // check bank3 to ensure proper revision number
        rawJEM.set(bankReg, BANK3);
        // Bank 3 is selected first because REVISION shares offset 0xA with MCR, GENERAL and
        // DATA_LOW in the other banks. Bank 3 stays selected afterwards. The chip matches when
        // bits 4 to 7 equal CHIP_ID (4), and the low nibble is ignored.
        if( CHIP_ID == ( (rawJEM.getByte(revReg)>>4) & 0x0F) ) {
            returnValue = 1;
        }
        
        return (returnValue>0) ? true : false;
    }
    public static void printRevisionNumber(int socket) {
        
        System.out.print("SMSC LAN91c96 ethernet controller Revision: ");
        
        
        // Leaves bank 3 selected. The value printed is the same upper nibble that isValidRevision
        // compares with CHIP_ID.
        rawJEM.set(bankReg, BANK3);
        System.out.print((rawJEM.getByte(revReg)>>4) & 0x0F);
        System.out.println(" detected");
        
    }
    
    
    
    
    // Set a 64bit register
    static void set(int index, long data) {
        // Writes the lowest-order part first at index, then each higher part 4 bytes further on.
        // With a factor of 2 a 4-byte step spans two register offsets, one 16-bit word holding two
        // byte registers. With a factor of 4 it spans one byte register. The lock keeps the parts
        // of one call from interleaving with any other access that holds the same lock.
        synchronized(byteAccessLock) {
            // NOTE: 32-bit alignment allows "postincrement by 4"!!!
            if (SCALING_FACTOR == 2) {
                rawJEM.set(index, (char)(data & 0xFFFFL));
                rawJEM.set(index+4, (char)((data >>> 16) & 0xFFFFL));
                rawJEM.set(index+8, (char)((data >>> 32) & 0xFFFFL));
                rawJEM.set(index+12, (char)((data >>> 48) & 0xFFFFL));
            } else {
                rawJEM.set(index, (byte)(data & 0xFF));
                rawJEM.set(index+4, (byte)((data >>> 8) & 0xFF));
                rawJEM.set(index+8, (byte)((data >>> 16) & 0xFF));
                rawJEM.set(index+12, (byte)((data >>> 24) & 0xFF));
                rawJEM.set(index+16, (byte)((data >>> 32) & 0xFF));
                rawJEM.set(index+20, (byte)((data >>> 40) & 0xFF));
                rawJEM.set(index+24, (byte)((data >>> 48) & 0xFF));
                rawJEM.set(index+28, (byte)((data >>> 56) & 0xFF));
            }
        }
    }
    
    // Set a 32bit register; two 16 bit regs sequentially
    static void set(int index, int data) {
        // Same layout as the 64-bit form: two 16-bit writes or four byte writes, least significant
        // first. For 0x12345678 with a factor of 2, index gets 0x5678 and index + 4 gets 0x1234.
        synchronized(byteAccessLock) {
            if (SCALING_FACTOR == 2) {
                rawJEM.set(index, (char)(data & 0xFFFF));
                rawJEM.set(index + 4, (char)((data >>> 16) & 0xFFFF));
            } else {
                rawJEM.set(index, (byte)(data & 0xFF));
                rawJEM.set(index + 4, (byte)((data >>> 8) & 0xFF));
                rawJEM.set(index + 8, (byte)((data >>> 16) & 0xFF));
                rawJEM.set(index + 12, (byte)((data >>> 24) & 0xFF));
                
            }
        }

    }
    
    // Set a 16bit register
    static void set(int index, char data) {
        synchronized(byteAccessLock) {
            if (SCALING_FACTOR == 2) {
                rawJEM.set(index, data);
            } else {
                rawJEM.set(index, (byte)(data & 0xFF));
                rawJEM.set(index + 4, (byte)((data >>> 8)&0xFF));
            }
        }
    }
    
    // Set an 8bit register
    static void set(int index, byte data) {
        synchronized(byteAccessLock) {
            rawJEM.set(index, data);
        }
    }
    
    /**
     * The InExec forms do the same accesses as their locked counterparts but take no lock. The
     * caller must keep other register accesses out while they run.
     */
    static void setInExec(int index, int data) {
        if (SCALING_FACTOR == 2) {
            rawJEM.set(index, (char)(data & 0xFFFF));
            rawJEM.set(index + 4, (char)((data >>> 16) & 0xFFFF));
        } else {
            rawJEM.set(index, (byte)(data & 0xFF));
            rawJEM.set(index + 4, (byte)((data >>> 8) & 0xFF));
            rawJEM.set(index + 8, (byte)((data >>> 16) & 0xFF));
            rawJEM.set(index + 12, (byte)((data >>> 24) & 0xFF));
            
        }
    }
    static void setInExec(int index, char data) {
        if (SCALING_FACTOR == 2) {
            rawJEM.set(index, data);
        } else {
            rawJEM.set(index, (byte)(data & 0xFF));
            rawJEM.set(index + 4, (byte)((data >>> 8)));
        }
    }    
    static void setInExec(int index, byte data) {
        rawJEM.set(index, data);
    }
    
    // Modify a 32bit register; two 16 bit regs sequentially
    static void modify(int index, int data) {
        // Each part is read, ORed with data and written back, so bits can only be set, never
        // cleared. A zero bit in data leaves that register bit as it was.
        synchronized(byteAccessLock) {
            if (SCALING_FACTOR == 2) {
                rawJEM.set(index, (char)(rawJEM.getChar(index) | (data & 0xFFFF)));
                rawJEM.set(index + 4, (char)(rawJEM.getChar(index + 4) | ((data >>> 16) & 0xFFFF)));
            } else {
                rawJEM.set(index, (byte)(rawJEM.getByte(index) | (data & 0xFF)));
                rawJEM.set(index + 4, (byte)(rawJEM.getByte(index + 4) | ((data >>> 8) & 0xFF)));
                rawJEM.set(index + 8, (byte)(rawJEM.getByte(index + 8) | ((data >>> 16) & 0xFF)));
                rawJEM.set(index + 12, (byte)(rawJEM.getByte(index + 12) | ((data >>> 24) & 0xFF)));
                
            }
        }
    }
    
    // Modify a 32bit register; two 16 bit regs sequentially
    static void modifyInExec(int index, int data) {
        if (SCALING_FACTOR == 2) {
            rawJEM.set(index, (char)(rawJEM.getChar(index) | (data & 0xFFFF)));
            rawJEM.set(index + 4, (char)(rawJEM.getChar(index + 4) | ((data >>> 16) & 0xFFFF)));
        } else {
            rawJEM.set(index, (byte)(rawJEM.getByte(index) | (data & 0xFF)));
            rawJEM.set(index + 4, (byte)(rawJEM.getByte(index + 4) | ((data >>> 8) & 0xFF)));
            rawJEM.set(index + 8, (byte)(rawJEM.getByte(index + 8) | ((data >>> 16) & 0xFF)));
            rawJEM.set(index + 12, (byte)(rawJEM.getByte(index + 12) | ((data >>> 24) & 0xFF)));
        }
    }    
    
    // Modify a 16bit register
    static void modifyInExec(int index, char data) {
        if (SCALING_FACTOR == 2) {
            rawJEM.set(index, (char)(rawJEM.getChar(index) | (data & 0xFFFF)));
        } else {
            rawJEM.set(index, (byte)(rawJEM.getByte(index) | (data & 0xFF)));
            rawJEM.set(index + 4, (byte)(rawJEM.getByte(index + 4) | ((data >>> 8) & 0xFF)));
        }
    }    
    
    // Modify an 8bit register
    static void modifyInExec(int index, byte data) {
        rawJEM.set(index, rawJEM.getByte(index) | (data));
    }
    
    // Get a 32bit register
    static int getInt(int index) {
        synchronized(byteAccessLock) {
            if (SCALING_FACTOR == 2) {
                return (((rawJEM.getChar(index + 4)) << 16) | ((rawJEM.getChar(index))));
            } else {
                // Each byte is masked with 0xFF before shifting so that a sign-extended byte
                // cannot spill into the higher bytes. Bytes 0x12, 0x34, 0x56 and 0x78 at index +
                // 12, index + 8, index + 4 and index give 0x12345678.
                return (((rawJEM.getByte(index + 12) & 0xFF)<<24) | (((rawJEM.getByte(index + 8) & 0xFF)<<16)) | (((rawJEM.getByte(index + 4) & 0xFF)<<8)) | (rawJEM.getByte(index) & 0xFF));
            }
        }
     }
    
    // Get a 16bit register
    static char getChar(int index) {
        synchronized(byteAccessLock) {
            if (SCALING_FACTOR == 2) {
                return rawJEM.getChar(index);
            } else {
                // Only the low byte is masked. The char cast keeps the low 16 bits, which drops
                // anything the shifted high byte carries above bit 15. A low byte of 0x34 and a
                // high byte of 0x92 give 0x9234.
                return (char)(((rawJEM.getByte(index))&0xFF) |  (rawJEM.getByte(index+4)<<8));
            }
        }
    }
            
    // Get an 8bit register
    static byte getByte(int index) {
        synchronized(byteAccessLock) {
            return rawJEM.getByte(index);
        }
    }
    
    static char getCharInExec(int index) {
        if (SCALING_FACTOR == 2) {
            return rawJEM.getChar(index);
        } else {
            return (char)(((rawJEM.getByte(index))&0xFF) |  (rawJEM.getByte(index+4)<<8));
        }
    }
    
    private static boolean eepromReady(){
        return true;
    }
    
    // EEPROM reads are not implemented; always returns 0
    public static char eeRead(int offset) {
        return 0;
    }
    
    
    
    private static boolean checkEthernetIOStartAddr() {
        return true;
    }
    
    
    private static boolean checkEthernetMemStartAddr() {
        return true;
    }
    
    /**
     * Each of ipaddress, netmask and gateway is taken first from the "ethernet<socket>.<name>"
     * property as hex. Failing that, it is read as a 32-bit word from memory at the address given
     * by ".<name>.location". Last, it comes from eeRead. Only a lowercase "0x" prefix is accepted
     * here. Invalid hex throws NumberFormatException out of this method, unlike the base address
     * parsing.
     */
    public static void loadProperties(int socket){
        // check module is initialized before derived class is initialized
        if(smscLanInitialized != true) {
            staticInitializer();
        }
        
        if(cPlatform == PLATFORM_JEM2) {
            // check the io start address
            if( ! checkEthernetIOStartAddr() )  {
                System.exit(1);
            }
            
            // check and see does the memory start address make sense
            if( ! checkEthernetMemStartAddr() )  {
                System.exit(1);
            }
        }
        // program the real ip
        // A. first symbol to check
        String ethernetIpAddrStr = System.getProperty("ethernet" + socket +
                ".ipaddress");
        if ((ethernetIpAddrStr != null) &&
                ethernetIpAddrStr.startsWith("0x")) {
            // For example, "0xC0A80001" gives 0xC0A80001. A value longer than 8 hex digits keeps
            // only its low 32 bits.
            ETHERNET_IP_ADDR =
                    (int)(Long.parseLong(ethernetIpAddrStr.substring(2), 16) &
                    0xffffffffL);
        } else {
            String ethernetIpAddrLocStr = System.getProperty("ethernet" +
                    socket + ".ipaddress.location");
            if ((ethernetIpAddrLocStr != null) &&
                    ethernetIpAddrLocStr.startsWith("0x")) {
                ETHERNET_IP_ADDR = rawJEM.getInt( (int)
                        (Long.parseLong(ethernetIpAddrLocStr.substring(2), 16)
                        & 0xffffffffL) );
            } else {
                // B. second symbol to check
                ETHERNET_IP_ADDR = (eeRead(EEPROM_HIGH_IP_ADDRESS) << 16);
                // The high half goes into bits 16 to 31 and the low half is ORed in below it. With
                // eeRead returning 0 the address becomes 0.
                ETHERNET_IP_ADDR |= eeRead(EEPROM_LOW_IP_ADDRESS) ;
            }
        }
        
        // mask: symbol to check
        ethernetIpAddrStr = System.getProperty("ethernet" + socket +
                ".netmask");
        if ((ethernetIpAddrStr != null) &&
                ethernetIpAddrStr.startsWith("0x")) {
            ETHERNET_IP_MASK =(int)
            (Long.parseLong(ethernetIpAddrStr.substring(2), 16) & 0xffffffffL);
        } else {
            String ethernetIpAddrLocStr = System.getProperty("ethernet" +
                    socket + ".netmask.location");
            if ((ethernetIpAddrLocStr != null) &&
                    ethernetIpAddrLocStr.startsWith("0x")) {
                ETHERNET_IP_MASK = rawJEM.getInt( (int)
                        (Long.parseLong(ethernetIpAddrLocStr.substring(2), 16)
                        & 0xffffffffL) );
            } else {
                ETHERNET_IP_MASK = eeRead(EEPROM_LOW_IP_MASK);
                ETHERNET_IP_MASK |= (eeRead(EEPROM_HIGH_IP_MASK)<<16);

            }
        }
        
        // gateway
        ethernetIpAddrStr = System.getProperty("ethernet" + socket +
                ".gateway");
        if ((ethernetIpAddrStr != null) &&
                ethernetIpAddrStr.startsWith("0x")) {
            ETHERNET_IP_GATEWAY =
                    (int)(Long.parseLong(ethernetIpAddrStr.substring(2), 16) &
                    0xffffffffL);
        } else {
            String ethernetIpAddrLocStr = System.getProperty("ethernet" +
                    socket + ".gateway.location");
            if ((ethernetIpAddrLocStr != null) &&
                    ethernetIpAddrLocStr.startsWith("0x")) {
                ETHERNET_IP_GATEWAY = rawJEM.getInt( (int)
                        (Long.parseLong(ethernetIpAddrLocStr.substring(2), 16)
                        & 0xffffffffL) );
            } else {
                ETHERNET_IP_GATEWAY = eeRead(EEPROM_LOW_IP_GATEWAY);
                ETHERNET_IP_GATEWAY |= (eeRead(EEPROM_HIGH_IP_GATEWAY)<<16);

            }
        }
        
        // mac address
        // default uses the mac address already in the address registers
        ethernetIpAddrStr = System.getProperty("ethernet" + socket +
                ".macaddress.location");
        if ((ethernetIpAddrStr != null) &&
                ethernetIpAddrStr.startsWith("0x")) {
            // Only when a location is given is the MAC both read from memory and written to the
            // chip. Otherwise the chip's own address registers are read back unchanged.
            ETHERNET_HWADDR = rawJEM.getLong( (int)
                        (Long.parseLong(ethernetIpAddrStr.substring(2), 16)
                        & 0xFFFFFFFFFFFFL) );
            // write the intended new MAC address to the physical address register
            rawJEM.set(bankReg, BANK1); // switch to page 1
            // six bytes, ADDR0 to ADDR5: the general purpose register follows them
            set(addr0Reg, (int)ETHERNET_HWADDR);
            set(addr4Reg, (char)(ETHERNET_HWADDR >>> 32));
        } else {
        // get HW address
                ETHERNET_HWADDR = getHwAddr();
        }
        
        // The interrupt source is always DEFAULT_INTERRUPT_NUM, whatever the properties say.
        ETHERNET_INTRPT_SRC = DEFAULT_INTERRUPT_NUM; 
  
    }
    /**
     * Switches to bank 1 before reading because ADDR0 to ADDR5 share offsets with registers in
     * other banks, such as RCR and FIFO_PORTS at 0x4. Bank 1 stays selected. Only the low 48 bits,
     * the six address bytes, are kept.
     */
    static long getHwAddr() {
        // Get HW address
        rawJEM.set(bankReg, BANK1);

        return rawJEM.getLong(addr0Reg)& 0xffffffffffffL;
    }
    /**
     * These getters return what loadProperties stored; before it runs they return 0.
     */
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
    // reverse int with both high and low words swapped
    public static int reverseInt( int data ) {
        int returnData = 0x00000000;   
        
        // Swaps the 16-bit halves: 0x12345678 becomes 0x56781234.
        returnData = ( (data >>> 16) & 0x0000FFFF ) 
        | ( (data << 16) & 0xFFFF0000 );
        
        return returnData;
    }

    public static long reverseLong(long data) {
        long returnData = 0x0000000000000000;   
        
        // Treats data as three 16-bit words and swaps the first and third, keeping the middle one.
        // Bits above 47 are dropped. 0x111122223333 becomes 0x333322221111.
        returnData =   ((data >>> 32) & 0x00000000FFFFL) 
        | ( data & 0x0000FFFF0000L )
        |  ( (data <<32) & 0xFFFF00000000L );
        
        return returnData;
    }

}
