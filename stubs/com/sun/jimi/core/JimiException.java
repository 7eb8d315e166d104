/*
 * Stand-in for the Jimi image library's exception, thrown when an image cannot be written.
 */
package com.sun.jimi.core;

public class JimiException extends Exception {

	public JimiException(String message) {
		super(message);
	}
}
