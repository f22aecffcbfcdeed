package com.quanora.cosmos.persistence.pojos;

/**
 * Error carried back in a response: a code such as DB-002 and its message. A stale-object error
 * also carries the exception, which holds the refreshed copy of the stored object.
 */
public class ErrorMessage {
	/** Error code, for example DB-002. */
	private String code;
	/** Text of the error. */
	private String message;
	/** The exception behind the error, if one is handed on. */
	private Exception exception;

	public ErrorMessage(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public ErrorMessage(String code, String message, Exception exception) {
		this(code, message);
		this.exception = exception;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Exception getException() {
		return exception;
	}
}
