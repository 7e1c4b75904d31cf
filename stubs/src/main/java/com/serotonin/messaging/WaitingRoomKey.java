package com.serotonin.messaging;

/** Stand-in for an outside messaging library: WaitingRoomKey. */
public interface WaitingRoomKey {
}
