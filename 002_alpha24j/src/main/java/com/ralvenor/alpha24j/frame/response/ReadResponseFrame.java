package com.ralvenor.alpha24j.frame.response;

import com.ralvenor.alpha24j.DeviceLocator;
import com.ralvenor.alpha24j.DeviceValue;
import com.ralvenor.alpha24j.element.Elements.CommandCodes;
import com.ralvenor.alpha24j.element.Elements.ControlCodes;
import com.ralvenor.alpha24j.element.Elements.ErrorCodes;
import com.ralvenor.alpha24j.element.Elements.FrameFormat;
import com.ralvenor.alpha24j.exception.ErrorMessageException;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.ralvenor.alpha24j.frame.request.ReadCommand;
import com.ralvenor.alpha24j.util.ByteUtils;
import com.serotonin.util.queue.ByteQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta classe pode gerenciar o Frame de resposta à requisição de Leitura.
 * 
 * 
 * 
 */
public class ReadResponseFrame extends Alpha2ResponseFrame {

	private List<DeviceValue> values;

	/**
	 * Contrutor
	 * 
	 * @param sent
	 * @param received
	 * @throws Exception
	 */
	public ReadResponseFrame(Alpha2RequestFrame sent, ByteQueue received)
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

		// Must run before the layout checks below, which an error reply would fail, turning it
		// into an InvalidFrame instead of an ErrorResponseFrame.
		checkErrorResponseFrame();

		// The reply repeats a header after the literal 33 at byte 4: STX at 5, format B at 7, the
		// station at 8, READ at 9 and the device count at 10.
		ensureTrue(received.size() > 10);
		ensureTrue(received.peek(4) == 33);
		ensureTrue(received.peek(5) == ControlCodes.STX.getCode());
		ensureTrue(received.peek(6) > 0);
		ensureTrue(received.peek(7) == FrameFormat.B.getCode());
		ensureTrue(received.peek(8) == sent.getStationNumber());
		ensureTrue(received.peek(9) == CommandCodes.READ.getCode());

		// Only checked to be positive; the loop below is driven by the request's locator list, not
		// by this count.
		int numberOfDevices = received.peek(10);

		ensureTrue(numberOfDevices > 0);

		// buildResponseFrame creates this class only for read requests; a failing cast still ends
		// as an InvalidFrame.
		List<DeviceLocator> locators = ((ReadCommand) sent).getDevices();

		List<DeviceValue> values = new ArrayList<DeviceValue>();

		// Values start at 11. For locators [word, bit], the word uses bytes 11 and 12, the bit
		// uses 13, and ETX is expected at 14.
		int i = 11;
		for (int j = 0; j < locators.size(); j++) {

			DeviceLocator deviceLocator = locators.get(j);
			DeviceValue device = new DeviceValue();

			device.setLocator(deviceLocator);

			int v = 0;

			// Dispositivos de palavra ocupam dois bytes
			if (deviceLocator.isWordDevice()) {

				v = ByteUtils.bytesToInt(received.peek(i, 2));

				// Together with the increment below, this advances past both bytes of a word
				// value.
				i++;

			} else
				v = received.peek(i);

			i++;

			device.setValue("" + v);

			values.add(device);
		}

		// ETX must follow the last value, so a reply with extra value bytes is rejected here.
		ensureTrue(received.peek(i) == ControlCodes.ETX.getCode());

		// Assigned only after every check passes, so getValues returns null after a failed parse.
		this.values = values;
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

			// Failed checks are swallowed so a normal reply goes on to regular parsing. Only a
			// full match of format A, station, NACK at 9 and a valid code at 10 throws.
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

	/**
	 * Devolve true se a resposta é um Frame de leitura.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isReadResponseMessage() {
		return true;
	}

	/**
	 * A lista de dispositivos.
	 * 
	 * @return List <{@link DeviceValue}>
	 */
	public List<DeviceValue> getValues() {
		return values;
	}
}
