package com.serotonin.messaging;

/** Stand-in for an outside messaging library: IncomingMessage. */
public interface IncomingMessage {
}
