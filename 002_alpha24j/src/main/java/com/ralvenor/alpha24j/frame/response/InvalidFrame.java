package com.ralvenor.alpha24j.frame.response;

import com.ralvenor.alpha24j.frame.request.Alpha2RequestFrame;
import com.serotonin.util.queue.ByteQueue;

/**
 * Esta classe referencia um frame de resposta inválido.
 * 
 * 
 * 
 */
public class InvalidFrame extends Alpha2ResponseFrame {

	/**
	 * Contrutor
	 * 
	 * @param sent
	 * @param received
	 * @throws Exception
	 */
	public InvalidFrame(Alpha2RequestFrame sent, ByteQueue received)
			throws Exception {
		super(sent, received);
	}

	/**
	 * Nothing to check, because this is the fallback type for unknown requests and failed checks,
	 * so it must never throw.
	 */
	@Override
	protected void checkAndBuildResponse() throws Exception {		
	}

	/**
	 * Devolve true se a resposta é um Frame inválido.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isInvalidFrame() { return true; }
}
