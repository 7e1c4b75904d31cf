/*
 * Carries raw byte frames to and from the controller over a serial port, using the serotonin
 * messaging library. init opens the port, raises RTS and DTR, and starts a MessageControl over a
 * StreamTransport. sendAndReceive and send then hand frames to that control, and close stops the
 * transport and closes the port. Every waiting-room key equals every other, so any reply the
 * parser accepts is paired with the pending request. The parser decides that a reply is complete
 * from its length and from where NACK, ETX or ACK bytes sit.
 */
package com.ralvenor.alpha24j.layer.physical.serial;

import com.ralvenor.alpha24j.element.Elements;
import com.ralvenor.alpha24j.exception.COMMException;
import com.ralvenor.alpha24j.layer.physical.PhysicalLayer;
import com.ralvenor.alpha24j.util.ByteUtils;
import com.serotonin.io.serial.SerialParameters;
import com.serotonin.io.serial.SerialUtils;
import com.serotonin.messaging.IncomingMessage;
import com.serotonin.messaging.IncomingRequestMessage;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.messaging.MessageControl;
import com.serotonin.messaging.MessageParser;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.messaging.OutgoingResponseMessage;
import com.serotonin.messaging.StreamTransport;
import com.serotonin.messaging.WaitingRoomKey;
import com.serotonin.messaging.WaitingRoomKeyFactory;
import com.serotonin.util.queue.ByteQueue;

import gnu.io.SerialPort;

import java.io.IOException;

public class SerialPhysicalLayer implements PhysicalLayer {

    public static final String COMM_PORT = "COMM_PORT";
    public static final String BAUDRATE = "BAUDRATE";
    public static final String DATABITS = "DATABITS";
    public static final String STOPBITS = "STOPBITS";
    public static final String PARITY = "PARITY";
    public static final String RETRIES = "RETRIES";
    public static final String TIMEOUT = "TIMEOUT";
     
    private SerialParameters parameters;
    /**
     * Handed to MessageControl as its timeout and retry count in init.
     */
    private int timeout;
    private int retries;
    private SerialPort serialPort;
    /**
     * conn and transport stay null until init succeeds, so sendAndReceive, send and close depend
     * on a prior successful init.
     */
    private MessageControl conn;
    private StreamTransport transport;
        
    public SerialPhysicalLayer(SerialParameters parameters, int timeout, int retries) {
        this.parameters = parameters;
        this.timeout = timeout;
        this.retries = retries;
    }
   
    @Override
    public void init() throws COMMException {
    	try {
            serialPort = SerialUtils.openSerialPort(parameters);
            serialPort.setRTS(true); 
            serialPort.setDTR(true);
                       
            conn = new MessageControl();
            conn.setRetries(retries);
            conn.setTimeout(timeout);
            
            // The transport reads the port's input stream and writes its output stream. conn.start
            // attaches the parser and key factory to the transport before transport.start begins
            // reading.
            transport = new StreamTransport(serialPort.getInputStream(), serialPort.getOutputStream());
            conn.start(transport, new SingleParser(), null,
                    new SerialWaitingRoomKeyFactory());
            transport.start("Alpha2 Serial COMM");
		} catch (Exception e) {
			e.printStackTrace();
			// A port opened before the failure is closed again, so that init can be retried.
			SerialUtils.close(serialPort);
			// Only the cause's message is carried into the COMMException.
			throw new COMMException(e.getMessage());
		}
    }
    
    /**
     * Returns the response that conn paired with this request. The cast holds because SingleParser
     * builds only SingleResponseMessage objects. The frame array is sent as given.
     */
    public byte[] sendAndReceive(byte[] frame) throws IOException {
    	SingleResponseMessage message = (SingleResponseMessage) conn.send(new SingleRequestMessage(frame));
    	return message.getBytes();
    }
    
    /**
     * The false flag makes the request's expectsResponse return false, so conn is told not to wait
     * for a reply.
     */
    public void send(byte[] frame) throws IOException {
    	conn.send(new SingleRequestMessage(frame, false));
    }

	@Override
	public void close() throws COMMException {
		try {
			// The reader stops before its port closes.
			transport.stop();
			SerialUtils.close(serialPort);
		} catch (Exception e) {
			e.printStackTrace();
			throw new COMMException(e.getMessage());
		}
	}
	
	/**
	 * Every key is equal to every other, so any response matches the pending request.
	 */
	@SuppressWarnings("unused")
	class SerialWaitingRoomKey implements WaitingRoomKey {
        @Override
        public int hashCode() {
            // A constant hash, together with equals always returning true, makes every key
            // interchangeable.
            return 1;
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }
	
	/**
	 * Gives each request and each response a key equal to all the others, so pairing never depends
	 * on frame content.
	 */
	@SuppressWarnings("unused")
	class SerialWaitingRoomKeyFactory implements WaitingRoomKeyFactory {
        @Override
        public WaitingRoomKey createWaitingRoomKey(OutgoingRequestMessage request) {
            return new SerialWaitingRoomKey();
        }

        @Override
        public WaitingRoomKey createWaitingRoomKey(IncomingResponseMessage response) {
            return new SerialWaitingRoomKey();
        }
    }
		
	/**
	 * Returning null leaves the bytes in the queue until more arrive and the check is run again.
	 */
	@SuppressWarnings("unused")
	class SingleParser implements MessageParser {
    	public IncomingMessage parseMessage(ByteQueue bytes) throws Exception {
    		if (isExpectedMessage(bytes)) {
    			// peekAll prints the reply without consuming it, which leaves the queue whole for
    			// the SingleResponseMessage constructor.
    			ByteUtils.displayBytes(bytes.peekAll());
    			return new SingleResponseMessage(bytes);
    		}
    		return null;
    	}
    	
    	/**
    	 * Fewer than 5 bytes is never complete. A 5-byte reply with NACK as its fifth byte is
    	 * complete, and so is a 6-byte one with NACK fifth followed by an error code. Otherwise
    	 * the reply is rejected only when the third byte from the end is not ETX and the last byte
    	 * is not ACK. For example, a 12-byte read reply with ETX at index 9 followed by two check
    	 * bytes passes, as does a 5-byte frame ending in ACK.
    	 */
    	private boolean isExpectedMessage(ByteQueue bytes) {
			//menor resposta possível é 5 bytes
			if (bytes.size() < 5)
				return false;
			//nack in read command without error code
			if (bytes.size() == 5 && bytes.peek(4) == Elements.ControlCodes.NACK.getCode())
				return true;
			//nack in read com error code
			if (bytes.size() == 6 && bytes.peek(4) == Elements.ControlCodes.NACK.getCode())
				return true;
			//if is not a nack, should be an ETX or ACK
			if (bytes.peek(bytes.size() - 3) != Elements.ControlCodes.ETX.getCode() 
					&& bytes.peek(bytes.size() - 1) != Elements.ControlCodes.ACK.getCode()) 
				return false;
			return true;
		}
		
    }
	
	@SuppressWarnings("unused")
	class SingleResponseMessage extends SerialMessage implements OutgoingResponseMessage, IncomingResponseMessage {
        private byte[] bytes;

        public SingleResponseMessage(ByteQueue bytes) {
            // popAll empties the queue into this message, so the same bytes are not parsed again.
            this.bytes = bytes.popAll();
        }

        @Override
        public byte[] getMessageData() {
            return bytes;
        }

		public byte[] getBytes() {
			return bytes;
		}
    }
	
	public class SingleRequestMessage extends SerialMessage implements OutgoingRequestMessage, IncomingRequestMessage {
        private byte[] bytes;
        /**
         * Defaults to true; only the two-argument constructor can clear it, and send uses that
         * constructor.
         */
        private boolean expectsResponse = true;

        public SingleRequestMessage(byte[] bytes) {
            this.bytes = bytes;
        }
        
        public SingleRequestMessage(byte[] bytes, boolean expectsResponse) {
            this.bytes = bytes;
            this.expectsResponse = expectsResponse;
        }

        @Override
        public byte[] getMessageData() {
            return bytes;
        }

        @Override
        public boolean expectsResponse() {
            return expectsResponse;
        }
        
        public byte[] getBytes() {
			return bytes;
		}
    }
	
	@SuppressWarnings("unused")
	class SerialMessage {
        /**
         * Both message types inherit this, so every request and response gets a key that matches
         * any other.
         */
        public WaitingRoomKey getWaitingRoomKey() {
            return new SerialWaitingRoomKey();
        }
    }

}
