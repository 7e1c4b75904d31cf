package com.ralvenor.alpha24j.exception;

/**
 * Falha de comunicação com a porta.
 * 
 */
public class COMMException extends Exception {

	private static final long serialVersionUID = 1L;

	public COMMException(String message) {
		super(message);
	}
}
