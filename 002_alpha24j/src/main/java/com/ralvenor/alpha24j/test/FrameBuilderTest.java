/*
 * Parses the canned line-check reply as the answer to a line-check request for station 0 and
 * prints what the response frame reports as received; any exception is printed instead.
 */
package com.ralvenor.alpha24j.test;

import com.ralvenor.alpha24j.frame.request.LineCheckCommand;
import com.ralvenor.alpha24j.frame.response.Alpha2ResponseFrame;
import com.serotonin.util.queue.ByteQueue;

public class FrameBuilderTest {

    public static void main(String[] args) {
        try {
            Alpha2ResponseFrame response = Alpha2ResponseFrame.buildResponseFrame(new LineCheckCommand((byte)0), new ByteQueue(HardCodedFrames.LINE_CHECK_FRAME_RESPONSE));
            System.out.println(response.getReceived().toString());    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
