/*
 * Reports that the controller answered with an error. It keeps the ErrorCodes value so a caller
 * can tell which error it was, and puts the enum name in the message.
 */
package com.ralvenor.alpha24j.exception;

import com.ralvenor.alpha24j.element.Elements.ErrorCodes;

/**
 * O controlador respondeu com um código de erro.
 * 
 */
public class ErrorMessageReceivedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorCodes errorCode;

	public ErrorMessageReceivedException(ErrorCodes errorCode) {
		super("Error message received: " + errorCode);
		this.errorCode = errorCode;
	}

	public ErrorCodes getErrorCode() {
		return errorCode;
	}
}
