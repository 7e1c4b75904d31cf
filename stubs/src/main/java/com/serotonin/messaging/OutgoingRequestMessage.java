package com.serotonin.messaging;

/** Stand-in for an outside messaging library: a request to write. */
public interface OutgoingRequestMessage {
	byte[] getMessageData();

	boolean expectsResponse();
}
