/*
 * Checked exception with only a message; HttpUtil throws it when a reply is not 200.
 */
package com.miretia.exception;

/**
 * 服务端应答不是200时抛出
 */
public class HttpResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpResponseException(String message) {
		super(message);
	}
}
