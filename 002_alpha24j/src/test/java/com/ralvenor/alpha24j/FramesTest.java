/*
 * Checks the Alpha2 frame encoding and reply parsing without any port. Request objects build byte
 * frames, which are compared with known frames and with hand-worked literals.
 * Alpha2ResponseFrame.buildResponseFrame parses reply bytes against the request that was sent, and
 * the request decides which reply type to expect. Malformed, mismatched or error replies come back
 * as invalid or error frames rather than exceptions.
 */
package com.ralvenor.alpha24j;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ralvenor.alpha24j.DeviceLocator.DeviceCodes;
import com.ralvenor.alpha24j.element.Elements.ErrorCodes;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.ralvenor.alpha24j.frame.request.LineCheckCommand;
import com.ralvenor.alpha24j.frame.request.ReadCommand;
import com.ralvenor.alpha24j.frame.request.RunStopCommand;
import com.ralvenor.alpha24j.frame.request.WriteCommand;
import com.ralvenor.alpha24j.frame.response.Alpha2ResponseFrame;
import com.ralvenor.alpha24j.frame.response.ErrorResponseFrame;
import com.ralvenor.alpha24j.frame.response.LineCheckResponseFrame;
import com.ralvenor.alpha24j.frame.response.ReadResponseFrame;
import com.ralvenor.alpha24j.test.HardCodedFrames;
import com.serotonin.util.queue.ByteQueue;

public class FramesTest {
	/**
	 * Station 0 reads one EXTERNAL_OUTPUT bit, number 1. The same request is reused as the "sent"
	 * frame in several tests.
	 */
	private static final ReadCommand READ_BIT = new ReadCommand((byte) 0,
			Collections.singletonList(new DeviceLocator(DeviceCodes.EXTERNAL_OUTPUT, 1)));

	/**
	 * Reply bytes are passed as ints so frames can be written as literals. Each is narrowed to a
	 * byte before parsing.
	 */
	private static Alpha2ResponseFrame parse(Alpha2RequestFrame sent, int... bytes) throws Exception {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) bytes[i];
		return Alpha2ResponseFrame.buildResponseFrame(sent, new ByteQueue(b));
	}

	@Test
	public void requestFramesMatchTheKnownFrames() {
		assertArrayEquals(HardCodedFrames.LINE_CHECK_FRAME, new LineCheckCommand((byte) 0).getFrame());
		assertArrayEquals(HardCodedFrames.READ_FRAME, READ_BIT.getFrame());
		// Worked sum: the body 41 00 01 01 42 01 00 01 00 is 9 bytes long. Its sum is 0x41 + 1 + 1
		// + 0x42 + 1 + 1 = 0x87, written low byte 0x87 then high byte 0.
		assertArrayEquals(new byte[] {2, 9, 0x41, 0, 1, 1, 0x42, 1, 0, 1, 0, 3, (byte) 0x87, 0},
				new WriteCommand((byte) 0, Collections.singletonList(
						new DeviceWrite(new DeviceLocator(DeviceCodes.EXTERNAL_OUTPUT, 1), 1))).getFrame());
		// The RUN body 41 00 02 01 is 4 bytes long, and its sum is 0x41 + 2 + 1 = 0x44.
		assertArrayEquals(new byte[] {2, 4, 0x41, 0, 2, 1, 3, 0x44, 0},
				new RunStopCommand((byte) 0, RunStopCommand.RunStopCodes.RUN).getFrame());
		assertTrue(new RunStopCommand((byte) 0, RunStopCommand.RunStopCodes.STOP).isWriteCommandMessage());
	}

	@Test
	public void repliesParseToTheirTypes() throws Exception {
		LineCheckCommand lineCheck = new LineCheckCommand((byte) 0);
		Alpha2ResponseFrame r = Alpha2ResponseFrame.buildResponseFrame(lineCheck,
				new ByteQueue(HardCodedFrames.LINE_CHECK_FRAME_RESPONSE));
		assertTrue(((LineCheckResponseFrame) r).isLineOK());

		// This format A reply carries NACK (0x15) and then error byte 2, which maps to
		// PROTOCOL_ERROR and marks the line as not OK.
		r = parse(lineCheck, 2, 4, 0x40, 0, 0x15, 2);
		assertFalse(((LineCheckResponseFrame) r).isLineOK());
		assertEquals(ErrorCodes.PROTOCOL_ERROR, ((LineCheckResponseFrame) r).getErrorCode());

		r = Alpha2ResponseFrame.buildResponseFrame(READ_BIT, new ByteQueue(HardCodedFrames.READ_FRAME_RESPONSE));
		assertTrue(r.isReadResponseMessage());
		assertEquals("0", ((ReadResponseFrame) r).getValues().get(0).getValue());

		List<DeviceLocator> two = Arrays.asList(new DeviceLocator(DeviceCodes.ANALOG_IN, 5),
				new DeviceLocator(DeviceCodes.EXTERNAL_INPUT, 2));
		// After the format A header, the data frame holds both values. The word bytes 0x34 0x12,
		// read low byte first, give 0x1234 = 4660, and the bit gives 1.
		r = parse(new ReadCommand((byte) 0, two), 2, 3, 0x40, 0, 0x21, 2, 7, 0x41, 0, 0, 2, 0x34, 0x12, 1, 3, 0, 0);
		assertEquals("4660", ((ReadResponseFrame) r).getValues().get(0).getValue());
		assertEquals("1", ((ReadResponseFrame) r).getValues().get(1).getValue());

		WriteCommand write = new WriteCommand((byte) 0, Collections.<DeviceWrite>emptyList());
		// A write reply is a header followed by a second format A frame ending in ACK (6).
		assertTrue(parse(write, 2, 3, 0x40, 0, 0x21, 2, 3, 0x40, 0, 6).isWriteResponseMessage());

		r = Alpha2ResponseFrame.buildResponseFrame(READ_BIT, new ByteQueue(HardCodedFrames.SUM_CHECK_ERROR_RESPONSE));
		assertEquals(ErrorCodes.SUM_CHECK_ERROR, ((ErrorResponseFrame) r).getErrorCode());
		assertEquals("Sum check error", ((ErrorResponseFrame) r).getErrorCode().getDescription());

		// The reply names station 1 while the request went to station 0, so it is invalid.
		assertTrue(parse(READ_BIT, 2, 3, 0x40, 1, 6).isInvalidFrame());
	}

	@Test
	public void malformedRepliesAreInvalid() throws Exception {
		LineCheckCommand lineCheck = new LineCheckCommand((byte) 0);
		// Each reply is broken in one way: a wrong start byte, unknown format 0x42, a trailing
		// extra byte, a header with nothing after it, and a truncated frame.
		assertTrue(parse(lineCheck, 3, 3, 0x40, 0, 6).isInvalidFrame());
		assertTrue(parse(lineCheck, 2, 3, 0x42, 0, 6).isInvalidFrame());
		assertTrue(parse(lineCheck, 2, 3, 0x40, 0, 6, 0).isInvalidFrame());
		assertTrue(parse(lineCheck, 2, 3, 0x40, 0, 0x21).isInvalidFrame());
		assertTrue(parse(lineCheck, 2, 3, 0x40, 0).isInvalidFrame());
		// an unknown error code
		assertTrue(parse(READ_BIT, 2, 4, 0x40, 0, 0x15, 9).isInvalidFrame());
		// no ETX after the values
		assertTrue(parse(READ_BIT, 2, 3, 0x40, 0, 0x21, 2, 5, 0x41, 0, 0, 1, 0, 4, 0x42, 0).isInvalidFrame());
		WriteCommand write = new WriteCommand((byte) 0, Collections.<DeviceWrite>emptyList());
		// ENQ (5) in place of ACK makes a write reply invalid.
		assertTrue(parse(write, 2, 3, 0x40, 0, 0x21, 2, 3, 0x40, 0, 5).isInvalidFrame());
	}

	@Test
	public void errorsAfterTheFirstHeaderCarryTheirCode() throws Exception {
		// An error frame after the first header still parses to an ErrorResponseFrame carrying its
		// code, for read and write requests alike.
		Alpha2ResponseFrame r = parse(READ_BIT, 2, 3, 0x40, 0, 0x21, 2, 4, 0x40, 0, 0x15, 2);
		assertEquals(ErrorCodes.PROTOCOL_ERROR, ((ErrorResponseFrame) r).getErrorCode());
		WriteCommand write = new WriteCommand((byte) 0, Collections.<DeviceWrite>emptyList());
		r = parse(write, 2, 3, 0x40, 0, 0x21, 2, 4, 0x40, 0, 0x15, 1);
		assertEquals(ErrorCodes.SUM_CHECK_ERROR, ((ErrorResponseFrame) r).getErrorCode());
	}
}
