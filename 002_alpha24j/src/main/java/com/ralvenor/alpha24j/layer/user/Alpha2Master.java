/*
 * Lets callers drive one station of an Alpha2 controller over a serial link. Each command builds a
 * request frame for that station and hands it to an ApplicationLayer built on a
 * SerialPhysicalLayer. treatErrorResponse then turns error or invalid replies into exceptions.
 * init and terminate act only when the initialized flag calls for it, so repeated calls do
 * nothing. The commands themselves do not check that flag.
 */
package com.ralvenor.alpha24j.layer.user;

import com.ralvenor.alpha24j.DeviceLocator;
import com.ralvenor.alpha24j.DeviceValue;
import com.ralvenor.alpha24j.DeviceWrite;
import com.ralvenor.alpha24j.exception.COMMException;
import com.ralvenor.alpha24j.exception.ErrorMessageReceivedException;
import com.ralvenor.alpha24j.exception.InvalidFrameReceivedException;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.ralvenor.alpha24j.frame.request.LineCheckCommand;
import com.ralvenor.alpha24j.frame.request.ReadCommand;
import com.ralvenor.alpha24j.frame.request.RunStopCommand;
import com.ralvenor.alpha24j.frame.request.WriteCommand;
import com.ralvenor.alpha24j.frame.response.Alpha2ResponseFrame;
import com.ralvenor.alpha24j.frame.response.ErrorResponseFrame;
import com.ralvenor.alpha24j.frame.response.ReadResponseFrame;
import com.ralvenor.alpha24j.layer.application.ApplicationLayer;
import com.ralvenor.alpha24j.layer.physical.PhysicalLayer;
import com.ralvenor.alpha24j.layer.physical.serial.SerialPhysicalLayer;
import com.serotonin.io.serial.SerialParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe que representa um mestre do protocolo Alpha2
 * 
 *
 */
public class Alpha2Master {
	
	public static final int MAX_DEVICES_PER_READ_MESSAGE = 82;
	
    /**
     * Station number written into every request frame this master builds.
     */
    private byte station;
    private ApplicationLayer appLayer;
    private boolean initialized = false;
    
    public Alpha2Master(byte station, SerialParameters parameters, int timeout, int retries) {
        this.station = station;
        // SerialPhysicalLayer's constructor only stores these settings; its port is opened by
        // init.
        PhysicalLayer phyLayer = new SerialPhysicalLayer(parameters, timeout, retries);
        this.appLayer = new ApplicationLayer(phyLayer);
    }

    public void init() throws COMMException {
    	if (!initialized) {
    		appLayer.init();
    		// Set only after appLayer.init returns, so a failed init leaves the flag false and
    		// init can be tried again.
    		initialized = true;
    	}
    }

    public void terminate() throws COMMException {
    	if (initialized) {
    		appLayer.terminate();
    		// If appLayer.terminate throws, the flag stays true and terminate can be called again.
    		initialized = false;
    	}
    }
    
    public void runController() 
    			throws COMMException, ErrorMessageReceivedException, 
    			InvalidFrameReceivedException {
    	Alpha2RequestFrame runCommand = new RunStopCommand(station, RunStopCommand.RunStopCodes.RUN);
    	Alpha2ResponseFrame response = appLayer.sendFrame(runCommand);
    	// Throws on an error or invalid reply; any other reply content is ignored.
    	treatErrorResponse(response);
    }
    
    public void stopController() 
    			throws COMMException, ErrorMessageReceivedException, 
    			InvalidFrameReceivedException {
    	Alpha2RequestFrame runCommand = new RunStopCommand(station, RunStopCommand.RunStopCodes.STOP);
    	Alpha2ResponseFrame response = appLayer.sendFrame(runCommand);
    	treatErrorResponse(response);
    }

    /**
     * Run line check and wait 600 ms before returning
     * @throws COMMException 
     * @throws InvalidFrameReceivedException 
     * @throws ErrorMessageReceivedException 
     */
    public void lineCheck() 
    		throws COMMException, ErrorMessageReceivedException, 
    				InvalidFrameReceivedException {
    	LineCheckCommand lineCheck = new LineCheckCommand(station);
    	Alpha2ResponseFrame response = appLayer.sendFrame(lineCheck);
    	treatErrorResponse(response);
    	// If the 600 ms wait is interrupted, it ends early and the interrupt status is set again.
    	try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
    }
    
    public List<DeviceValue> read(List<DeviceLocator> devices) 
    		throws COMMException, InvalidFrameReceivedException, 
    		ErrorMessageReceivedException {
    	Alpha2RequestFrame readCommand = new ReadCommand(station, devices);
    	Alpha2ResponseFrame response = appLayer.sendFrame(readCommand);
    	treatErrorResponse(response);
    	// A reply that is valid but not a read response gives an empty list, never null.
    	if (response.isReadResponseMessage())
    		return ((ReadResponseFrame) response).getValues();
    	return new ArrayList<DeviceValue>();
    }
    
    public void write(List<DeviceWrite> devicesToWrite) 
    		throws COMMException, InvalidFrameReceivedException, 
    		ErrorMessageReceivedException {
    	Alpha2RequestFrame writeCommand = new WriteCommand(station, devicesToWrite);
    	Alpha2ResponseFrame response = appLayer.sendFrame(writeCommand);
    	treatErrorResponse(response);
    }
    
    /**
     * The error check runs first, so an error frame raises ErrorMessageReceivedException with its
     * code and isInvalidFrame is not consulted. A reply that is neither an error nor invalid
     * returns without effect.
     */
    private void treatErrorResponse(Alpha2ResponseFrame response) 
    		throws ErrorMessageReceivedException, InvalidFrameReceivedException {
    	if (response.isErrorMessage()) {
    		throw new ErrorMessageReceivedException( ((ErrorResponseFrame) response).getErrorCode() );
    	} else {
    		if (response.isInvalidFrame())
    			throw new InvalidFrameReceivedException(response.getReceived());
    	}
    }

}
