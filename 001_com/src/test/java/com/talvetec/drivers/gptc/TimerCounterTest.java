/*
 * Exercises the general-purpose timer/counter driver against registers simulated by rawJEM. Timer
 * objects share module-wide registers, so @Before calls resetGPTC and every test starts from
 * zeroed state. The checks cover per-timer settings, the mode validation, and interrupt readout
 * that clears the conditions. They also cover module-wide prescaler and suspend settings, the
 * optional waveform module, and what reset clears.
 */
package com.talvetec.drivers.gptc;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.talvetec.jem.rawJEM;

public class TimerCounterTest {

	@Before
	public void reset() {
		TimerCounter.resetGPTC();
	}

	@Test
	public void configuresATimer() {
		TimerCounter t = new TimerCounter(1);
		assertEquals(1, t.getTimerCounterNumber());
		t.setReloadRegisterValue(1234);
		t.setCurrentTimeRegisterValue(99);
		assertEquals(1234, t.getReloadRegisterValue());
		assertEquals(99, t.getCurrentTimeRegisterValue());
		t.setExternalSampleMode(TimerCounter.CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED);
		assertEquals(TimerCounter.CONTROL_SIGNAL_2_LEADING_EDGE_ENABLED, t.getExternalSampleMode());
		t.setTimeOutInterruptEnabled(true);
		assertTrue(t.isTimeOutInterruptEnabled());
		assertFalse(t.isTriggerSetInterruptEnabled());
		t.setGlobalInterruptEnabled(true);
		assertTrue(t.isGlobalInterruptEnabled());
		t.setMasterTimerEnabled(true);
		// The combined master-enable value holds one bit per timer, so enabling timer 1 alone
		// reads as 1 << 1 = 2.
		assertEquals(2, TimerCounter.getAllMasterTimerEnabledControls());
		t.set_IO_Line_A_Polarity(TimerCounter.POLARITY_ACTIVE_STATE_HIGH);
		assertEquals(TimerCounter.POLARITY_ACTIVE_STATE_HIGH, t.get_IO_Line_A_Polarity());
		// another timer's bits in the shared registers stay as they are
		assertFalse(new TimerCounter(2).isGlobalInterruptEnabled());
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsAnInvalidMode() {
		// 0x208 is not one of the accepted external sample modes, so the setter throws
		// IllegalArgumentException.
		new TimerCounter(0).setExternalSampleMode(0x208);
	}

	@Test
	public void readsAndClearsInterruptStates() {
		TimerCounter t = new TimerCounter(2);
		// The value written at this address is expected to show a pending interrupt, and to read
		// back for timer 2 as exactly the time-out and sample-loaded conditions.
		rawJEM.set(0x09001050, 0x05);
		assertTrue(TimerCounter.isGPTCInterruptPending());
		assertEquals(TimerCounter.TIME_OUT_INTERRUPT_MASK | TimerCounter.SAMPLE_LOADED_INTERRUPT_MASK,
				t.readAndClear_AllInterruptConditionStates());
	}

	@Test
	public void moduleFunctionsAndWaveformModules() {
		TimerCounter.setPrescalerReloadRegisterValue(0x1234);
		assertEquals(0x1234, TimerCounter.getPrescalerReloadRegisterValue());
		TimerCounter.setPrescalerEnabled(true);
		assertTrue(TimerCounter.isPrescalerEnabled());
		TimerCounter.setGPTCSuspendOnCPUHaltEnabled(true);
		assertTrue(TimerCounter.isGPTCSuspendOnCPUHaltEnabled());

		TimerCounter t0 = new TimerCounter(0);
		TimerCounter t1 = new TimerCounter(1);
		// Timer 0 has no waveform module. Timer 1 has one, and returns the same instance on every
		// call.
		assertNull(t0.getWaveformModule());
		assertFalse(t0.waveformModuleExists());
		assertNotNull(t1.getWaveformModule());
		assertSame(t1.getWaveformModule(), t1.getWaveformModule());

		// Waveform bits are set in both the GMR and the ISR so the test can see what resetGPTC
		// clears. Afterwards GMR reads 0, the ISR bits under mask 0x18 are clear, and the
		// prescaler reload is 0.
		rawJEM.setField(3, TimerCounter.GPTC_GMR_ADRS, TimerCounter.GMR_WF_IE_WF1_BIT, 2);
		rawJEM.setField(3, TimerCounter.GPTC_ISR_ADRS, TimerCounter.ISR_WF1_INT_BIT, 2);
		TimerCounter.resetGPTC();
		assertEquals(0, rawJEM.getInt(TimerCounter.GPTC_GMR_ADRS));
		assertEquals(0, rawJEM.getInt(TimerCounter.GPTC_ISR_ADRS) & 0x18);
		assertEquals(0, TimerCounter.getPrescalerReloadRegisterValue());
	}
}
