/*
 * Opens the serial physical layer on COM1 directly, without the application layer. It sends the
 * read frame whose two trailing bytes differ from READ_FRAME, prints whatever reply the parser
 * accepts, then closes the port.
 */
package com.ralvenor.alpha24j.test;

import com.ralvenor.alpha24j.exception.COMMException;
import com.ralvenor.alpha24j.layer.physical.PhysicalLayer;
import com.ralvenor.alpha24j.layer.physical.serial.SerialPhysicalLayer;
import com.ralvenor.alpha24j.util.ByteUtils;
import com.serotonin.io.serial.SerialParameters;

import java.io.IOException;

public class PhyLayerTest {

	public static void main(String[] args) throws IOException, COMMException {
		SerialParameters parameters = new SerialParameters();
        parameters.setBaudRate(9600);
        parameters.setCommPortId("COM1");
        parameters.setParity(0);
        parameters.setStopBits(1);
        parameters.setDataBits(8);
    	
		// Timeout 10000 with one retry, given straight to MessageControl.
		PhysicalLayer phy = new SerialPhysicalLayer(parameters, 10000, 1);
		phy.init();
		byte[] received = phy.sendAndReceive(HardCodedFrames.READ_FRAME_WITH_CRC_ERROR);
		ByteUtils.displayBytes(received);
		phy.close();
	}
	
}
