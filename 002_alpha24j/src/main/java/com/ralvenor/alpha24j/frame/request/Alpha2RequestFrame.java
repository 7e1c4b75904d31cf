package com.ralvenor.alpha24j.frame.request;

import com.ralvenor.alpha24j.element.Elements.ControlCodes;
import com.ralvenor.alpha24j.element.Elements.FrameFormat;

import java.io.ByteArrayOutputStream;

/**
 * Esta classe representa um Frame de requisição.
 * 
 * Formato A (controle): STX LEN 0x40 estação CTRL. Formato B (dados): STX LEN
 * 0x41 estação CMD ... ETX SOMAlo SOMAhi. LEN conta os bytes do formato até o
 * último antes do ETX, e a soma é a soma aritmética desses mesmos bytes.
 * 
 */
public abstract class Alpha2RequestFrame {

	protected byte station;

	public Alpha2RequestFrame(byte station) {
		this.station = station;
	}

	/**
	 * Devolve os bytes do frame.
	 * 
	 * @return byte[]
	 */
	public abstract byte[] getFrame();

	public byte getStationNumber() {
		return station;
	}

	public boolean isReadCommandMessage() { return false; }

	public boolean isLineCheckCommandMessage() { return false; }

	public boolean isWriteCommandMessage() { return false; }

	/**
	 * Monta um frame de formato A com o código de controle.
	 */
	protected byte[] buildFormatA(ControlCodes control) {
		return new byte[] { ControlCodes.STX.getCode(), 3, FrameFormat.A.getCode(), station,
				control.getCode() };
	}

	/**
	 * Monta um frame de formato B com o comando e os dados.
	 */
	protected byte[] buildFormatB(byte command, byte[] data) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(FrameFormat.B.getCode());
		body.write(station);
		body.write(command);
		body.write(data, 0, data.length);
		byte[] b = body.toByteArray();
		int sum = 0;
		for (byte x : b)
			sum += x & 0xff;
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(ControlCodes.STX.getCode());
		frame.write(b.length);
		frame.write(b, 0, b.length);
		frame.write(ControlCodes.ETX.getCode());
		frame.write(sum & 0xff);
		frame.write((sum >> 8) & 0xff);
		return frame.toByteArray();
	}
}
