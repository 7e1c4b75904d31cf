package com.ralvenor.alpha24j.exception;

import com.ralvenor.alpha24j.frame.response.ErrorResponseFrame;

/**
 * Lançada durante a validação quando a resposta é um frame de erro.
 * 
 */
public class ErrorMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorResponseFrame errorFrame;

	public ErrorMessageException(ErrorResponseFrame errorFrame) {
		this.errorFrame = errorFrame;
	}

	public ErrorResponseFrame getErrorFrame() {
		return errorFrame;
	}
}
