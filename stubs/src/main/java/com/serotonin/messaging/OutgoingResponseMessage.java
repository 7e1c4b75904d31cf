package com.serotonin.messaging;

/** Stand-in for an outside messaging library: a response to write. */
public interface OutgoingResponseMessage {
	byte[] getMessageData();
}
