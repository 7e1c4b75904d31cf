package com.talvetec.drivers.gptc;

import com.talvetec.jem.rawJEM;

/**
 * The waveform generator attached to timer counter 1 or 2. Timer counter 0 has none.
 */
public final class WaveformModule {

    public WaveformModule(int tcNumber, TimerCounter owner) {
    }

    /**
     * Disables both waveform interrupts in the shared GMR and clears their flags in the ISR.
     */
    public static void resetAllWaveformModules() {
        rawJEM.setField(0, TimerCounter.GPTC_GMR_ADRS, TimerCounter.GMR_WF_IE_WF1_BIT, 1);
        rawJEM.setField(0, TimerCounter.GPTC_GMR_ADRS, TimerCounter.GMR_WF_IE_WF2_BIT, 1);
        rawJEM.setField(0, TimerCounter.GPTC_ISR_ADRS, TimerCounter.ISR_WF1_INT_BIT, 1);
        rawJEM.setField(0, TimerCounter.GPTC_ISR_ADRS, TimerCounter.ISR_WF2_INT_BIT, 1);
    }
}
