package com.ralvenor.alpha24j.frame.response;

import com.ralvenor.alpha24j.element.Elements.ControlCodes;
import com.ralvenor.alpha24j.element.Elements.ErrorCodes;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.serotonin.util.queue.ByteQueue;

/**
 * Esta classe pode gerenciar o Frame de resposta à requisição de comando de
 * verificação de estado da linha(modo).
 * 
 * 
 * 
 */
public class LineCheckResponseFrame extends Alpha2ResponseFrame {

	/**
	 * Until a check succeeds the line reads as not OK and errorCode stays null.
	 */
	private boolean lineStatus = false;
	private ErrorCodes errorCode;

	/**
	 * Contrutor
	 * 
	 * @param sent
	 * @param received
	 * @throws Exception
	 */
	public LineCheckResponseFrame(Alpha2RequestFrame sent, ByteQueue received)
			throws Exception {
		super(sent, received);
	}

	/**
	 * Verifica se o frame recebido é válido para o frame enviado.
	 * 
	 * @throws Exception
	 */
	@Override
	protected void checkAndBuildResponse() throws Exception {

		ensureTrue(received.size() > 4);

		// ACK requires a five-byte frame and means the line is OK. NACK requires six bytes with a
		// valid error code at 5. Any other byte throws and becomes an InvalidFrame.
		byte ackOrNack = received.peek(4);
		if (ackOrNack == ControlCodes.ACK.getCode()) {

			ensureTrue(received.size() == 5);
			this.lineStatus = true;
		} else if (ackOrNack == ControlCodes.NACK.getCode()) {

			ensureTrue(received.size() == 6);
			ensureTrue(ErrorCodes.isValidErrorCode(received.peek(5)));

			this.lineStatus = false;
			this.errorCode = ErrorCodes.toErrorCode(received.peek(5));
		} else
			throw new Exception();
	}

	/**
	 * Devolve o estado da linha
	 * 
	 * @return boolean
	 */
	public boolean isLineOK() {
		return lineStatus;
	}

	/**
	 * Devolve o código do erro
	 * 
	 * @return {@link ErrorCodes}
	 */
	public ErrorCodes getErrorCode() {
		return errorCode;
	}

	/**
	 * Devolve true se a resposta é um Frame de comando de linha.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isLineCheckResponseMessage() {
		return true;
	}
}
