package com.ralvenor.alpha24j.frame.response;

import com.ralvenor.alpha24j.element.Elements.ControlCodes;
import com.ralvenor.alpha24j.element.Elements.FrameFormat;
import com.ralvenor.alpha24j.exception.ErrorMessageException;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.serotonin.util.queue.ByteQueue;

/**
 * Esta classe pode gerenciar o Frame de resposta.
 * 
 * 
 * 
 */
public abstract class Alpha2ResponseFrame {

	protected Alpha2RequestFrame sent;
	protected ByteQueue received;

	/**
	 * Verifica o frame recebido e monta a resposta.
	 * 
	 * @throws Exception
	 */
	protected abstract void checkAndBuildResponse() throws Exception;

	/**
	 * Contrutor
	 * 
	 * @param sent
	 * @param received
	 * @throws Exception
	 */
	public Alpha2ResponseFrame(Alpha2RequestFrame sent, ByteQueue received)
			throws Exception {
		this.sent = sent;
		this.received = received;
	}

	/**
	 * Devolve um novo {@link Alpha2ResponseFrame} a partir dos parâmetros
	 * passados. Não significa que a validação do formato foi bem sucedida.
	 * 
	 * @param sent
	 * @param received
	 * @return
	 * @throws Exception
	 */
	public static Alpha2ResponseFrame buildResponseFrame(Alpha2RequestFrame sent,
			ByteQueue received) throws Exception {
		Alpha2ResponseFrame response = null;

		try {
			checkCommonData(sent, received);

			// Error replies are tested first, so a NACK reply becomes an ErrorResponseFrame
			// whatever kind of command was sent.
			if (isErrorMessage(sent, received))
				response = new ErrorResponseFrame(sent, received);
			else if (sent.isReadCommandMessage())
				response = new ReadResponseFrame(sent, received);
			else if (sent.isLineCheckCommandMessage())
				response = new LineCheckResponseFrame(sent, received);
			else if (sent.isWriteCommandMessage())
				response = new WriteResponseFrame(sent, received);
			else
				response = new InvalidFrame(sent, received);

			// An ErrorMessageException thrown by a subclass check replaces the response with the
			// error frame it carries; any other failure yields an InvalidFrame, so validation
			// errors never leave this method.
			response.checkAndBuildResponse();
		} catch (ErrorMessageException errorOnReceiving) {

			response = errorOnReceiving.getErrorFrame();
		} catch (Exception e) {

			response = new InvalidFrame(sent, received);
		}

		return response;
	}

	/**
	 * Devolve true se a resposta é um Frame de erro.
	 * 
	 * @param sent
	 * @param received
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	private static boolean isErrorMessage(Alpha2RequestFrame sent,
			ByteQueue received) throws Exception {

		try {
			// Line check replies are never routed here because LineCheckResponseFrame parses its
			// own NACK form.
			if (sent.isLineCheckCommandMessage())
				return false;

			// A NACK at byte 4 makes ensureTrue throw, and the catch turns that into true;
			// checkCommonData has already guaranteed that byte 4 exists.
			ensureTrue(received.peek(4) != ControlCodes.NACK.getCode());

			return false;

		} catch (Exception e) {

			return true;
		}
	}

	/**
	 * Verifica se os dados em comum com os frames de requisição e resposta são
	 * válidos conforme especificação.
	 * 
	 * @param sent
	 * @param received
	 * @throws Exception
	 */
	private static void checkCommonData(Alpha2RequestFrame sent,
			ByteQueue received) throws Exception {

		// Common header: STX at 0, a positive byte at 1, a valid format number at 2, and the
		// request's station number at 3. Java bytes are signed, so byte 1 values of 128 to 255 are
		// rejected like 0.
		ensureTrue(received.size() > 4);
		ensureTrue(received.peek(0) == ControlCodes.STX.getCode());
		ensureTrue(received.peek(1) > 0);
		ensureTrue(FrameFormat.isValidFormatNumber(received.peek(2)));
		ensureTrue(received.peek(3) == sent.getStationNumber());
	}

	/**
	 * Lança uma exceção se a condição for falsa.
	 * 
	 * @param bool
	 * @throws Exception
	 */
	protected static void ensureTrue(boolean bool) throws Exception {
		if (!bool)
			throw new Exception("ensureTrue: INVALID!");
	}
	
	/**
	 * Devolve true se a resposta é um Frame inválido.
	 * 
	 * @return boolean
	 */
	public boolean isInvalidFrame() { return false; }

	/**
	 * Devolve true se a resposta é um Frame de erro.
	 * 
	 * @return boolean
	 */
	public boolean isErrorMessage() { return false; }

	/**
	 * Devolve true se a resposta é um Frame de leitura.
	 * 
	 * @return boolean
	 */
	public boolean isReadResponseMessage() { return false; }

	/**
	 * Devolve true se a resposta é um Frame de escrita.
	 * 
	 * @return boolean
	 */
	public boolean isWriteResponseMessage() { return false; }

	/**
	 * Devolve true se a resposta é um Frame de comando de linha.
	 * 
	 * @return boolean
	 */
	public boolean isLineCheckResponseMessage() { return false; }

	public ByteQueue getReceived() {
		return received;
	}
}
