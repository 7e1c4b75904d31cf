package com.serotonin.messaging;

/** Stand-in for an outside messaging library: the type of MessageControl.start's request handler, which is null here. */
public interface RequestHandler {
}
