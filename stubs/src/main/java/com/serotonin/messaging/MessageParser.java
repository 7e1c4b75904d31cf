package com.serotonin.messaging;

import com.serotonin.util.queue.ByteQueue;

/** Stand-in for an outside messaging library: turns queued bytes into a message, or null while incomplete. */
public interface MessageParser {
	IncomingMessage parseMessage(ByteQueue queue) throws Exception;
}
