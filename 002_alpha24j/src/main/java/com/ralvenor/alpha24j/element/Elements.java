package com.ralvenor.alpha24j.element;

/**
 * Esta classe agrupa os elementos dos frames do protocolo Alpha2.
 * 
 * Os códigos de comando de escrita e de execução/parada foram escolhidos
 * aqui; os frames existentes fixam apenas o de leitura.
 * 
 */
public class Elements {

	/**
	 * Códigos de controle.
	 */
	public enum ControlCodes {
		STX((byte) 0x02),
		ETX((byte) 0x03),
		ENQ((byte) 0x05),
		ACK((byte) 0x06),
		NACK((byte) 0x15);

		private final byte code;

		ControlCodes(byte code) {
			this.code = code;
		}

		public byte getCode() {
			return code;
		}
	}

	/**
	 * Formatos de frame: A para controle, B para dados.
	 */
	public enum FrameFormat {
		A((byte) 0x40),
		B((byte) 0x41);

		private final byte code;

		FrameFormat(byte code) {
			this.code = code;
		}

		public byte getCode() {
			return code;
		}

		public static boolean isValidFormatNumber(byte number) {
			for (FrameFormat f : values()) {
				if (f.code == number)
					return true;
			}
			return false;
		}
	}

	/**
	 * Códigos de comando.
	 */
	public enum CommandCodes {
		READ((byte) 0x00),
		WRITE((byte) 0x01),
		RUN_STOP((byte) 0x02);

		private final byte code;

		CommandCodes(byte code) {
			this.code = code;
		}

		public byte getCode() {
			return code;
		}
	}

	/**
	 * Códigos de erro enviados pelo controlador.
	 */
	public enum ErrorCodes {
		SUM_CHECK_ERROR((byte) 0x01, "Sum check error"),
		PROTOCOL_ERROR((byte) 0x02, "Protocol error");

		private final byte code;
		private final String description;

		ErrorCodes(byte code, String description) {
			this.code = code;
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public static boolean isValidErrorCode(byte code) {
			return toErrorCode(code) != null;
		}

		/**
		 * Devolve o código de erro, ou null se não existir.
		 */
		public static ErrorCodes toErrorCode(byte code) {
			for (ErrorCodes e : values()) {
				if (e.code == code)
					return e;
			}
			return null;
		}
	}
}
