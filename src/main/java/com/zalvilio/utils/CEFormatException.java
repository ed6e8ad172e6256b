package com.zalvilio.utils;

import java.io.IOException;

/**
 * Exception raised by CEStreams upon encountering a formatting error in the
 * encoded data. The detail string indicates the nature of the error.
 */

public class CEFormatException extends IOException {

    /**
     * Creates a new CEFormatException.
     * 
     * @param s
     *            A string describing the nature of the error.
     */
    public CEFormatException(String s) {
        super(s);
    }
}
