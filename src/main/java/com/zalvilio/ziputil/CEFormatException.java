/*
 * An IOException subtype that carries only a caller-supplied message.
 */
package com.zalvilio.ziputil;

import java.io.IOException;

public class CEFormatException extends IOException {

	public CEFormatException(String message) {
		super(message);
		
	}

}
