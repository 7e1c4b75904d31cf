package com.ralvenor.alpha24j;

/**
 * Esta classe localiza um dispositivo do controlador: o código do tipo de
 * dispositivo e o seu número.
 * 
 * Os códigos não fixados pelos frames existentes foram escolhidos aqui:
 * dispositivos de bit 0x41 e 0x42 e dispositivos de palavra (dois bytes,
 * o menos significativo primeiro) com o bit 0x80 ligado.
 * 
 */
public class DeviceLocator {

	/**
	 * Códigos dos tipos de dispositivo.
	 */
	public enum DeviceCodes {
		EXTERNAL_INPUT((byte) 0x41),
		EXTERNAL_OUTPUT((byte) 0x42),
		ANALOG_IN((byte) 0x81),
		COMM_WORD_DEVICE((byte) 0x83);

		private final byte code;

		DeviceCodes(byte code) {
			this.code = code;
		}

		public byte getCode() {
			return code;
		}
	}

	private DeviceCodes code;
	private int number;

	/**
	 * Construtor
	 * 
	 * @param code
	 * @param number
	 */
	public DeviceLocator(DeviceCodes code, int number) {
		this.code = code;
		this.number = number;
	}

	public DeviceCodes getCode() {
		return code;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * Devolve true se o dispositivo ocupa uma palavra (dois bytes).
	 * 
	 * @return boolean
	 */
	public boolean isWordDevice() {
		return (code.getCode() & 0x80) != 0;
	}
}
