/*
 * Checked exception for audio failures; it carries a message, a cause, or both.
 */
package com.dortedex.acc.audio.exception;

public class AudioException extends Exception {

	public AudioException(String msg) {
		super(msg);
	}

	public AudioException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public AudioException(Throwable cause) {
		super(cause);
	}
}
