package com.ralvenor.alpha24j.frame.request;

import com.ralvenor.alpha24j.element.Elements.ControlCodes;

/**
 * Esta classe representa o comando de verificação de linha: STX 03 40
 * estação ENQ.
 * 
 */
public class LineCheckCommand extends Alpha2RequestFrame {

	public LineCheckCommand(byte station) {
		super(station);
	}

	@Override
	public byte[] getFrame() {
		return buildFormatA(ControlCodes.ENQ);
	}

	@Override
	public boolean isLineCheckCommandMessage() {
		return true;
	}
}
