package com.serotonin.messaging;

/** Stand-in for an outside messaging library: IncomingResponseMessage. */
public interface IncomingResponseMessage extends IncomingMessage {
}
