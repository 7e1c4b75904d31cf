/*
 * Runs Alpha2Master end to end against the Alpha2Controller stub over a socat pseudo-terminal
 * pair. @BeforeClass starts socat, waits for both links, starts the controller on one end, and
 * points the shared SerialParameters at the other. Each test then opens its own master or physical
 * layer and closes it in finally, because all tests use the same port. The checks cover a full
 * line-check, write, read, run/stop and error exchange, a timeout for a station nobody answers,
 * and raw frames that get error replies.
 */
package com.ralvenor.alpha24j;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvenor.alpha24j.DeviceLocator.DeviceCodes;
import com.ralvenor.alpha24j.element.Elements.ErrorCodes;
import com.ralvenor.alpha24j.exception.COMMException;
import com.ralvenor.alpha24j.exception.ErrorMessageReceivedException;
import com.ralvenor.alpha24j.layer.physical.PhysicalLayer;
import com.ralvenor.alpha24j.layer.physical.serial.SerialPhysicalLayer;
import com.ralvenor.alpha24j.layer.user.Alpha2Master;
import com.ralvenor.alpha24j.test.HardCodedFrames;
import com.serotonin.io.serial.SerialParameters;

import stub.alpha2.Alpha2Controller;

/**
 * Runs the master against the controller stand-in on the other end of a socat pseudo-terminal
 * pair.
 */
public class MasterTest {
	private static Process socat;
	private static Alpha2Controller controller;
	private static SerialParameters parameters = new SerialParameters();

	@BeforeClass
	public static void startControllerOnAPseudoTerminal() throws Exception {
		File dir = Files.createTempDirectory("alpha2").toFile();
		File port = new File(dir, "ttyMaster");
		File ctl = new File(dir, "ttyController");
		// socat links two raw pseudo-terminals without echo. The master opens one link and the
		// controller stub opens the other.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + ctl)
				.inheritIO().start();
		// The loop waits up to 100 × 50 ms = 5 s for socat to create both links before they are
		// used.
		for (int i = 0; i < 100 && !(port.exists() && ctl.exists()); i++)
			Thread.sleep(50);
		// RXTX opens only the ports it enumerates, and this property adds the pseudo-terminal link
		// to that list.
		System.setProperty("gnu.io.rxtx.SerialPorts", port.getPath());
		controller = new Alpha2Controller(ctl.getPath(), 0);
		Thread t = new Thread(controller);
		// The controller runs on a daemon thread, so it does not keep the JVM alive after the
		// tests finish.
		t.setDaemon(true);
		t.start();
		parameters.setCommPortId(port.getPath());
		parameters.setBaudRate(9600);
	}

	@AfterClass
	public static void stopSocat() {
		socat.destroy();
	}

	/**
	 * init must run before any call on the master, and callers must call terminate to release the
	 * shared port.
	 */
	private static Alpha2Master master(int station, int timeout) throws COMMException {
		Alpha2Master m = new Alpha2Master((byte) station, parameters, timeout, 1);
		m.init();
		return m;
	}

	@Test
	public void talksToTheController() throws Exception {
		Alpha2Master m = master(0, 1000);
		try {
			m.lineCheck();
			DeviceLocator word = new DeviceLocator(DeviceCodes.COMM_WORD_DEVICE, 5);
			DeviceLocator bit = new DeviceLocator(DeviceCodes.EXTERNAL_OUTPUT, 1);
			// The values written here are read back in the next call. ANALOG_IN 2 was never
			// written and is expected to read "0".
			m.write(Arrays.asList(new DeviceWrite(word, 1234), new DeviceWrite(bit, 1)));
			List<DeviceValue> values = m.read(Arrays.asList(word, bit, new DeviceLocator(DeviceCodes.ANALOG_IN, 2)));
			assertEquals("1234", values.get(0).getValue());
			assertEquals("1", values.get(1).getValue());
			assertEquals("0", values.get(2).getValue());
			m.runController();
			assertTrue(controller.isRunning());
			m.stopController();
			assertFalse(controller.isRunning());
			try {
				// Device number 300 is expected to draw a PROTOCOL_ERROR reply from the
				// controller, which reaches the caller as ErrorMessageReceivedException.
				m.read(Collections.singletonList(new DeviceLocator(DeviceCodes.ANALOG_IN, 300)));
				fail("no error reply");
			} catch (ErrorMessageReceivedException e) {
				assertEquals(ErrorCodes.PROTOCOL_ERROR, e.getErrorCode());
			}
		} finally {
			m.terminate();
		}
	}

	@Test
	public void noReplyIsACommunicationFailure() throws Exception {
		// The stub controller answers as station 0, so station 7 gets no reply. With a 200 ms
		// timeout, the master is expected to throw COMMException.
		Alpha2Master m = master(7, 200);
		try {
			m.lineCheck();
			fail("a station nobody answers replied");
		} catch (COMMException e) {
		} finally {
			m.terminate();
		}
	}

	@Test
	public void sendsAndReceivesRawFrames() throws Exception {
		// The physical layer sends and receives bytes without parsing frames. The deliberately
		// corrupted frames must bring back the known error replies byte for byte.
		PhysicalLayer phy = new SerialPhysicalLayer(parameters, 1000, 1);
		phy.init();
		try {
			assertArrayEquals(HardCodedFrames.SUM_CHECK_ERROR_RESPONSE,
					phy.sendAndReceive(HardCodedFrames.READ_FRAME_WITH_CRC_ERROR));
			assertArrayEquals(HardCodedFrames.PROTOCOL_ERROR_RESPONSE,
					phy.sendAndReceive(HardCodedFrames.LINE_CHECK_FRAME_WITH_PROTOCOL_ERROR));
		} finally {
			phy.close();
		}
	}
}
