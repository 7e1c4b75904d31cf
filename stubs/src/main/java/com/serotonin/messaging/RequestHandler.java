package com.serotonin.messaging;

/** Stand-in for an outside messaging library: answers incoming requests (none here). */
public interface RequestHandler {
	OutgoingResponseMessage handleRequest(IncomingRequestMessage request) throws Exception;
}
