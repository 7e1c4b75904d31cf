package com.serotonin.messaging;

/** Stand-in for an outside messaging library: pairs responses with the request that waits. */
public interface WaitingRoomKeyFactory {
	WaitingRoomKey createWaitingRoomKey(OutgoingRequestMessage request);

	WaitingRoomKey createWaitingRoomKey(IncomingResponseMessage response);
}
