/*
 * Runs a manual end-to-end session against a controller on a serial port. It opens the link, runs
 * a line check, reads one analog input ten times at one-second intervals and prints each result,
 * then closes the link and exits. Each wrapper around Alpha2Master prints any exception and
 * returns, so a failed step does not stop the later ones. The read wrapper returns an empty list
 * when it fails.
 */
package com.ralvenor.alpha24j.test;

import com.ralvenor.alpha24j.DeviceLocator;
import com.ralvenor.alpha24j.DeviceValue;
import com.ralvenor.alpha24j.DeviceWrite;
import com.ralvenor.alpha24j.exception.COMMException;
import com.ralvenor.alpha24j.exception.ErrorMessageReceivedException;
import com.ralvenor.alpha24j.exception.InvalidFrameReceivedException;
import com.ralvenor.alpha24j.layer.user.Alpha2Master;
import com.ralvenor.alpha24j.util.PrintUtils;
import com.serotonin.io.serial.SerialParameters;

import java.util.ArrayList;
import java.util.List;

public class CompleteTest {

    /**
     * Shared by every wrapper; main sets it before calling any of them.
     */
    private static Alpha2Master master;
    
    public static void main(String[] args) throws InterruptedException {
        SerialParameters parameters = new SerialParameters();
        parameters.setBaudRate(9600);
        parameters.setCommPortId("COM19");
        parameters.setParity(0);
        parameters.setStopBits(1);
        parameters.setDataBits(8);

        // Station 0, with a timeout of 1000 and 2 retries passed down to the serial layer.
        master = new Alpha2Master((byte) 0, parameters, 1000, 2);
        
        init();
        lineCheck();
        // A further 2 s pause after lineCheck's own 600 ms wait, before the first read.
        Thread.sleep(2000);
        for (int i = 0; i < 10; i++) {
        	// Each pass reads a single locator: analog input 5.
        	List<DeviceValue> values = read(new DeviceLocator[]{new DeviceLocator(DeviceLocator.DeviceCodes.ANALOG_IN, 5)});
        	PrintUtils.printDeviceValues(values);
        	System.out.println();
        	Thread.sleep(1000);
        }
        
        terminate();
        
        // Waits 3 s after terminate, then System.exit ends the JVM, including any threads still
        // running.
        Thread.sleep(3000);
        System.exit(0);
    }
    
    private static void init() {
        try {
            master.init();
        } catch (COMMException e1) {
            e1.printStackTrace();
        }
    }

    private static void lineCheck() {
        try {
            master.lineCheck();
        } catch (COMMException e) {
			e.printStackTrace();
		} catch (ErrorMessageReceivedException e) {
			e.printStackTrace();
		} catch (InvalidFrameReceivedException e) {
			e.printStackTrace();
		}
    }
    
    private static void write(DeviceWrite[] devices) {
    	List<DeviceWrite> array = new ArrayList<DeviceWrite>();
    	for (DeviceWrite deviceWrite : devices) {
			array.add(deviceWrite);
		}
        try {
            master.write(array);
        } catch (COMMException e) {
            e.printStackTrace();
        } catch (ErrorMessageReceivedException e) {
			e.printStackTrace();
		} catch (InvalidFrameReceivedException e) {
			e.printStackTrace();
		}
    }
    
    private static List<DeviceValue> read(DeviceLocator[] devices) {
    	List<DeviceLocator> array = new ArrayList<DeviceLocator>();
    	for (DeviceLocator deviceLocator : devices) {
			array.add(deviceLocator);
		}
        try {
           return master.read(array);
        } catch (COMMException e) {
            e.printStackTrace();
        } catch (ErrorMessageReceivedException e) {
			e.printStackTrace();
		} catch (InvalidFrameReceivedException e) {
			e.printStackTrace();
		}
        // Reached only when one of the three caught exceptions occurred.
        return new ArrayList<DeviceValue>();
    }
    
    private static void terminate() {
        try {
            master.terminate();
        } catch (COMMException e) {
            e.printStackTrace();
        }
    }
    
    private static void runController() {
    	try {
            master.runController();
        } catch (COMMException e) {
            e.printStackTrace();
        } catch (ErrorMessageReceivedException e) {
            e.printStackTrace();
        } catch (InvalidFrameReceivedException e) {
            e.printStackTrace();
        }
    }
    
    private static void stopController() {
    	try {
    		master.stopController();
    	} catch (COMMException e) {
    		e.printStackTrace();
    	} catch (ErrorMessageReceivedException e) {
    		e.printStackTrace();
    	} catch (InvalidFrameReceivedException e) {
    		e.printStackTrace();
    	}
    }
    
}
