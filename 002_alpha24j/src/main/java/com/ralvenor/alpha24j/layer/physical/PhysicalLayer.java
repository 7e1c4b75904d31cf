/*
 * Declares the operations a link to the controller offers: opening it, sending a raw frame either
 * waiting for the reply or not, and closing it.
 */
package com.ralvenor.alpha24j.layer.physical;

import com.ralvenor.alpha24j.exception.COMMException;

import java.io.IOException;

/**
 * Representation of Alpha2 physical layer
 *
 */
public interface PhysicalLayer {
    
    void init() throws COMMException;
    
    byte[] sendAndReceive(byte[] frame) throws IOException;
    
    void send(byte[] frame) throws IOException;
    
    void close() throws COMMException;
    
}
