/*
 * Audio exception subtype for read failures, so callers can catch reads apart from other audio
 * errors.
 */
package com.dortedex.acc.audio.exception;

public class AudioReadException extends AudioException {

	public AudioReadException(String msg) {
		super(msg);
	}

	public AudioReadException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public AudioReadException(Throwable cause) {
		super(cause);
	}
}
