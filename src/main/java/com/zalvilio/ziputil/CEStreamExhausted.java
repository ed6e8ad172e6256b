/*
 * An IOException subtype with no message or fields of its own.
 */
package com.zalvilio.ziputil;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
