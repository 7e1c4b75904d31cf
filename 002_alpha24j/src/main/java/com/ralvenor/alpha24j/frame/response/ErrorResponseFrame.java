package com.ralvenor.alpha24j.frame.response;

import com.ralvenor.alpha24j.element.Elements.ControlCodes;
import com.ralvenor.alpha24j.element.Elements.ErrorCodes;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.serotonin.util.queue.ByteQueue;

/**
 * Esta classe pode gerenciar o Frame de resposta com mensagem de erro.
 * 
 * 
 * 
 */
public class ErrorResponseFrame extends Alpha2ResponseFrame {

	/**
	 * Stays null with the two-argument constructor until checkAndBuildResponse succeeds; the
	 * three-argument form sets it without parsing.
	 */
	private ErrorCodes errorCode;

	/**
	 * Contrutor
	 * 
	 * @param sent
	 * @param received
	 * @throws Exception
	 */
	public ErrorResponseFrame(Alpha2RequestFrame sent, ByteQueue received)
			throws Exception {
		super(sent, received);
	}

	/**
	 * Contrutor
	 * 
	 * @param sent
	 * @param received
	 * @param code
	 * @throws Exception
	 */
	public ErrorResponseFrame(Alpha2RequestFrame sent, ByteQueue received,
			ErrorCodes code) throws Exception {
		super(sent, received);

		this.errorCode = code;
	}

	/**
	 * Verifica se o frame recebido é válido para o frame enviado.
	 * 
	 * @throws Exception
	 * 
	 */
	@Override
	protected void checkAndBuildResponse() throws Exception {

		// An error reply is exactly six bytes: the four common header bytes, NACK at 4 and the
		// error code at 5.
		ensureTrue(received.size() == 6);
		ensureTrue(received.peek(4) == ControlCodes.NACK.getCode());
		ensureTrue(ErrorCodes.isValidErrorCode(received.peek(5)));

		this.errorCode = ErrorCodes.toErrorCode(received.peek(5));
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
	 * Devolve true se a resposta é um Frame de erro.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isErrorMessage() {
		return true;
	}
}
