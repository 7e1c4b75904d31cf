package com.serotonin.messaging;

/** Stand-in for an outside messaging library: IncomingRequestMessage. */
public interface IncomingRequestMessage extends IncomingMessage {
}
