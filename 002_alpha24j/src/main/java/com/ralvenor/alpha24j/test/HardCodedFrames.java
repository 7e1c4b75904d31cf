/*
 * Holds fixed byte frames for station 0, so that building and parsing can be tried without a live
 * controller. It has valid requests and replies, plus variants named for a protocol error and for
 * a CRC error.
 */
package com.ralvenor.alpha24j.test;

public class HardCodedFrames {

    /**
     * Placed as the fourth byte of every frame here, right after STX and two header bytes.
     */
    private static final byte STATION_NUMBER = 0;

    /**
     * Identical to LINE_CHECK_FRAME except for its second byte.
     */
    public static final byte[] LINE_CHECK_FRAME_WITH_PROTOCOL_ERROR = {
            0x02, // STX
            0x04, 
            0x40, 
            STATION_NUMBER, 
            0x05 // ENQ
    };

    public static final byte[] LINE_CHECK_FRAME = {
            0x02, // STX
            0x03, 
            0x40, 
            STATION_NUMBER, 
            0x05 // ENQ
    };

    public static final byte[] LINE_CHECK_FRAME_RESPONSE = {
            0x02, // STX
            0x03, 
            0x40, 
            STATION_NUMBER, 
            0x06 // ACK
    };

    public static final byte[] READ_FRAME = {
            0x02, // STX
            0x07, 
            0x41, 
            STATION_NUMBER, 
            0x00,
            0x01, 
            0x42, 
            0x01, 
            0x00, 
            0x03, // ETX
            (byte)0x85,
            0x00
    };
    
    /**
     * Identical to READ_FRAME except for the two bytes after ETX.
     */
    public static final byte[] READ_FRAME_WITH_CRC_ERROR = {
            0x02, // STX
            0x07, 
            0x41, 
            STATION_NUMBER, 
            0x00,
            0x01, 
            0x42, 
            0x01, 
            0x00, 
            0x03, // ETX
            (byte)0xAA,
            (byte)0xAA
    };
    
    public static final byte[] READ_FRAME_RESPONSE = {
            0x02, // STX
            0x03, 
            0x40, 
            STATION_NUMBER, 
            0x21, 
            0x02, 
            0x05, 
            0x41, 
            0x00, 
            0x00, 
            0x01, 
            0x00, 
            0x03, 
            0x42, 
            0x00
    };
    
    /**
     * Six bytes with the NAK byte fifth, the layout of the 6-byte NACK case in SingleParser.
     */
    public static final byte[] PROTOCOL_ERROR_RESPONSE = {
            0x02, // STX
            0x04, 
            0x40, 
            STATION_NUMBER, 
            0x15, // NAK
            0x02, 
    };
    
    public static final byte[] SUM_CHECK_ERROR_RESPONSE = {
            0x02, // STX
            0x04, 
            0x41, 
            STATION_NUMBER, 
            0x15, // NAK
            0x01
    };
    
}
