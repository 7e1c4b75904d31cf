package com.talvetec.drivers.gptc;

import com.talvetec.jem.rawJEM;

/**
 * Driver for one of the three GPTC timer counters (numbers 0, 1 and 2), accessed through
 * memory-mapped registers via rawJEM. GMR, IOMR, IOPR, GTR, ISR and PRR are shared by all three
 * timers and the prescaler. Instance methods change only this timer's bits in them, and the static
 * methods act on the whole module. Loading the class runs resetGPTC once, before any instance
 * exists.
 */
public final class TimerCounter {
    //      ------------------- User Interrupt Condition Mask Constants -------------------
    public static final int TIME_OUT_INTERRUPT_MASK = 0x00000001;
    public static final int RELOADED_INTERRUPT_MASK = 0x00000002;
    public static final int SAMPLE_LOADED_INTERRUPT_MASK = 0x00000004;
    public static final int TRIGGER_SET_INTERRUPT_MASK = 0x00000008;
    public static final int TRIGGER_CLEARED_INTERRUPT_MASK = 0x00000010;

    //      ------------------- GPTC Register Addresses (General) -------------------
     static final int GPTC_GMR_ADRS = 0x09001000;
     static final int GPTC_IOMR_ADRS = 0x09001004;
     static final int GPTC_IOPR_ADRS = 0x09001008;
     static final int GPTC_GTR_ADRS = 0x0900100C;
     static final int GPTC_ISR_ADRS = 0x09001010;
     static final int GPTC_PRR_ADRS = 0x09001014;

    //      ------------------- GMR Register Bit Offsets -------------------
     static final int GMR_WF_IE_WF2_BIT = 9;
     static final int GMR_WF_IE_WF1_BIT = 8;
     /**
      * The three per-timer interrupt enables are not contiguous (bits 6, 7 and 23). The
      * constructor therefore picks tcIntEnableBitOffset per timer instead of computing it from
      * tcNumber.
      */
     static final int GMR_TC_IE_TC2_BIT = 23;
     static final int GMR_TC_IE_TC1_BIT = 7;
     static final int GMR_TC_IE_TC0_BIT = 6;
     static final int GMR_TSTRSTOP_BIT = 4;
     static final int GMR_PSCEN_BIT = 3;
     static final int GMR_MTEN_TC2_BIT = 2;
     static final int GMR_MTEN_TC1_BIT = 1;
     static final int GMR_MTEN_TC0_BIT = 0;

    //        -------------------  GMR Bit Fields -------------------
     static final int GMR_MTEN_LSB = 0;
     static final int GMR_MTEN_SIZ = 3;
     /**
      * Evaluates to 7, covering the three master enable bits 0-2, one per timer.
      */
     static final int GMR_MTEN_MSK = ((1 << GMR_MTEN_SIZ) - 1);

    //      ------------------- IOMR Register Bit Offsets -------------------
     static final int IOMR_T2BOSEL_LSB = 27;
     /**
      * Each timer's A-select, B-select, CS1 and CS2 fields sit exactly 4 bits above the previous
      * timer's (for example T0AOSEL 17, T1AOSEL 21, T2AOSEL 25). The setMode_* setters compute the
      * offset as the timer-0 LSB + 4 * tcNumber, so this spacing must be kept.
      */
     static final int IOMR_T2AOSEL_LSB = 25;
     static final int IOMR_T1BOSEL_LSB = 23;
     static final int IOMR_T1AOSEL_LSB = 21;
     static final int IOMR_T0BOSEL_LSB = 19;
     static final int IOMR_T0AOSEL_LSB = 17;
     static final int IOMR_T2CS2_LSB = 15;
     static final int IOMR_T2CS1_LSB = 13;
     static final int IOMR_T1CS2_LSB = 11;
     static final int IOMR_T1CS1_LSB = 9;
     static final int IOMR_T0CS2_LSB = 7;
     static final int IOMR_T0CS1_LSB = 5;
     static final int IOMR_TCKS_TC2_BIT = 4;
     static final int IOMR_TCKS_TC1_BIT = 3;
     static final int IOMR_TCKS_TC0_BIT = 2;
     static final int IOMR_PSMODE_LSB = 0;

    //        -------------------  IOMR Bit Fields -------------------
     static final int IOMR_TxAOSEL_SIZ = 2;
     static final int IOMR_TxBOSEL_SIZ = 2;
     static final int IOMR_TxCS1_SIZ = 2;
     static final int IOMR_TxCS2_SIZ = 2;
     static final int IOMR_PSMODE_SIZ = 2;

    //      ------------------- IOPR Register Bit Offsets -------------------
     static final int IOPR_TIOBPOL_TC2_BIT = 8;
     static final int IOPR_TIOBPOL_TC1_BIT = 7;
     static final int IOPR_TIOBPOL_TC0_BIT = 6;
     static final int IOPR_TIOAPOL_TC2_BIT = 5;
     static final int IOPR_TIOAPOL_TC1_BIT = 4;
     static final int IOPR_TIOAPOL_TC0_BIT = 3;
     static final int IOPR_CKPOL_TC2_BIT = 2;
     static final int IOPR_CKPOL_TC1_BIT = 1;
     static final int IOPR_CKPOL_TC0_BIT = 0;

    //      ------------------- Trigger Register Bit Masks -------------------
     static final int GTR_RLD_PSC_PATTERN = 0x00004000;
     static final int GTR_STOP_PSC_PATTERN = 0x00002000;
     static final int GTR_STRT_PSC_PATTERN = 0x00001000;
     static final int GTR_SMPL_TC2_PATTERN = 0x00000800;
     static final int GTR_RLD_TC2_PATTERN = 0x00000400;
     static final int GTR_STOP_TC2_PATTERN = 0x00000200;
     static final int GTR_STRT_TC2_PATTERN = 0x00000100;
     static final int GTR_SMPL_TC1_PATTERN = 0x00000080;
     static final int GTR_RLD_TC1_PATTERN = 0x00000040;
     static final int GTR_STOP_TC1_PATTERN = 0x00000020;
     static final int GTR_STRT_TC1_PATTERN = 0x00000010;
     static final int GTR_SMPL_TC0_PATTERN = 0x00000008;
     static final int GTR_RLD_TC0_PATTERN = 0x00000004;
     static final int GTR_STOP_TC0_PATTERN = 0x00000002;
     static final int GTR_STRT_TC0_PATTERN = 0x00000001;
     /**
      * Evaluates to 0x888: the sample bits of timers 0, 1 and 2 in one GTR write.
      */
     static final int GTR_SAMPLE_ALL_TIMERS = (GTR_SMPL_TC2_PATTERN | GTR_SMPL_TC1_PATTERN | GTR_SMPL_TC0_PATTERN);

    //      ------------------- ISR Register Bit Offsets -------------------
     static final int ISR_WF2_INT_BIT = 4;
     static final int ISR_WF1_INT_BIT = 3;
     static final int ISR_TC2_INT_BIT = 2;
     static final int ISR_TC1_INT_BIT = 1;
     static final int ISR_TC0_INT_BIT = 0;

    //      ------------------- Mode Pattern Constants -------------------
     public static final int CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED = 0x202;
     /**
      * These constants are written into 3-bit mode fields, and the getters map field values 2, 3,
      * 6 and 7 back to the four CONTROL_SIGNAL constants. Each constant's low three bits are
      * therefore its field value: 0x202 writes 2 and 0x207 writes 7.
      */
     public static final int CONTROL_SIGNAL_2_TRAILING_EDGE_ENABLED = 0x203;
     public static final int CONTROL_SIGNAL_1_LEADING_EDGE_ENABLED = 0x206;
     public static final int CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED = 0x207;
     /**
      * By the same low-three-bit rule, 0x214, 0x224, 0x234, 0x244 and 0x254 all write 4, and 0x245
      * and 0x255 write 5. Constants with different names can store the same field value; the field
      * being written decides the meaning.
      */
     public static final int NO_EXTERNAL_SAMPLE = 0x214;
     public static final int NO_EXTERNAL_RELOAD = 0x224;
     public static final int NO_EXTERNAL_STOP_TRIGGER = 0x234;
     public static final int START_TRIGGER_ALWAYS_ENABLED = 0x244;
     public static final int NO_EXTERNAL_START_TRIGGER = 0x245;
     public static final int TIMER_DISABLED = 0x254;
     public static final int TIMER_ENABLED_ONLY_VIA_MTEN_AND_TRIGGER = 0x255;
     /**
      * Only bit 0 is stored. getClockSource rebuilds the constant as 0x260 | bit, so 0x260 reads
      * back as PRESCALER_CLOCK_OUTPUT and 0x261 as EXTERNAL_CLOCK_INPUT.
      */
     public static final int PRESCALER_CLOCK_OUTPUT = 0x260;
     public static final int EXTERNAL_CLOCK_INPUT = 0x261;
     /**
      * Only bit 0 is stored. The polarity getters return 0x270 | bit.
      */
     public static final int POLARITY_ACTIVE_STATE_LOW = 0x270;
     public static final int POLARITY_ACTIVE_STATE_HIGH = 0x271;
     /**
      * Only bit 0 is stored. getExtClockInputActiveEdge returns 0x280 | bit.
      */
     public static final int FALLING_ACTIVE_EDGE = 0x280;
     public static final int RISING_ACTIVE_EDGE = 0x281;
     /**
      * The low two bits (0, 1, 2) are written into the 2-bit PSMODE field. getPrescalerClockSource
      * maps field value 3 to EXTERNAL_TIMER_0_CLOCK_INPUT as well.
      */
     public static final int PRESCALER_CLOCK_DISABLED = 0x290;
     public static final int INTERNAL_PERIPHERAL_CLOCK = 0x291;
     public static final int EXTERNAL_TIMER_0_CLOCK_INPUT = 0x292;
     /**
      * These are full-word IOMR patterns. A setMode_* setter uses only the two bits at its own
      * field offset, after checking the pattern against GPTC_IOMR_MODE_KEY.
      */
     public static final int TIMER_0_OUTPUT = 0xA06B1415;
     public static final int TIMER_1_OUTPUT = 0xA0A04155;
     public static final int TIMER_2_OUTPUT = 0xAA061FF5;
     public static final int INPUT_MODE = 0x55000000;
     public static final int TIMER_0_OUTPUT_DIVIDE_BY_2 = 0xA0140015;
     public static final int TIMER_1_OUTPUT_DIVIDE_BY_2 = 0xA1400015;
     public static final int TIMER_2_OUTPUT_DIVIDE_BY_2 = 0xB4000015;
     public static final int PULSE_WIDTH_MODULATOR_1_OUTPUT = 0xA6180015;
     public static final int PULSE_WIDTH_MODULATOR_2_OUTPUT = 0xB9800015;
     public static final int INPUT_LINE_A = 0x66000000;
     public static final int INPUT_LINE_B = 0xA000AAB5;
     public static final int TIMER_1_OUTPUT_AND_TIMER_0_OUTPUT = 0xA001E015;

    //      ------------------- Debug and exception throwing constants -------------------
     private static final int DEBUG_DISABLED = 0;
     private static final int CHECK_PARAMETERS = 0x0800;
     private static final int USE_DETAILED_EXCEPTION_OBJECTS = 0x0801;
     private static final int debugLevel = USE_DETAILED_EXCEPTION_OBJECTS;
     private static final RuntimeException genericInvalidSwitchSelection = new RuntimeException(
        "TimerCounter class - Unexpectedly hit default selection in switch statement.");
     private static final IllegalArgumentException genericIllegalArgumentException = new IllegalArgumentException(
        "TimerCounter class - Illegal Argument detected.");
    
    //      ------------------- Logical TC Register Addresses -------------------
     private static final int GPTC0_MR_ADRS = 0x09001018;
     private static final int GPTC0_RLR_ADRS = 0x0900101C;
     private static final int GPTC0_CTR_ADRS = 0x09001020;
     private static final int GPTC0_SVR_ADRS = 0x09001024;
     private static final int GPTC0_STICR_ADRS = 0x09001028;

     /**
      * Each timer's block of five registers (MR, RLR, CTR, SVR, STICR) starts 0x14 bytes after the
      * previous timer's block.
      */
     private static final int GPTC1_MR_ADRS = 0x0900102C;
     private static final int GPTC1_RLR_ADRS = 0x09001030;
     private static final int GPTC1_CTR_ADRS = 0x09001034;
     private static final int GPTC1_SVR_ADRS = 0x09001038;
     private static final int GPTC1_STICR_ADRS = 0x0900103C;

     private static final int GPTC2_MR_ADRS = 0x09001040;
     private static final int GPTC2_RLR_ADRS = 0x09001044;
     private static final int GPTC2_CTR_ADRS = 0x09001048;
     private static final int GPTC2_SVR_ADRS = 0x0900104C;
     private static final int GPTC2_STICR_ADRS = 0x09001050;

    //          ------------------- IOMR Bitfield Masks -------------------
     private static final int GPTC_IOMR_MASK = 0xE000001F;
     /**
      * Every non-default mode accepted by the setMode_* setters must satisfy (mode & 0xE000001F)
      * == 0xA0000015. In other words, bits 29-31 and 0-4 must match this key.
      */
     private static final int GPTC_IOMR_MODE_KEY = 0xA0000015;

     //      ------------------- TCx Mode Register Bit Offsets -------------------
     private static final int TCx_MR_TCLRIE_BIT = 19;
     private static final int TCx_MR_TSETIE_BIT = 18;
     private static final int TCx_MR_SMPLIE_BIT = 17;
     private static final int TCx_MR_RLDIE_BIT = 16;
     private static final int TCx_MR_TOIE_BIT = 15;
     private static final int TCx_MR_SMPLPOL_BIT = 14;
     private static final int TCx_MR_SMPLMD_LSB = 12;
     private static final int TCx_MR_RLDPOL_BIT = 11;
     private static final int TCx_MR_RLDMD_LSB = 9;
     private static final int TCx_MR_STOPPOL_BIT = 8;
     private static final int TCx_MR_STOPMD_LSB = 6;
     private static final int TCx_MR_STRTPOL_BIT = 5;
     private static final int TCx_MR_STRTMD_LSB = 3;
     private static final int TCx_MR_XENPOL_BIT = 2;
     private static final int TCx_MR_TMREN_LSB = 0;

     //        -------------------  TCx Mode Register Bit Fields -------------------
     private static final int TCx_MR_SMPL_POL_MD_SIZ = 3;
     private static final int TCx_MR_RLD_POL_MD_SIZ = 3;
     private static final int TCx_MR_STOP_POL_MD_SIZ = 3;
     private static final int TCx_MR_STRT_POL_MD_SIZ = 3;
     private static final int TCx_MR_TMREN_POL_MD_SIZ = 3;

     //         ------------------- TCx Mode Register Defaults -------------------
     
     /**
      * Default mode:<br>
      * <li>Timer disabled, start trigger always enabled, no external stop, reload or sample.
      */
     private static final int DEFAULT_TIMER_MODE = 0x00004924;

     //            ------------------- TCx SVR Register Bit Masks -------------------
     private static final int TCx_SVR_SNAPSH_MASK = 0x0000FFFF;
     private static final int TCx_SVR_RSLS_LSB = 16;
     /**
      * Evaluates to 3. The reload count in an SVR word is two bits wide, so it only ranges over
      * 0..3.
      */
     private static final int TCx_SVR_RSLS_MASK = ((1 << 2) - 1);

     //        ------------------- TCx STICR Register Bit Offsets -------------------
     private static final int TCx_STICR_TMRRUN_BIT = 6;
     private static final int TCx_STICR_TRGR_BIT = 5;
     private static final int TCx_STICR_TCLRINT_BIT = 4;
     private static final int TCx_STICR_TSETINT_BIT = 3;
     private static final int TCx_STICR_SMPLINT_BIT = 2;
     private static final int TCx_STICR_RLDINT_BIT = 1;
     private static final int TCx_STICR_TOINT_BIT = 0;
     /**
      * The STICR clear patterns are single bits at the flag positions. Writing one of them clears
      * that flag, as the reset* methods rely on.
      */
     private static final int TCx_STICR_TCLRICLR_PATTERN = 1 << TCx_STICR_TCLRINT_BIT;
     private static final int TCx_STICR_TSETICLR_PATTERN = 1 << TCx_STICR_TSETINT_BIT;
     private static final int TCx_STICR_SMPLICLR_PATTERN = 1 << TCx_STICR_SMPLINT_BIT;
     private static final int TCx_STICR_RLDICLR_PATTERN = 1 << TCx_STICR_RLDINT_BIT;
     private static final int TCx_STICR_TOICLR_PATTERN = 1 << TCx_STICR_TOINT_BIT;
     private static final int TCx_STICR_INT_BITS_LSB = TCx_STICR_TOINT_BIT;
     /**
      * Evaluates to 4 + 1 - 0 = 5, covering the five interrupt flags in bits 0-4. The TRGR (5) and
      * TMRRUN (6) status bits are outside this range.
      */
     private static final int TCx_STICR_INT_BITS_SIZ = TCx_STICR_TCLRINT_BIT + 1 - TCx_STICR_INT_BITS_LSB;
     /**
      * Evaluates to (1 << 5) - 1 = 0x1F, which clears all five interrupt flags in one write.
      */
     private static final int GPTCx_STICR_CLEAR_ALL = (1 << TCx_STICR_INT_BITS_SIZ) - 1;

     /**
      * Fixed at 0, 1 or 2 by the constructor. Every per-timer field offset and IOMR field position
      * is derived from it.
      */
     private final int tcNumber;
    
    //      ------------------- Per-timer register addresses, bit offsets and patterns -------------------
     private final int modeRegAddress;
     private final int reloadRegAddress;
     private final int currentTimeRegAddress;
     private final int sampleTimeRegAddress;
     private final int sampleTimeRegReloadCountAddress; // Note: this is a MODIFIED address, not an actual GPTC register location
     private final int statusAndIntClearRegAddress;
     private final int tcIntEnableBitOffset;
     private final int masterTimerEnableBitOffset;
     private final int clockSelectBitOffset;
     private final int IO_Line_A_PolarityBitOffset;
     private final int IO_Line_B_PolarityBitOffset;
     private final int clockPolarityBitOffset;
     private final int triggerSampleRegLoadBitPattern;
     private final int triggerTimerReloadBitPattern;
     private final int resetTimerTriggerRegBitPattern;
     private final int setTimerTriggerRegBitPattern;
     private final int interruptStatusBitOffset;


     /**
      * Created on the first getWaveformModule call for timer 1 or 2, and stays null for timer 0.
      */
     private WaveformModule waveformModule = null;

    static {
        // Put the GPTC hardware into a known state before any instance is created.
        resetGPTC();
    }

    /**
     * Accepts only 0, 1 or 2; any other value is logged and rejected with IllegalArgumentException
     * before any register is touched. Constructing a second instance for the same number rewrites
     * that timer's registers again, so any configuration made through the first instance is lost.
     */
    public TimerCounter(int tcNumber) {
       switch(tcNumber) {
       case 0:
            modeRegAddress = GPTC0_MR_ADRS;
            reloadRegAddress = GPTC0_RLR_ADRS;
            currentTimeRegAddress = GPTC0_CTR_ADRS;
            sampleTimeRegAddress = GPTC0_SVR_ADRS;
            statusAndIntClearRegAddress = GPTC0_STICR_ADRS;
            tcIntEnableBitOffset = GMR_TC_IE_TC0_BIT;
            masterTimerEnableBitOffset = GMR_MTEN_TC0_BIT;
            clockSelectBitOffset = IOMR_TCKS_TC0_BIT;
            IO_Line_A_PolarityBitOffset = IOPR_TIOAPOL_TC0_BIT;
            IO_Line_B_PolarityBitOffset = IOPR_TIOBPOL_TC0_BIT;
            clockPolarityBitOffset = IOPR_CKPOL_TC0_BIT;
            triggerSampleRegLoadBitPattern = GTR_SMPL_TC0_PATTERN;
            triggerTimerReloadBitPattern = GTR_RLD_TC0_PATTERN;
            resetTimerTriggerRegBitPattern = GTR_STOP_TC0_PATTERN;
            setTimerTriggerRegBitPattern = GTR_STRT_TC0_PATTERN;
            interruptStatusBitOffset = ISR_TC0_INT_BIT;
            break;
        case 1:
            modeRegAddress = GPTC1_MR_ADRS;
            reloadRegAddress = GPTC1_RLR_ADRS;
            currentTimeRegAddress = GPTC1_CTR_ADRS;
            sampleTimeRegAddress = GPTC1_SVR_ADRS;
            statusAndIntClearRegAddress = GPTC1_STICR_ADRS;
            tcIntEnableBitOffset = GMR_TC_IE_TC1_BIT;
            masterTimerEnableBitOffset = GMR_MTEN_TC1_BIT;
            clockSelectBitOffset = IOMR_TCKS_TC1_BIT;
            IO_Line_A_PolarityBitOffset = IOPR_TIOAPOL_TC1_BIT;
            IO_Line_B_PolarityBitOffset = IOPR_TIOBPOL_TC1_BIT;
            clockPolarityBitOffset = IOPR_CKPOL_TC1_BIT;
            triggerSampleRegLoadBitPattern = GTR_SMPL_TC1_PATTERN;
            triggerTimerReloadBitPattern = GTR_RLD_TC1_PATTERN;
            resetTimerTriggerRegBitPattern = GTR_STOP_TC1_PATTERN;
            setTimerTriggerRegBitPattern = GTR_STRT_TC1_PATTERN;
            interruptStatusBitOffset = ISR_TC1_INT_BIT;
            break;
        case 2:
            modeRegAddress = GPTC2_MR_ADRS;
            reloadRegAddress = GPTC2_RLR_ADRS;
            currentTimeRegAddress = GPTC2_CTR_ADRS;
            sampleTimeRegAddress = GPTC2_SVR_ADRS;
            statusAndIntClearRegAddress = GPTC2_STICR_ADRS;
            tcIntEnableBitOffset = GMR_TC_IE_TC2_BIT;
            masterTimerEnableBitOffset = GMR_MTEN_TC2_BIT;
            clockSelectBitOffset = IOMR_TCKS_TC2_BIT;
            IO_Line_A_PolarityBitOffset = IOPR_TIOAPOL_TC2_BIT;
            IO_Line_B_PolarityBitOffset = IOPR_TIOBPOL_TC2_BIT;
            clockPolarityBitOffset = IOPR_CKPOL_TC2_BIT;
            triggerSampleRegLoadBitPattern = GTR_SMPL_TC2_PATTERN;
            triggerTimerReloadBitPattern = GTR_RLD_TC2_PATTERN;
            resetTimerTriggerRegBitPattern = GTR_STOP_TC2_PATTERN;
            setTimerTriggerRegBitPattern = GTR_STRT_TC2_PATTERN;
            interruptStatusBitOffset = ISR_TC2_INT_BIT;
            break;
        default:
            String message = "Invalid parameter sent to TimerCounter constructor.  tcNumber = " + tcNumber;
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
       }

       this.tcNumber = tcNumber;
       // This points 2 bytes into this timer's SVR. getNumberOfReloadsSinceLastSample reads 16
       // bits from here, whereas extractSampleReloadCount takes the count from bits 16 and up of a
       // full 32-bit SVR read.
       sampleTimeRegReloadCountAddress = this.sampleTimeRegAddress + 2;

        // The interrupt enable and master enable are turned off before the mode, reload and count
        // registers are rewritten, so the rest of this set-up runs with this timer held off.
        setGlobalInterruptEnabled(false);
        setMasterTimerEnabled(false);
        setExtClockInputActiveEdge(FALLING_ACTIVE_EDGE);
        set_IO_Line_A_Polarity(POLARITY_ACTIVE_STATE_LOW);
        set_IO_Line_B_Polarity(POLARITY_ACTIVE_STATE_LOW);

        // Resets this timer's mode register to the same default that resetGPTC writes (see there
        // for the field breakdown). This also clears every per-timer interrupt enable in bits
        // 15-19.
        rawJEM.set(modeRegAddress, DEFAULT_TIMER_MODE);
        setReloadRegisterValue(0);
        setCurrentTimeRegisterValue(0);
        // Issued through GTR after the reload and count registers have been zeroed.
        loadSampleRegister();

        //Briefly toggle the I/O line A polarity high and back to low
        set_IO_Line_A_Polarity(POLARITY_ACTIVE_STATE_HIGH);

        set_IO_Line_A_Polarity(POLARITY_ACTIVE_STATE_LOW);

        //Select the prescaler output as the clock source.  Note, this does
        //not mean that any timer counters it connected to are enabled.  That is
        //controlled separately by setMasterTimerEnabled().

        setClockSource(PRESCALER_CLOCK_OUTPUT);

        //Prepare Timer Counter inputs to be nops.  These can be reconfigured in situ if
        //desired

        setMode_Control_Input_1(INPUT_LINE_A);
        // INPUT_LINE_A writes field value 0 to both control-input select fields of this timer.
        setMode_Control_Input_2(INPUT_LINE_A);
        //Disconnect Timer Counter outputs. When a Timer Counter is to be used to generate an output
        //signal, use the setMode_IO_Line_A or setMode_IO_Line_B methods to connect the
        //TC output to the specified output.

        setMode_IO_Line_A(INPUT_MODE);
        // INPUT_MODE writes field value 0 to both output-select fields, which getMode_IO_Line_A/B
        // report back as INPUT_MODE.
        setMode_IO_Line_B(INPUT_MODE);

        //Ensure interrupt conditions are all cleared by resetting them
        rawJEM.set(statusAndIntClearRegAddress, GPTCx_STICR_CLEAR_ALL);
    }

    /**
     * @return The number of this timer counter
     */
    public int getTimerCounterNumber() {
        return tcNumber;
    }

    /**
     * Timer Counter 0 has no associated Waveform Generator as used by Timer Counters 1 and 2.<br>
     * 
     * @return true if waveform generator hardware exists for this timer counter
     */
    public boolean waveformModuleExists() {
        // This matches getWaveformModule, which returns null for timer 0.
        return tcNumber != 0;
    }

    /**
     * Get the <code>WaveformModule</code> instance associated with this <code>TimerCounter</code> instance<br>
     * <b>Note:</b> <code>TimerCounter</code>'s <code>tcNumber&nbsp;=&nbsp;0</code>
     * does <b>not</b> have a waveform module.
     * @return The <code>WaveformModule</code> instance associated with this
     * <code>TimerCounter</code>'s <code>tcNumber</code> or <code>null</code> if
     * this <code>TimerCounter</code>'s <code>tcNumber</code> is equal to 0.
     * Only <code>TimerCounter</code> instances with a <code>tcNumber</code>
     * value greater than 0 are associated with a <code>WaveformModule</code>.
     */
    public WaveformModule getWaveformModule() {
        // Timer 0 never gets a WaveformModule, so this always returns null for it.
        if (tcNumber == 0) {
            return null;
        }
        // Created lazily, once per instance. Later calls return the same object.
        if(waveformModule == null) {
            waveformModule = new WaveformModule(tcNumber, this);
        }

        return waveformModule;
    }
    

    /**
     * Controls whether a CPU interrupt is generated whenever a trigger clear condition occurs.  When no
     * external signal is specified as the "Enable" trigger, and global interrupt generation is enabled,
     * this interrupt will be generated whenever the timer transitions between the enabled and disabled
     * states.  Both sets and clears occur.  However, if an external signal is specified as the "Enable"
     * input, this interrupt will only be generated on the active edges of the associated input source.
     * An interrupt is generated as soon as the "Enable" signal disables the timer.
     *
     * @param enabled
     */
    public void setTriggerClearInterruptEnabled(boolean enabled) {
         // This is a read-modify-write of bit 19 of this timer's mode register; the other mode
         // fields keep their values.
         rawJEM.setField(enabled ? 0x0001 : 0x0000, modeRegAddress, TCx_MR_TCLRIE_BIT, 1);
    }

    /**
     * @return The value of TriggerClearInterruptEnabled
     */
    public boolean isTriggerClearInterruptEnabled() {
        return rawJEM.unsignedGetField(modeRegAddress, TCx_MR_TCLRIE_BIT, 1) == 0x0001;
     }

    /**
     * Note: same considerations as setTriggerClearInterruptEnabled()
     *
     * @param enabled
     */
    public void setTriggerSetInterruptEnabled(boolean enabled) {
        rawJEM.setField(enabled ? 0x0001 : 0x0000, modeRegAddress, TCx_MR_TSETIE_BIT, 1);
    }

    /**
     * @return The value of TriggerSetInterruptEnabled
     */
    public boolean isTriggerSetInterruptEnabled() {
        return rawJEM.unsignedGetField(modeRegAddress, TCx_MR_TSETIE_BIT, 1) == 0x0001;
    }

    /**
     * Enables or disables both the reload and the sample loaded interrupts.
     *
     * @param enabled
     */
    public void setReloadAndSampleLoadedInterruptEnabled(boolean enabled) {
        // Bits 16 (RLDIE) and 17 (SMPLIE) are written as one 2-bit field, so 3 sets both and 0
        // clears both.
        rawJEM.setField(enabled ? 0x0003 : 0x0000, modeRegAddress, TCx_MR_RLDIE_BIT, 2);
    }

    /**
     * This bit determines if an interrupt occurs whenever a sample trigger occurs.
     *
     * @return True if SampleLoadedInterruptEnabled
     */
    public boolean isSampleLoadedInterruptEnabled() {
        return rawJEM.unsignedGetField(modeRegAddress, TCx_MR_SMPLIE_BIT, 1) == 0x0001;
     }

    /**
     * This bit determines if an interrupt occurs whenever a reload trigger occurs.
     *
     * @return True if ReloadInterruptEnabled
     */
    public boolean isReloadInterruptEnabled() {
        return rawJEM.unsignedGetField(modeRegAddress, TCx_MR_RLDIE_BIT, 1) == 0x0001;
     }

    /**
     * This bit determines if an interrupt occurs each time a time-out occurs.
     *
     * @param enabled
     */
    public void setTimeOutInterruptEnabled(boolean enabled) {
        rawJEM.setField(enabled ? 0x0001 : 0x0000, modeRegAddress, TCx_MR_TOIE_BIT, 1);
    }

    /**
     * This bit determines if an interrupt occurs each time a time-out occurs.
     *
     * @return value of TimeOutInterruptEnabled
     */
    public boolean isTimeOutInterruptEnabled() {
        return rawJEM.unsignedGetField(modeRegAddress, TCx_MR_TOIE_BIT, 1) == 0x0001;
       }

    /**
     * Selects the EXTSAMPLE source and active edge for internal sample load external controls.
     * Note that not all source and active edge combinations are possible.  Only the following
     * combinations are allowed (NO_EXTERNAL_SAMPLE disables the external sample):<br>
     * <br>
     *     EXTCONTROL1 - leading edge<br>
     *     EXTCONTROL1 - trailing edge<br>
     *     EXTCONTROL2 - leading edge<br>
     *     EXTCONTROL2 - trailing edge<br>
     *     No external sample
     *
     * @param mode
     */
    public void setExternalSampleMode(int mode) {
        // Besides NO_EXTERNAL_SAMPLE, any value from 0x202 to 0x207 inclusive passes this check.
        if( (mode != NO_EXTERNAL_SAMPLE) &&
            ((mode < CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED) || (mode > CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED))
          ) {
            String message = "Invalid parameter sent to setExternalSampleMode."
                         + "  tcNumber = " + tcNumber + ",  mode = " + mode + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }

        // Only the low three bits of mode reach the field, so, for example, 0x207 stores 7 and
        // 0x214 stores 4.
        rawJEM.setField(mode, modeRegAddress, TCx_MR_SMPLMD_LSB, TCx_MR_SMPL_POL_MD_SIZ);
    }

    /**
     * @return external sample mode
     */
    public int getExternalSampleMode() {
        // Several field values share a constant (0, 1, 4 and 5 all read as NO_EXTERNAL_SAMPLE). A
        // set followed by a get therefore returns the meaning, not necessarily the constant that
        // was passed in.
        switch (rawJEM.unsignedGetField(modeRegAddress, TCx_MR_SMPLMD_LSB, TCx_MR_SMPL_POL_MD_SIZ)) {
            case 0: case 1:     return NO_EXTERNAL_SAMPLE;
            case 2:             return CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED;
            case 3:             return CONTROL_SIGNAL_2_TRAILING_EDGE_ENABLED;
            case 4: case 5:     return NO_EXTERNAL_SAMPLE;
            case 6:             return CONTROL_SIGNAL_1_LEADING_EDGE_ENABLED;
            case 7:             return CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED;
            default: return (-1);
        }
    }

    /**
     * Note that not all source and edge combinations are possible.  Only the following
     * combinations are allowed (NO_EXTERNAL_RELOAD disables the external reload):<br>
     *     EXTCONTROL1 - leading edge<br>
     *     EXTCONTROL1 - trailing edge<br>
     *     EXTCONTROL2 - leading edge<br>
     *     EXTCONTROL2 - trailing edge<br>
     *     No external reload
     *
     * @param mode
     */
    public void setExternalReloadMode(int mode) {
        // Besides NO_EXTERNAL_RELOAD, any value from 0x202 to 0x207 inclusive passes this check.
        if( (mode != NO_EXTERNAL_RELOAD) &&
            ((mode < CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED) || (mode > CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED))
          ) {
            String message = "Invalid parameter sent to setExternalReloadMode\n"
                         + "tcNumber = " + tcNumber + "\n"
                         + "mode = " + mode + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }

        rawJEM.setField(mode, modeRegAddress, TCx_MR_RLDMD_LSB, TCx_MR_RLD_POL_MD_SIZ);
    }

    /**
     * @return external reload mode
     */
    public int getExternalReloadMode() {
        // Field values 0, 1, 4 and 5 all read back as NO_EXTERNAL_RELOAD.
        switch (rawJEM.unsignedGetField(modeRegAddress, TCx_MR_RLDMD_LSB, TCx_MR_RLD_POL_MD_SIZ)) {
            case 0: case 1:     return NO_EXTERNAL_RELOAD;
            case 2:             return CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED;
            case 3:             return CONTROL_SIGNAL_2_TRAILING_EDGE_ENABLED;
            case 4: case 5:     return NO_EXTERNAL_RELOAD;
            case 6:             return CONTROL_SIGNAL_1_LEADING_EDGE_ENABLED;
            case 7:             return CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED;
            default: return (-1);
        }
    }

    /**
     * Note that not all source and edge combinations are possible.  Only the following
     * combinations are allowed (NO_EXTERNAL_STOP_TRIGGER disables the external stop trigger):<br>
     *     EXTCONTROL1 - leading edge<br>
     *     EXTCONTROL1 - trailing edge<br>
     *     EXTCONTROL2 - leading edge<br>
     *     EXTCONTROL2 - trailing edge<br>
     *     No external stop trigger<br>
     *     
     * @param mode
     */
    public void setExternalStopTriggerMode(int mode) {
        // Besides NO_EXTERNAL_STOP_TRIGGER, any value from 0x202 to 0x207 inclusive passes this
        // check.
        if( (mode != NO_EXTERNAL_STOP_TRIGGER) &&
            ((mode < CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED) || (mode > CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED))
          ) {

            String message = "Invalid parameter sent to setExternalStopTriggerMode\n"
                         + "tcNumber = " + tcNumber + "\n"
                         + "mode = " + mode + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }

        rawJEM.setField(mode, modeRegAddress, TCx_MR_STOPMD_LSB, TCx_MR_STOP_POL_MD_SIZ);
    }

    /**
     * @return external stop trigger mode
     */
    public int getExternalStopTriggerMode() {
        // Field values 0, 1, 4 and 5 all read back as NO_EXTERNAL_STOP_TRIGGER.
        switch (rawJEM.unsignedGetField(modeRegAddress, TCx_MR_STOPMD_LSB, TCx_MR_STOP_POL_MD_SIZ)) {
            case 0: case 1:     return NO_EXTERNAL_STOP_TRIGGER;
            case 2:             return CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED;
            case 3:             return CONTROL_SIGNAL_2_TRAILING_EDGE_ENABLED;
            case 4: case 5:     return NO_EXTERNAL_STOP_TRIGGER;
            case 6:             return CONTROL_SIGNAL_1_LEADING_EDGE_ENABLED;
            case 7:             return CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED;
            default: return (-1);
        }
    }

    /**
     * Note that not all source and edge combinations are possible.  Only the following
     * combinations are allowed:<br>
     *     EXTCONTROL1 - leading edge<br>
     *     EXTCONTROL1 - trailing edge<br>
     *     EXTCONTROL2 - leading edge<br>
     *     EXTCONTROL2 - trailing edge<br>
     *     Always enabled<br>
     *     No external start
     *     
     *     
     * @param mode
     */
    public void setExternalStartTriggerMode(int mode) {
        // The start field accepts two extra codes: START_TRIGGER_ALWAYS_ENABLED (field value 4)
        // and NO_EXTERNAL_START_TRIGGER (field value 5).
        if( (mode != START_TRIGGER_ALWAYS_ENABLED) &&
            (mode != NO_EXTERNAL_START_TRIGGER) &&
            ((mode < CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED) || (mode > CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED))
          ) {
            String message = "Invalid parameter sent to setExternalStopTriggerMode\n"
                         + "tcNumber = " + tcNumber + "\n"
                         + "mode = " + mode + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }

        rawJEM.setField(mode, modeRegAddress, TCx_MR_STRTMD_LSB, TCx_MR_STRT_POL_MD_SIZ);
    }

    /**
     * @return external start trigger mode
     */
    public int getExternalStartTriggerMode() {
        // Field values 0 and 4 both read as START_TRIGGER_ALWAYS_ENABLED, and 1 and 5 both read as
        // NO_EXTERNAL_START_TRIGGER.
        switch (rawJEM.unsignedGetField(modeRegAddress, TCx_MR_STRTMD_LSB, TCx_MR_STRT_POL_MD_SIZ)) {
            case 0:             return START_TRIGGER_ALWAYS_ENABLED;
            case 1:             return NO_EXTERNAL_START_TRIGGER;
            case 2:             return CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED;
            case 3:             return CONTROL_SIGNAL_2_TRAILING_EDGE_ENABLED;
            case 4:             return START_TRIGGER_ALWAYS_ENABLED;
            case 5:             return NO_EXTERNAL_START_TRIGGER;
            case 6:             return CONTROL_SIGNAL_1_LEADING_EDGE_ENABLED;
            case 7:             return CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED;
            default: return (-1);
        }
    }

    /**
     * Note that not all source and edge combinations are possible.  Only the following
     * combinations are allowed:<br>
     *     EXTCONTROL1 - leading edge<br>
     *     EXTCONTROL1 - trailing edge<br>
     *     EXTCONTROL2 - leading edge<br>
     *     EXTCONTROL2 - trailing edge<br>
     *     Timer disabled<br>
     *     Timer enabled only via master timer enable and trigger<br>
     *
     * @param mode
     */
    public void setExternalTimerEnableMode(int mode) {
        // The enable field accepts TIMER_DISABLED (field value 4) and
        // TIMER_ENABLED_ONLY_VIA_MTEN_AND_TRIGGER (field value 5), plus the 0x202..0x207 range.
        if( (mode != TIMER_DISABLED) &&
            (mode != TIMER_ENABLED_ONLY_VIA_MTEN_AND_TRIGGER) &&
            ((mode < CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED) || (mode > CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED))
          ) {
            String message = "Invalid parameter sent to setExternalTimerEnableMode\n"
                         + "tcNumber = " + tcNumber + "\n"
                         + "mode = " + mode + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }

        rawJEM.setField(mode, modeRegAddress, TCx_MR_TMREN_LSB, TCx_MR_TMREN_POL_MD_SIZ);
    }

    /**
     * @return external timer enable mode
     */
    public int getExternalTimerEnableMode() {
        // Field values 0 and 4 both read as TIMER_DISABLED, and 1 and 5 both read as
        // TIMER_ENABLED_ONLY_VIA_MTEN_AND_TRIGGER.
        switch (rawJEM.unsignedGetField(modeRegAddress, TCx_MR_TMREN_LSB, TCx_MR_TMREN_POL_MD_SIZ)) {
            case 0:             return TIMER_DISABLED;
            case 1:             return TIMER_ENABLED_ONLY_VIA_MTEN_AND_TRIGGER;
            case 2:             return CONTROL_SIGNAL_1_TRAILING_EDGE_ENABLED;
            case 3:             return CONTROL_SIGNAL_2_TRAILING_EDGE_ENABLED;
            case 4:             return TIMER_DISABLED;
            case 5:             return TIMER_ENABLED_ONLY_VIA_MTEN_AND_TRIGGER;
            case 6:             return CONTROL_SIGNAL_1_LEADING_EDGE_ENABLED;
            case 7:             return CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED;
            default: return (-1);
        }
    }

    /**
     * Writes the reload register.
     *
     * @param value
     */
    public void setReloadRegisterValue(int value) {
        // Writes a full 32-bit word, while getReloadRegisterValue returns only 16 bits. Values
        // above 0xFFFF therefore do not read back unchanged.
        rawJEM.set(reloadRegAddress, value);
    }

    /**
     * @return The value in the reload register
     */
    public int getReloadRegisterValue() {
        // getChar yields an unsigned 16-bit value in the range 0..65535.
        return rawJEM.getChar(reloadRegAddress);
    }

    /**
     * This method forces the timer to the given count value
     *
     * @param val
     */
    public void setCurrentTimeRegisterValue(int val) {
        // Writes a full 32-bit word; the getter reads it back as 16 bits.
        rawJEM.set(currentTimeRegAddress, val);
    }

    /**
     * This method returns the current 16-bit value of the timer.
     *
     * @return The current 16-bit value of the timer
     */
    public int getCurrentTimeRegisterValue() {
        return rawJEM.getChar(currentTimeRegAddress);

    }

    /**
     * This method returns the low 16 bits of a sample value register data object
     * 
     * @param value
     * @return The low 16 bits of the value
     */
    public static int extractSampleTime(int value) {
        // Example: for an SVR word of 0x00021234 this returns 0x1234.
        return (value & TCx_SVR_SNAPSH_MASK);
    }

    /**
     * This method returns the reload count field of a sample value register data object.
     * 
     * @param value
     * @return The number of reload events recorded in the value.
     */
    public static int extractSampleReloadCount(int value) {
        // Example: 0x00021234 gives 2. Only two bits are kept, so 0x00071234 gives 3.
        return ((value >> TCx_SVR_RSLS_LSB) & TCx_SVR_RSLS_MASK);
    }

    /**
     * This method returns the SVR as a 32-bit Data Object with separate snapshots and reload fields.  Use the
     * extractSampleTime() and extractSampleReloadCount() methods to split it.
     *
     * @return The contents of sample/trigger value register
     */
    public int getSampleValueRegisterDataObject() {
        // Returns the whole 32-bit word; split it with extractSampleTime and
        // extractSampleReloadCount.
        return rawJEM.getInt(sampleTimeRegAddress);
    }

    /**
     * This method returns the 16-bit sample time held in the sample value register.
     *
     * @return The sampled time
     */
    public int getSampleTimeRegisterValue() {
        return rawJEM.getChar(sampleTimeRegAddress);
    }

    /**
     * This method returns an unsigned integer equal to the number of reloads that have occurred
     * since the last sample load occurred.
     *
     * @return The number of reloads recorded since the last sample load
     */
    public int getNumberOfReloadsSinceLastSample() {
        // Reads 16 bits at SVR + 2 (see sampleTimeRegReloadCountAddress) rather than masking a
        // full-word read.
        return rawJEM.getChar(sampleTimeRegReloadCountAddress);
    }

    /**
     * Indicates whether the timer is running or not.
     *
     * @return True if the timer is running, otherwise false
     */
    public boolean isTimerRunning() {
        // TMRRUN (bit 6) and TRGR (bit 5) are status bits. The clear patterns, which cover bits
        // 0-4, never write them.
        return rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_TMRRUN_BIT, 1) == 1;
    }

    /**
     * Returns true if the trigger is currently enabled.
     * 
     * @return True if the trigger is currently enabled, otherwise false
     */
    public boolean isTimerCurrentlyTriggered() {
        return rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_TRGR_BIT, 1) == 1;
    }

    /**
     * Returns true if the trigger cleared interrupt flag is set. This method does not facilitate clearing the flag.
     * 
     * @return The trigger clear interrupt flag state
     */
    public boolean didTriggerClearInterruptOccur() {
        return rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_TCLRINT_BIT, 1) == 1;
    }

    /**
     * Returns true if the trigger set interrupt flag is set. This method does not facilitate clearing the flag.
     *
     * @return The trigger set interrupt flag state
     */
    public boolean didTriggerSetInterruptOccur() {
        return rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_TSETINT_BIT, 1) == 1;
    }

    /**
     * Returns true if the sample load interrupt flag is set. This method does not facilitate clearing the flag.
     * 
     * @return The sample load interrupt flag state
     */
    public boolean didSampleLoadedInterruptOccur() {
        return rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_SMPLINT_BIT, 1) == 1;
    }

    /**
     * Returns true if the reload interrupt flag is set. This method does not facilitate clearing the flag.
     *
     * @return The reload interrupt flag state
     */
    public boolean didReloadInterruptOccur() {
        return rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_RLDINT_BIT, 1) == 1;
    }

    /**
     * Returns true if the time-out interrupt flag is set. This method does not facilitate resetting the flag.
     *
     * @return The time-out interrupt flag state
     */
    public boolean didTimeOutInterruptOccur() {
        return rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_TOINT_BIT, 1) == 1;
    }

    /**
     * This method is responsible for both detecting and clearing the interrupt status flags for this timer counter.
     * The returned 5-bit code indicates which of the timer's internal interrupt conditions existed at the time the method was
     * called. This value can be masked with the *_INTERRUPT_MASK constants defined in this class in order to quickly detect a particular
     * timer condition. The bits returned in the mask are cleared after the method is invoked.
     * <br>
     * TIME_OUT_INTERRUPT_MASK - Set by timer roll-over<br>
     * RELOADED_INTERRUPT_MASK - Set by reload events in the timer<br>
     * SAMPLE_LOADED_INTERRUPT_MASK - Set by sample load triggers in the timer<br>
     * TRIGGER_SET_INTERRUPT_MASK - Set by a trigger set event in the timer<br>
     * TRIGGER_CLEARED_INTERRUPT_MASK - Set by a trigger clear event in the timer<br>
     *
     * @return The five interrupt condition status bits
     */
    public int readAndClear_AllInterruptConditionStates() {
        // Bit positions match the public *_INTERRUPT_MASK constants: 1 time-out, 2 reload, 4
        // sample, 8 trigger set, 0x10 trigger clear. Reading only bits 0-4 keeps TRGR and TMRRUN
        // out of the value written back.
        int status = rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_INT_BITS_LSB, TCx_STICR_INT_BITS_SIZ);
        // Only the flags that were just read are written back as 1, so each cleared flag has first
        // been reported to the caller.
        rawJEM.set(statusAndIntClearRegAddress, status);
        return status;
    }

    /**
     * This method is responsible for detecting and clearing the interrupt status flag for the timer counter.
     * The returned boolean indicates if the timer's trigger clear interrupt occurred during the time the method
     * was called. The bit(s) returned in the mask are cleared after the method is invoked.
     * 
     * @return True if a trigger clear interrupt occurred.
     */
    public boolean readAndClear_TriggerClearInterruptStatus() {
        int newVal;

        // newVal is either 0 or the single trigger-clear bit, so at most that one flag is written
        // as 1.
        newVal = rawJEM.getInt(statusAndIntClearRegAddress) & TCx_STICR_TCLRICLR_PATTERN;
        rawJEM.set(statusAndIntClearRegAddress, newVal);
        return newVal != 0;
    }

    /**
     * This method is responsible for detecting and clearing the interrupt status flag for the timer counter.
     * The returned boolean indicates if the timer's trigger set interrupt occurred during the time the method
     * was called. The bit(s) returned in the mask are cleared after the method is invoked.
     * 
     * @return True if a trigger set interrupt occurred.
     */
    public boolean readAndClear_TriggerSetInterruptStatus() {
        int newVal;

        // newVal is either 0 or the trigger-set bit alone.
        newVal = rawJEM.getInt(statusAndIntClearRegAddress) & TCx_STICR_TSETICLR_PATTERN;
        rawJEM.set(statusAndIntClearRegAddress, newVal);
        return newVal != 0;
    }

    /**
     * This method is responsible for detecting and clearing the interrupt status flag for the timer counter.
     * The returned boolean indicates if the timer's sample load interrupt occurred during the time the method
     * was called. The bit(s) returned in the mask are cleared after the method is invoked.
     * 
     * @return True if a sample load interrupt occurred.
     */
    public boolean readAndClear_SampleLoadedInterruptStatus() {
        int newVal;

        // newVal is either 0 or the sample-loaded bit alone.
        newVal = rawJEM.getInt(statusAndIntClearRegAddress) & TCx_STICR_SMPLICLR_PATTERN;
        rawJEM.set(statusAndIntClearRegAddress, newVal);
        return newVal != 0;
    }

    /**
     * This method is responsible for detecting and clearing the interrupt status flag for the timer counter.
     * The returned boolean indicates if the timer's reload interrupt occurred during the time the method was
     * called. The bit(s) returned in the mask are cleared after the method is invoked.
     *
     * @return True if a reload interrupt occurred.
     */
    public boolean readAndClear_ReloadInterruptStatus() {
        int newVal;

        // newVal is either 0 or the reload bit alone.
        newVal = rawJEM.getInt(statusAndIntClearRegAddress) & TCx_STICR_RLDICLR_PATTERN;
        rawJEM.set(statusAndIntClearRegAddress, newVal);
        return newVal != 0;
    }

    /**
     * This method is responsible for detecting and clearing the interrupt status flag for the timer counter.
     * The returned boolean indicates if the timer's time out interrupt occurred during the time the method
     * was called. The bit(s) returned in the mask are cleared after the method is invoked.
     *
     * @return True if a time out interrupt occurred.
     */
    public boolean readAndClear_TimeOutInterruptStatus() {
        int newVal;

        // newVal is either 0 or the time-out bit alone.
        newVal = rawJEM.getInt(statusAndIntClearRegAddress) & TCx_STICR_TOICLR_PATTERN;
        rawJEM.set(statusAndIntClearRegAddress, newVal);
        return newVal != 0;
    }

    /**
     * Clear the trigger clear interrupt status
     */
    public void resetTriggerClearInterruptStatus() {
        // Writes only bit 4 as 1. Unlike readAndClear_TriggerClearInterruptStatus, the flag's
        // state is not read first.
        rawJEM.set(statusAndIntClearRegAddress,TCx_STICR_TCLRICLR_PATTERN);
    }

    /**
     * Clear the trigger set interrupt status
     */
    public void resetTriggerSetInterruptStatus() {
        rawJEM.set(statusAndIntClearRegAddress,TCx_STICR_TSETICLR_PATTERN);
    }

    /**
     * Clear the sample loaded interrupt status
     */
    public void resetSampleLoadedInterruptStatus() {
        rawJEM.set(statusAndIntClearRegAddress,TCx_STICR_SMPLICLR_PATTERN);
    }

    /**
     * Clear the reloaded interrupt status
     */
    public void resetReloadInterruptStatus() {
        rawJEM.set(statusAndIntClearRegAddress,TCx_STICR_RLDICLR_PATTERN);
    }

    /**
     * Clear the time-out interrupt status
     */
    public void resetTimeOutInterruptStatus() {
        rawJEM.set(statusAndIntClearRegAddress,TCx_STICR_TOICLR_PATTERN);
    }

    /**
     * Determines if this TimerCounter's interrupts are enabled
     *
     * @return True if interrupts are enabled, otherwise false
     */
    public boolean isGlobalInterruptEnabled() {
        // The enable lives in the shared GMR, at this timer's bit (6, 7 or 23).
        return rawJEM.unsignedGetField(GPTC_GMR_ADRS, tcIntEnableBitOffset, 1) == 1;
    }

    /**
     * Sets the value of the GlobalInterruptEnabled property for this TimerCounter's interrupts
     *
     * @param enabled
     */
    public void setGlobalInterruptEnabled(boolean enabled) {
        // This is a read-modify-write of the shared GMR that changes only this timer's interrupt
        // enable bit.
        rawJEM.setField(enabled ? 1 : 0, GPTC_GMR_ADRS, tcIntEnableBitOffset, 1);
    }

    /**
     * Determines if the timer is enabled
     *
     * @return True if the timer is enabled, otherwise false
     */
    public boolean isMasterTimerEnabled() {
        return rawJEM.unsignedGetField(GPTC_GMR_ADRS, masterTimerEnableBitOffset, 1) == 1;
    }

    /**
     * Controls whether the timer is allowed to run or not. This enable source is independent of the
     * internal triggers, etc.  These can stop the timer if they are programmed to stop the timer
     * using this bit.  If an external enable mode is selected, the timer is not counting until it
     * receives either a polarity transition (both polarities) or a one value received via the
     * appropriate control pin.  If the external enable fields are used to select one of the
     * internal control inputs for the appropriate timer, memory spaced associated with Control
     * Input 1 and Control Input 2 are available for use and are modified by timer events.
     *
     * @param enabled
     */
    public void setMasterTimerEnabled(boolean enabled) {
        // Changes only this timer's bit (0, 1 or 2) in the shared GMR.
        rawJEM.setField(enabled ? 1 : 0, GPTC_GMR_ADRS, masterTimerEnableBitOffset, 1);
    }

    /**
     * This method sets these master timer control lines for all 3 timers at once.
     * Bit0 correspondes to Timer0, etc.
     *
     * @param masterTimerControls
     */
    public static void setAllMasterTimerEnabledControls(int masterTimerControls) {
        // Writes all three enables at once. Example: 5 (binary 101) enables timers 0 and 2 and
        // disables timer 1.
        rawJEM.setField(masterTimerControls, GPTC_GMR_ADRS, GMR_MTEN_LSB, GMR_MTEN_SIZ);
    }

    /**
     * This method gets all 3 master timer enable controls
     * Bit0 correspondes to Timer0, etc.
     *
     * @return                      The master timer enable bits of all timer counters
     */
    public static int getAllMasterTimerEnabledControls() {
        // Masked with 7, so the result is always 0..7, with bit n standing for timer n.
        return rawJEM.unsignedGetField(GPTC_GMR_ADRS, GMR_MTEN_LSB, GMR_MTEN_SIZ) & GMR_MTEN_MSK;
    }

    /**
     * This method configures the I/O Line A output for the specified timer counter.  Only one function at a time can use any of
     * the I/O lines.  This act of configuring one I/O line to one function consequently changes any previous functional use
     * state for this line to a DISCONNECTED state.
     * Note: the mode value being configured to the selected I/O line must be from the set known to be valid. These are as
     * supplied as constants in this class. An IllegalArgumentException is thrown if the value does not match one of these patterns.
     * 
     * @param mode
     */
    public void setMode_IO_Line_A(int mode) {
        // Example: for timer 1 the offset is 17 + 4 = 21, which is IOMR_T1AOSEL_LSB.
        int tcOffset = (tcNumber << 2);
        int offset = IOMR_T0AOSEL_LSB + tcOffset;

        // This check comes first because INPUT_MODE would fail the key check below (0x55000000 &
        // 0xE000001F is 0x40000000). It writes field value 0 instead.
        if (mode == INPUT_MODE) {
            rawJEM.setField(0, GPTC_IOMR_ADRS, offset, IOMR_TxAOSEL_SIZ);
        } else {
            // The pattern is rejected if its two bits at this timer's offset are 0, or if its key
            // bits differ from GPTC_IOMR_MODE_KEY. The same constant can therefore be valid for
            // one timer and rejected for another.
            if (((mode >>> offset) & ((1 << IOMR_TxAOSEL_SIZ) - 1)) == 0
                || (mode & GPTC_IOMR_MASK) != GPTC_IOMR_MODE_KEY) {
                String message = "Invalid parameter sent to setMode_IO_Line_A"
                             + "\ntcNumber = " + tcNumber
                             + "\nmode = " + mode;
                logErrorCondition(message);
                throw new IllegalArgumentException(message);
            }
            // The stored field value is bits offset..offset+1 of mode, the same two bits that were
            // tested above.
            rawJEM.setField(mode >>> offset, GPTC_IOMR_ADRS, offset, IOMR_TxAOSEL_SIZ);
        }
    }

    /**
     * Returns the mode of the I/O Line A Output for a specific timer counter
     *
     * @return Contents of the I/O line A mode field defining the I/O functions to which it may be connected
     */
    public int getMode_IO_Line_A() {
        // Each inner switch covers the four values of the 2-bit select field. The constant
        // returned for a given field value differs from timer to timer.
        switch (tcNumber) {
            case 0:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T0AOSEL_LSB, IOMR_TxAOSEL_SIZ)) {
                    case 0:
                        return INPUT_MODE;
                    case 1:
                        return TIMER_0_OUTPUT;
                    case 2: return TIMER_0_OUTPUT_DIVIDE_BY_2;
                    case 3:
                        return TIMER_2_OUTPUT;
                }

            case 1:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T1AOSEL_LSB, IOMR_TxAOSEL_SIZ)) {
                    case 0:
                        return INPUT_MODE;
                    case 1:
                        return TIMER_1_OUTPUT;
                    case 2:
                        return TIMER_1_OUTPUT_DIVIDE_BY_2;
                    case 3:
                        return TIMER_0_OUTPUT;
                }

            case 2:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T2AOSEL_LSB, IOMR_TxAOSEL_SIZ)) {
                    case 0:
                        return INPUT_MODE;
                    case 1:
                        return TIMER_2_OUTPUT;
                    case 2:
                        return TIMER_2_OUTPUT_DIVIDE_BY_2;
                    case 3:
                        return PULSE_WIDTH_MODULATOR_1_OUTPUT;
                }
         }
        return (-1);
    }

    /**
     * This method configures the I/O Line B to the specified output type for this timer. Only one function at a time can use any of the I/O
     * lines.  This act of configuring one I/O line to one function consequently changes any
     * previous functional use state for this line to a DISCONNECTED state.
     *
     * @param mode
     */
    public void setMode_IO_Line_B(int mode) {
        // Example: for timer 2 the offset is 19 + 8 = 27, which is IOMR_T2BOSEL_LSB.
        int tcOffset = (tcNumber << 2);
        int offset = IOMR_T0BOSEL_LSB + tcOffset;

        // As with line A, INPUT_MODE is matched before the key check, which it would fail, and
        // writes field value 0.
        if (mode == INPUT_MODE) {
            rawJEM.setField(0, GPTC_IOMR_ADRS, offset, IOMR_TxBOSEL_SIZ);
        } else {
            // The rejection rule is the same as for line A, applied to the two bits at this
            // timer's B-select offset.
            if (((mode >>> offset) & ((1 << IOMR_TxBOSEL_SIZ) - 1)) == 0
                    || (mode & GPTC_IOMR_MASK) != GPTC_IOMR_MODE_KEY) {

                String message = "Invalid parameter sent to setMode_IO_Line_B"
                             + "\ntcNumber = " + tcNumber
                             + "\nmode = " + mode;
                logErrorCondition(message);
                throw new IllegalArgumentException(message);
            }
            rawJEM.setField(mode >>> offset, GPTC_IOMR_ADRS, offset, IOMR_TxBOSEL_SIZ);
        }
    }

    /**
     * Returns current mode of the  I/O Line B Output for a specific timer.
     *
     * @return Contents of the I/O line B mode field defining the I/O functions to which it may be connected
     */
    public int getMode_IO_Line_B() {
        // For timers 1 and 2, field value 3 reads as PULSE_WIDTH_MODULATOR_2_OUTPUT; for timer 0
        // it reads as PULSE_WIDTH_MODULATOR_1_OUTPUT.
        switch (tcNumber) {
            case 0:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T0BOSEL_LSB, IOMR_TxBOSEL_SIZ)) {
                    case 0:
                        return INPUT_MODE;
                    case 1:
                        return TIMER_0_OUTPUT;
                    case 2: return TIMER_0_OUTPUT_DIVIDE_BY_2;
                    case 3:
                        return PULSE_WIDTH_MODULATOR_1_OUTPUT;
                }

            case 1:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T1BOSEL_LSB, IOMR_TxBOSEL_SIZ)) {
                    case 0:
                        return INPUT_MODE;
                    case 1:
                        return TIMER_1_OUTPUT;
                    case 2:
                        return TIMER_1_OUTPUT_DIVIDE_BY_2;
                    case 3:
                        return PULSE_WIDTH_MODULATOR_2_OUTPUT;
                }

            case 2:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T2BOSEL_LSB, IOMR_TxBOSEL_SIZ)) {
                    case 0:
                        return INPUT_MODE;
                    case 1:
                        return TIMER_2_OUTPUT;
                    case 2:
                        return TIMER_2_OUTPUT_DIVIDE_BY_2;
                    case 3:
                        return PULSE_WIDTH_MODULATOR_2_OUTPUT;
                }
        }
        return (-1);
    }

    /**
     * This method configures a specified timer Control Input 1 line to a specified input
     * source. Only one function at a time can use the Control Input Line.  This act of configuring Control Input 1 to a
     * specified function consequently changes any previous functional use state for this Control Input Line.
     * <br><br>
     * <b>Note:</b> the mode value being configured to the selected Control Input line must be from the set known to be
     * valid. These are as supplied as constants in this class. An IllegalArgumentException is thrown if the value does
     * not match one of these patterns.
     *
     * @param mode
     */
    public void setMode_Control_Input_1(int mode) {
        int tcOffset = (tcNumber << 2);
        // Example: for timer 1 the offset is 5 + 4 = 9, which is IOMR_T1CS1_LSB.
        int offset = IOMR_T0CS1_LSB + tcOffset;

        // INPUT_LINE_A would fail the key check (0x66000000 & 0xE000001F is 0x60000000), so it is
        // matched first and writes field value 0.
        if (mode == INPUT_LINE_A) {
            rawJEM.setField(0, GPTC_IOMR_ADRS, offset, IOMR_TxBOSEL_SIZ);
        } else {
            // A non-default source is rejected if its two bits at this timer's CS1 offset are 0 or
            // if its key bits do not match.
            if (((mode >>> offset) & ((1 << IOMR_TxBOSEL_SIZ) - 1)) == 0
                    || (mode & GPTC_IOMR_MASK) != GPTC_IOMR_MODE_KEY) {
                String message = "Invalid parameter sent to setMode_IO_Line_B"
                             + "\ntcNumber = " + tcNumber
                             + "\nmode = " + mode;
                logErrorCondition(message);
                throw new IllegalArgumentException(message);
            }
            rawJEM.setField(mode >>> offset, GPTC_IOMR_ADRS, offset, IOMR_TxBOSEL_SIZ);
        }
    }

    /**
     * This method returns current mode of the previously configured
     * input source for the specified timer's Control Input 1 line. This value corresponds to
     * a preset list of states defined as constants in this class.
     * 
     * @return Returns the source previously assigned to the Control Input 1 line, or -1 for an invalid timer number.
     */
    public int getMode_Control_Input_1() {
        // Field values 0 and 1 mean lines A and B for every timer. Values 2 and 3 select a
        // different source for each timer.
        switch (tcNumber) {
            case 0:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T0CS1_LSB, IOMR_TxCS1_SIZ)) {
                    case 0:
                        return INPUT_LINE_A;
                    case 1:
                        return INPUT_LINE_B;
                    case 2:
                        return TIMER_1_OUTPUT;
                    case 3:
                        return TIMER_2_OUTPUT;
                }

            case 1:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T1CS1_LSB, IOMR_TxCS1_SIZ)) {
                    case 0:
                        return INPUT_LINE_A;
                    case 1:
                        return INPUT_LINE_B;
                    case 2:
                        return TIMER_0_OUTPUT;
                    case 3:
                        return TIMER_2_OUTPUT;
                }

            case 2:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T2CS1_LSB, IOMR_TxCS1_SIZ)) {
                    case 0:
                        return INPUT_LINE_A;
                    case 1:
                        return INPUT_LINE_B;
                    case 2:
                        return TIMER_1_OUTPUT;
                    case 3:
                        return TIMER_1_OUTPUT_AND_TIMER_0_OUTPUT;
                }
        }
        return (-1);
    }

    /**
     * This method configures a specified timer Control Input 2 line to a specified input source. Only one function at a time can use
     * the associated Control Input Line.  This act of configuring Control Input 2 to a specified function consequently changes any
     * previous functional use state for this Control Input Line.
     * <br>
     * <b>Note:</b> the mode value being configured to the selected Control Input line must be from the set known to be valid.
     * These are as supplied as constants in this class. An IllegalArgumentException is thrown if the value does not
     * match one of these patterns.
     *
     * @param mode
     */
    public void setMode_Control_Input_2(int mode) {
        int tcOffset = (tcNumber << 2);
        // Example: for timer 2 the offset is 7 + 8 = 15, which is IOMR_T2CS2_LSB.
        int offset = IOMR_T0CS2_LSB + tcOffset;

        // As for Control Input 1, INPUT_LINE_A bypasses the key check and writes field value 0.
        if (mode == INPUT_LINE_A) {
            rawJEM.setField(0, GPTC_IOMR_ADRS, offset, IOMR_TxBOSEL_SIZ);
        } else {
            if (((mode >>> offset) & ((1 << IOMR_TxBOSEL_SIZ) - 1)) == 0
                    || (mode & GPTC_IOMR_MASK) != GPTC_IOMR_MODE_KEY) {
                String message = "Invalid parameter sent to setMode_IO_Line_B"
                             + "\ntcNumber = " + tcNumber
                             + "\nmode = " + mode;
                logErrorCondition(message);
                throw new IllegalArgumentException(message);
            }
            rawJEM.setField(mode >>> offset, GPTC_IOMR_ADRS, offset, IOMR_TxBOSEL_SIZ);
        }
    }

    /**
     * This method returns current mode of the specified timer's Control Input 2 previously configured
     * input source. This value corresponds to a preset list of states defined as
     * constants in this class.
     *
     * @return Returns the source previously assigned to the Control Input 2 line, or -1 for an invalid timer number.
     */
    public int getMode_Control_Input_2() {
        switch (tcNumber) {
            case 0:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T0CS2_LSB, IOMR_TxCS2_SIZ)) {
                    case 0:
                        return INPUT_LINE_A;

                    case 1:
                        return INPUT_LINE_B;

                    case 2:
                        return TIMER_1_OUTPUT;

                    case 3:
                        return TIMER_2_OUTPUT;
                }

            case 1:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T1CS2_LSB, IOMR_TxCS2_SIZ)) {
                    case 0:
                        return INPUT_LINE_A;

                    case 1:
                        return INPUT_LINE_B;

                    case 2:
                        return TIMER_0_OUTPUT;

                    case 3:
                        return TIMER_2_OUTPUT;
                }

            case 2:
                switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_T2CS2_LSB, IOMR_TxCS2_SIZ)) {
                    case 0:
                        return INPUT_LINE_A;
                    case 1:
                        return INPUT_LINE_B;

                    case 2:
                        return TIMER_0_OUTPUT;

                    case 3:
                        return TIMER_1_OUTPUT_AND_TIMER_0_OUTPUT;
                }
        }
        return (-1);
    }

    /**
     * Get the selected timer clock source: the prescaler output or the external clock input
     *
     * @return The code representing one of the two possible clock sources
     */
    public int getClockSource() {
        // Example: a stored bit of 1 gives 0x261, EXTERNAL_CLOCK_INPUT; a stored bit of 0 gives
        // 0x260, PRESCALER_CLOCK_OUTPUT.
        return 0x260 | rawJEM.unsignedGetField(GPTC_IOMR_ADRS, clockSelectBitOffset, 1);
    }

    /**
     *  This code configures the clock source for the indicated timer counter to be either the prescaler's
     *  output or the external clock input. The value received by this method must be
     *  PRESCALER_CLOCK_OUTPUT or EXTERNAL_CLOCK_INPUT, otherwise an IllegalArgumentException is thrown.
     *  Note: this setting is not dependent on whether or not the timer is enabled. However, the timer will not operate
     *  if this timer counter is not enabled or if the prescaler has been disabled.
     *
     * @param clockSource
     */
    public void setClockSource(int clockSource) {
        if ((clockSource != PRESCALER_CLOCK_OUTPUT) && (clockSource != EXTERNAL_CLOCK_INPUT)) {
            String message = "Invalid parameter sent to setClockSource\ntcNumber = " + tcNumber + "\n"
                         + "clockSource = " + clockSource + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }
        // The low bit of the constant is the stored value: 0 for the prescaler output and 1 for
        // the external input.
        rawJEM.setField(clockSource, GPTC_IOMR_ADRS, clockSelectBitOffset, 1);
    }

    /**
     * Returns the current active level of the specified I/O Line A output
     *
     * @return The active level code for the specified I/O line
     */
    public int get_IO_Line_A_Polarity() {
        // Returns 0x270 (POLARITY_ACTIVE_STATE_LOW) or 0x271 (POLARITY_ACTIVE_STATE_HIGH).
        return 0x270 | rawJEM.unsignedGetField(GPTC_IOPR_ADRS, IO_Line_A_PolarityBitOffset, 1);
    }

    /**
     *  Method used to select the active level of the specified I/O Line A output.
     *  The code received by this method must be POLARITY_ACTIVE_STATE_LOW or
     *  POLARITY_ACTIVE_STATE_HIGH, otherwise an IllegalArgumentException is thrown.
     *
     * @param activeState
     */
    public void set_IO_Line_A_Polarity(int activeState) {
        if ((activeState != POLARITY_ACTIVE_STATE_LOW) && (activeState != POLARITY_ACTIVE_STATE_HIGH)) {
            String message = "Invalid parameter sent to set_IO_Line_A_Polarity\ntcNumber = " + tcNumber + "\n"
                         + "activeState = " + activeState + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }
        // Stores the low bit of the constant, 0 for low and 1 for high, at this timer's line-A bit
        // in the shared IOPR.
        rawJEM.setField(activeState, GPTC_IOPR_ADRS, IO_Line_A_PolarityBitOffset, 1);
    }

    /**
     *  This method returns the currently programmed I/O Line B output polarity,
     *  as one of the POLARITY_ACTIVE_STATE_* constants in this class.
     *
     * @return The polarity code of specified I/O line
     */
    public int get_IO_Line_B_Polarity() {
        return 0x270 | rawJEM.unsignedGetField(GPTC_IOPR_ADRS, IO_Line_B_PolarityBitOffset, 1);
     }

    /**
     * Method used to select the active level of the specified I/O Line B output.
     *  The code received by this method must be POLARITY_ACTIVE_STATE_LOW or
     *  POLARITY_ACTIVE_STATE_HIGH, otherwise an IllegalArgumentException is thrown.
     *
     * @param activeState
     */
    public void set_IO_Line_B_Polarity(int activeState) {
        if ((activeState != POLARITY_ACTIVE_STATE_LOW) && (activeState != POLARITY_ACTIVE_STATE_HIGH)) {
            String message = "Invalid parameter sent to set_IO_Line_B_Polarity\ntcNumber = " + tcNumber + "\n"
                         + "activeState = " + activeState + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }
        // Stores the low bit of the constant at this timer's line-B bit (6, 7 or 8) in the shared
        // IOPR.
        rawJEM.setField(activeState, GPTC_IOPR_ADRS, IO_Line_B_PolarityBitOffset, 1);
    }

    /**
     * @return The active edge code of the external clock input
     */
    public int getExtClockInputActiveEdge() {
        // Returns 0x280 (FALLING_ACTIVE_EDGE) or 0x281 (RISING_ACTIVE_EDGE).
        return 0x280 | rawJEM.unsignedGetField(GPTC_IOPR_ADRS, clockPolarityBitOffset, 1);

    }

    /**
     * Method used to select the active edge of the external clock input.
     * The code received by this method must be RISING_ACTIVE_EDGE or FALLING_ACTIVE_EDGE,
     * otherwise an IllegalArgumentException is thrown.
     *
     * @param activeEdge
     */
    public void setExtClockInputActiveEdge(int activeEdge) {
        if ((activeEdge != RISING_ACTIVE_EDGE) && (activeEdge != FALLING_ACTIVE_EDGE)) {
            String message = "Invalid parameter sent to setExtClockInputActiveEdge\ntcNumber = " + tcNumber + "\n"
                         + "activeEdge = " + activeEdge + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }
        // Stores 0 for the falling edge and 1 for the rising edge at this timer's clock-polarity
        // bit.
        rawJEM.setField(activeEdge, GPTC_IOPR_ADRS, clockPolarityBitOffset, 1);
    }

    /**
     * Triggers a load of this timer's sample register.
     */
    public void loadSampleRegister() {
        // GTR is written as a whole word carrying only this timer's command bit. It is not a
        // read-modify-write.
        rawJEM.set(GPTC_GTR_ADRS, triggerSampleRegLoadBitPattern);
    }

    /**
     * Upon assertion of this control, the timer's current time register
     * is loaded with the contents of the timer reload register.
     */
    public void loadTimerFromReloadRegister() {
        // This is a whole-word GTR write with only this timer's reload bit set.
        rawJEM.set(GPTC_GTR_ADRS, triggerTimerReloadBitPattern);
    }

    /**
     * Sets (starts) or clears (stops) this timer's trigger.
     *
     * @param set
     */
    public void setTimerTriggerRegister(boolean set) {
        if (set) {
            // This is a whole-word GTR write with only this timer's start bit set; the else branch
            // sends only its stop bit.
            rawJEM.set(GPTC_GTR_ADRS, setTimerTriggerRegBitPattern);
        } else {
            rawJEM.set(GPTC_GTR_ADRS, resetTimerTriggerRegBitPattern);
        }
    }

    /**
     * Checks to see if any interrupt condition flags are set for this TimerCounter. This method does not
     * facilitate clearing any of the flags for this TimerCounter.
     *
     * @return True if at least one of the interrupt flags are set, otherwise false
     */
    public boolean didTimerInterruptOccur() {
        // Tests only the five flag bits 0-4, so TRGR and TMRRUN never make this return true.
        return (rawJEM.unsignedGetField(statusAndIntClearRegAddress, TCx_STICR_INT_BITS_LSB, TCx_STICR_INT_BITS_SIZ) != 0);
    }

    //  ==================================================================================
    //  These static methods are the logically higher level methods that affect
    //  the timer counter module as a whole.
    //  ==================================================================================
    /**
     * Resets the whole GPTC module to its default state.
     */
    public static void resetGPTC() {
        // Disable all timers, wavefom generators and the prescaler
        rawJEM.set(GPTC_GMR_ADRS, 0x00000000);

        // Clear the I/O mode register
        rawJEM.set(GPTC_IOMR_ADRS, 0x00000000);

        // Select non-complemented output signals (not really necessary)
        rawJEM.set(GPTC_IOPR_ADRS, 0x00000000);

        // Start the prescaler
        rawJEM.set(GPTC_GTR_ADRS, 0x00001000);

        // Zeroing GMR at the start clears every bit in it, including all master enables, the
        // interrupt enables, PSCEN (bit 3) and TSTRSTOP (bit 4); nothing later in this method sets
        // GMR bits again. In the default mode value 0x4924, each of the five 3-bit fields (bits
        // 0-14) holds 4. The getters read that back as TIMER_DISABLED,
        // START_TRIGGER_ALWAYS_ENABLED, NO_EXTERNAL_STOP_TRIGGER, NO_EXTERNAL_RELOAD and
        // NO_EXTERNAL_SAMPLE. Bits 15-19, the interrupt enables, are 0.
        rawJEM.set(GPTC0_MR_ADRS, DEFAULT_TIMER_MODE);
        rawJEM.set(GPTC1_MR_ADRS, DEFAULT_TIMER_MODE);
        rawJEM.set(GPTC2_MR_ADRS, DEFAULT_TIMER_MODE);

        // Zeroes the reload registers of all three timers.
        rawJEM.set(GPTC0_RLR_ADRS, 0x00000000);
        rawJEM.set(GPTC1_RLR_ADRS, 0x00000000);
        rawJEM.set(GPTC2_RLR_ADRS, 0x00000000);

        // Zeroes the count registers. This comes before the sample-all trigger below, so that
        // trigger is issued with every count at 0.
        rawJEM.set(GPTC0_CTR_ADRS, 0x00000000);
        rawJEM.set(GPTC1_CTR_ADRS, 0x00000000);
        rawJEM.set(GPTC2_CTR_ADRS, 0x00000000);

        // Load the sample registers of all timers
        rawJEM.set(GPTC_GTR_ADRS, GTR_SAMPLE_ALL_TIMERS);

        // Pulse all polarity bits high, then low again
        rawJEM.set(GPTC_IOPR_ADRS, 0x0000FFFF);
        // IOPR is left at 0, which is the same state it held before the pulse.
        rawJEM.set(GPTC_IOPR_ADRS, 0x00000000);

        // Clear all interrupt status flags
        rawJEM.set(GPTC0_STICR_ADRS, GPTCx_STICR_CLEAR_ALL);
        // The flags are cleared after all the register writes above, so flags raised during the
        // reset do not remain set.
        rawJEM.set(GPTC1_STICR_ADRS, GPTCx_STICR_CLEAR_ALL);
        rawJEM.set(GPTC2_STICR_ADRS, GPTCx_STICR_CLEAR_ALL);

        // Zeroes the prescaler reload register. The earlier prescaler start was issued before this
        // write; the second start follows it.
        rawJEM.set(GPTC_PRR_ADRS, 0x00000000);

        // Start the prescaler
        rawJEM.set(GPTC_GTR_ADRS, GTR_STRT_PSC_PATTERN);
        // Waveform modules are reset last, after the timers they are attached to. Because this
        // runs from the static initializer, loading TimerCounter also loads WaveformModule.
        WaveformModule.resetAllWaveformModules();
    }

    /**
     * Checks the GPTC interrupt status register and the timer counter 2 interrupt flags.
     *
     * @return True if any of them is set
     */
     public static boolean isGPTCInterruptPending() {
        // ORs the module's whole ISR word with timer 2's five STICR flags. The STICR flags of
        // timers 0 and 1 are not read here.
        return ((rawJEM.getInt(GPTC_ISR_ADRS) | rawJEM.unsignedGetField(
            GPTC2_STICR_ADRS, TCx_STICR_INT_BITS_LSB, TCx_STICR_INT_BITS_SIZ)) != 0);
    }

    /**
     * @return True if the GPTC is suspended while the CPU is halted
     */
     public static boolean isGPTCSuspendOnCPUHaltEnabled() {
        return rawJEM.unsignedGetField(GPTC_GMR_ADRS, GMR_TSTRSTOP_BIT, 1) == 1;
    }

    /**
     * Controls whether the GPTC is suspended while the CPU is halted
     *
     * @param enabled
     */
     public static void setGPTCSuspendOnCPUHaltEnabled(boolean enabled) {
        // Changes only GMR bit 4, which is shared by the whole module.
        rawJEM.setField(enabled ? 1 : 0, GPTC_GMR_ADRS, GMR_TSTRSTOP_BIT, 1);
    }

    /**
     * Writes the prescaler reload register
     *
     * @param value
     */
     public static void setPrescalerReloadRegisterValue(int value) {
        // Writes a full word, while the getter reads back only 16 bits (0..65535).
        rawJEM.set(GPTC_PRR_ADRS, value);
    }

    /**
     * Gets the user-programmable value associated with the prescaler
     *
     * @return Prescaler's reload register value
     */
     public static int getPrescalerReloadRegisterValue() {
        return rawJEM.getChar(GPTC_PRR_ADRS);
    }

    /**
     * Determines if the prescaler is enabled
     *
     * @return True if the prescaler is enabled.
     */
     public static boolean isPrescalerEnabled() {
        return rawJEM.unsignedGetField(GPTC_GMR_ADRS, GMR_PSCEN_BIT, 1) == 1;
    }

    /**
     * Controls whether the prescaler is allowed to run or not
     *
     * @param enabled
     */
     public static void setPrescalerEnabled(boolean enabled) {
        // Changes only GMR bit 3. resetGPTC clears this bit.
        rawJEM.setField(enabled ? 1 : 0, GPTC_GMR_ADRS, GMR_PSCEN_BIT, 1);
    }

    /**
     * Issues a Prescaler Reload command
     */
     public static void loadPrescalerFromReloadRegister() {
        // This is a whole-word GTR write with only the prescaler reload bit (0x4000) set.
        rawJEM.set(GPTC_GTR_ADRS, GTR_RLD_PSC_PATTERN);
    }

    /**
     * Issues a Prescaler Trigger command
     *
     * @param set
     */
     public static void setPrescalerTriggerRegister(boolean set) {
        // The prescaler uses its own start (0x1000) and stop (0x2000) bits in GTR, separate from
        // the timer bits.
        if (set) {
            rawJEM.set(GPTC_GTR_ADRS, GTR_STRT_PSC_PATTERN);
        } else {
            rawJEM.set(GPTC_GTR_ADRS, GTR_STOP_PSC_PATTERN);
        }
    }

    /**
     * Get the selected prescaler clock source
     * 
     * @return PRESCALER_CLOCK_DISABLED, INTERNAL_PERIPHERAL_CLOCK or EXTERNAL_TIMER_0_CLOCK_INPUT
     */
     public static int getPrescalerClockSource() {
        // Field values 2 and 3 both read as EXTERNAL_TIMER_0_CLOCK_INPUT.
        switch (rawJEM.unsignedGetField(GPTC_IOMR_ADRS, IOMR_PSMODE_LSB, IOMR_PSMODE_SIZ)) {
            case 0: return PRESCALER_CLOCK_DISABLED;
            case 1: return INTERNAL_PERIPHERAL_CLOCK;
            case 2: return EXTERNAL_TIMER_0_CLOCK_INPUT;
            case 3: return EXTERNAL_TIMER_0_CLOCK_INPUT;
        }
        return (-1);
    }

    /**
     * This method selects between disabling the prescaler, using the internal peripheral clock as the input signal and using the external
     * timer 0 clock input as the input signal.
     * If the received value is not one of these constants, an IllegalArgumentException is thrown.
     *
     * @param clockSource
     */
     public static void setPrescalerClockSource(int clockSource) {
        if (clockSource != PRESCALER_CLOCK_DISABLED && clockSource != INTERNAL_PERIPHERAL_CLOCK
                && clockSource != EXTERNAL_TIMER_0_CLOCK_INPUT) {
            String message = "Invalid parameter sent to setPrescalerClockSource"
                         + "\nclockSource = " + clockSource + "\n";
            logErrorCondition(message);
            throw new IllegalArgumentException(message);
        }
        // Stores the low two bits of the constant: 0x290 stores 0, 0x291 stores 1 and 0x292 stores
        // 2.
        rawJEM.setField(clockSource, GPTC_IOMR_ADRS, IOMR_PSMODE_LSB, IOMR_PSMODE_SIZ);
    }

    /**
     * Hook for logging error conditions; currently does nothing.
     *
     * @param message
     */
    private static void logErrorCondition(String message) {
    }
}
