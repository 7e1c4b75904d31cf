/*
 * Writes readable descriptions of response frames and device values to standard output;
 * printResponseReceived picks a branch from the frame's type checks, and for read responses passes
 * the contained values to printDeviceValues.
 */
package com.ralvenor.alpha24j.util;

import com.ralvenor.alpha24j.DeviceValue;
import com.ralvenor.alpha24j.frame.response.Alpha2ResponseFrame;
import com.ralvenor.alpha24j.frame.response.ErrorResponseFrame;
import com.ralvenor.alpha24j.frame.response.LineCheckResponseFrame;
import com.ralvenor.alpha24j.frame.response.ReadResponseFrame;

import java.util.List;

public class PrintUtils {

    /**
     * Prints one line per entry in list order, pairing the locator's code with its value; an empty
     * list prints nothing.
     */
    public static void printDeviceValues(List<DeviceValue> values) {
        for (DeviceValue deviceValue : values) {
            System.out.println("Device Code: " + deviceValue.getLocator().getCode() + " / Value: " + deviceValue.getValue());
        }
    }

    public static void printResponseReceived(Alpha2ResponseFrame response) {
        // Checks run in this order and only the first match prints, so an invalid frame shows
        // nothing more, and a frame matching no check prints nothing.
        if (response.isInvalidFrame())
            System.out.println("INVALID FRAME");
        else if (response.isErrorMessage()) {
            System.out.println("ERROR FRAME");
            // Prints the error code, then its description on its own line.
            System.out.println("Error code: " + ((ErrorResponseFrame) response).getErrorCode());
            System.out.println(((ErrorResponseFrame) response).getErrorCode().getDescription());
        } else if (response.isReadResponseMessage()) {
            System.out.println("READ RESPONSE FRAME");
            PrintUtils.printDeviceValues(((ReadResponseFrame) response).getValues());
        } else if (response.isWriteResponseMessage()) {
            System.out.println("WRITE RESPONSE");
            System.out.println("WriteCommand: OK! ");
        } else if (response.isLineCheckResponseMessage()) {
            System.out.println("LINE CHECK RESPONSE");
            boolean lineStatus = ((LineCheckResponseFrame) response).isLineOK();
            // The error code is printed only when the line check reports a failure.
            if (lineStatus)
                System.out.println("Line Status: OK! ");
            else {
                System.out.println("Line Status: BAD! ");
                System.out.println("Error: " + ((LineCheckResponseFrame) response).getErrorCode());
            }
        }
    }

}
