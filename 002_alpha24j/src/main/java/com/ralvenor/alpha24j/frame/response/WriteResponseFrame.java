package com.ralvenor.alpha24j.frame.response;

import com.ralvenor.alpha24j.element.Elements.ControlCodes;
import com.ralvenor.alpha24j.element.Elements.ErrorCodes;
import com.ralvenor.alpha24j.element.Elements.FrameFormat;
import com.ralvenor.alpha24j.exception.ErrorMessageException;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.serotonin.util.queue.ByteQueue;

/**
 * Esta classe pode gerenciar o Frame de resposta à requisição de escrita.
 * 
 * 
 * 
 */
public class WriteResponseFrame extends Alpha2ResponseFrame {

	/**
	 * Contrutor
	 * 
	 * @param sent
	 * @param received
	 * @throws Exception
	 */
	public WriteResponseFrame(Alpha2RequestFrame sent, ByteQueue received)
			throws Exception {
		super(sent, received);
	}

	@Override
	protected void checkAndBuildResponse() throws Exception {

		// Must precede the ACK checks, or an error reply would become an InvalidFrame instead of
		// an ErrorResponseFrame.
		checkErrorResponseFrame();

		ensureTrue(received.size() > 5);
		// A successful write has the literal 33 at byte 4, then a second header starting with STX
		// at 5, format A at 7, the station at 8, and ACK at 9.
		ensureTrue(received.peek(4) == 33);
		ensureTrue(received.peek(5) == ControlCodes.STX.getCode());
		ensureTrue(received.peek(6) > 0);
		ensureTrue(received.peek(7) == FrameFormat.A.getCode());
		ensureTrue(received.peek(8) == sent.getStationNumber());
		ensureTrue(received.peek(9) == ControlCodes.ACK.getCode());
	}

	/**
	 * Devolve true se a resposta é um Frame de escrita.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isWriteResponseMessage() {
		return true;
	}

	/**
	 * Lança {@link ErrorMessageException} se o frame recebido for um frame de
	 * erro.
	 * 
	 * @throws Exception
	 */
	private void checkErrorResponseFrame() throws Exception {

		boolean isErrorMessage = false;

		try {

			// Failed checks are swallowed so a normal reply continues. Only a full NACK match,
			// with a valid code at 10, throws, carrying an ErrorResponseFrame built from that
			// code.
			ensureTrue(received.peek(7) == FrameFormat.A.getCode());
			ensureTrue(received.peek(8) == sent.getStationNumber());
			ensureTrue(received.peek(9) == ControlCodes.NACK.getCode());
			ensureTrue(ErrorCodes.isValidErrorCode(received.peek(10)));

			isErrorMessage = true;

		} catch (Exception e) {
		}

		if (isErrorMessage)
			throw new ErrorMessageException(new ErrorResponseFrame(sent,
					received, ErrorCodes.toErrorCode(received.peek(10))));
	}
}
