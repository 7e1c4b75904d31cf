package com.ralvenor.alpha24j.layer.application;

import com.ralvenor.alpha24j.exception.COMMException;
import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.ralvenor.alpha24j.frame.response.Alpha2ResponseFrame;
import com.ralvenor.alpha24j.frame.response.InvalidFrame;
import com.ralvenor.alpha24j.layer.physical.PhysicalLayer;
import com.serotonin.util.queue.ByteQueue;

import java.io.IOException;

/**
 * Esta classe pode gerenciar as requisições da camada de aplicação.
 * 
 * 
 * 
 */
public class ApplicationLayer {
	
	private PhysicalLayer phyLayer;
	
	/**
	 * Construtor.
	 *  
	 * @param phyLayer
	 */
	public ApplicationLayer(PhysicalLayer phyLayer) {
		
		this.phyLayer = phyLayer;
	}
	
	/**
	 * Inicializa a camada física.
	 * 
	 * @throws COMMException
	 */
	public void init() throws COMMException {
		
		phyLayer.init();
	}
	
	/**
	 * Encerra a camada física.
	 * 
	 * @throws COMMException
	 */
	public void terminate() throws COMMException {
		
		phyLayer.close();
	}
	
	/**
	 * Executa uma requisição
	 * 
	 * @param frame
	 * @return {@link Alpha2ResponseFrame}
	 * @throws COMMException 
	 */
	public Alpha2ResponseFrame sendFrame(Alpha2RequestFrame frame) throws COMMException {
		
		Alpha2ResponseFrame response = null;
		
		try {
			
			// An IOException from the physical layer becomes a COMMException keeping only its
			// message.
			byte[] received = phyLayer.sendAndReceive(frame.getFrame());

			ByteQueue queue = new ByteQueue(received); 
			// Malformed replies come back as an InvalidFrame from here, since buildResponseFrame
			// catches its own validation failures.
			response = Alpha2ResponseFrame.buildResponseFrame(frame, queue);
			
		} catch (IOException e) {
		
			throw new COMMException(e.getMessage());
			
		} catch (Exception e) {
			
			// Any non-I/O failure returns an InvalidFrame with an empty queue instead of
			// propagating.
			return emptyInvalidFrame(frame);
		}
		
		return response;
	}

	/**
	 * Uma instância de frame inválida
	 * 
	 * @param frame
	 * @return {@link Alpha2ResponseFrame}
	 */
	private Alpha2ResponseFrame emptyInvalidFrame(Alpha2RequestFrame frame) {

		try {
			
			// Returns null only if constructing the InvalidFrame throws, so callers should allow
			// for null.
			return new InvalidFrame(frame, new ByteQueue());
		} catch (Exception e) {
			
			return null;
		}
	}
}
