package com.ralvenor.alpha24j.frame.request;

import com.ralvenor.alpha24j.element.Elements.CommandCodes;

/**
 * Esta classe representa o comando de execução/parada do controlador
 * (formato escolhido aqui): RUN_STOP e um byte, 1 para executar e 0 para
 * parar. Ele escreve o estado de execução do controlador, por isso a resposta
 * é tratada como a de uma escrita.
 * 
 */
public class RunStopCommand extends Alpha2RequestFrame {

	public enum RunStopCodes {
		RUN, STOP
	}

	private RunStopCodes code;

	public RunStopCommand(byte station, RunStopCodes code) {
		super(station);
		this.code = code;
	}

	@Override
	public byte[] getFrame() {
		return buildFormatB(CommandCodes.RUN_STOP.getCode(),
				new byte[] { (byte) (code == RunStopCodes.RUN ? 1 : 0) });
	}

	@Override
	public boolean isWriteCommandMessage() {
		return true;
	}
}
