/*
 * Builds one frame of each request kind for station 0 and prints each frame's bytes under a label,
 * without opening any port. The kinds are a line check, a read of two word devices, a write to one
 * external output, and a run command.
 */
package com.ralvenor.alpha24j.test;

import com.ralvenor.alpha24j.DeviceLocator;
import com.ralvenor.alpha24j.DeviceWrite;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.ralvenor.alpha24j.frame.request.LineCheckCommand;
import com.ralvenor.alpha24j.frame.request.ReadCommand;
import com.ralvenor.alpha24j.frame.request.RunStopCommand;
import com.ralvenor.alpha24j.frame.request.WriteCommand;
import com.ralvenor.alpha24j.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralTest {
    
    public static void main(String[] args) {
        Alpha2RequestFrame lineCheck = new LineCheckCommand((byte)0);
        ByteUtils.displayBytes("Line Check", lineCheck.getFrame());
        
        List<DeviceLocator> devices = new ArrayList<DeviceLocator>();
        devices.add(new DeviceLocator(DeviceLocator.DeviceCodes.COMM_WORD_DEVICE, 5));
        devices.add(new DeviceLocator(DeviceLocator.DeviceCodes.COMM_WORD_DEVICE, 6));
        // Both locators, word devices 5 and 6, go into a single read frame.
        Alpha2RequestFrame readCommand = new ReadCommand((byte)0, devices);
        ByteUtils.displayBytes("Read Command", readCommand.getFrame());
        
        List<DeviceWrite> devicesToWrite = new ArrayList<DeviceWrite>();
        devicesToWrite.add(new DeviceWrite(new DeviceLocator(DeviceLocator.DeviceCodes.EXTERNAL_OUTPUT, 1), 1));
        Alpha2RequestFrame writeCommand = new WriteCommand((byte)0, devicesToWrite);
        ByteUtils.displayBytes("Write Command", writeCommand.getFrame());
        
        Alpha2RequestFrame runStopCommand = new RunStopCommand((byte)0, RunStopCommand.RunStopCodes.RUN);
        ByteUtils.displayBytes("Run/Stop Command", runStopCommand.getFrame());
    }
        
}
