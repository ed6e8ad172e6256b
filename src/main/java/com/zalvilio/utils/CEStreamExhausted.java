package com.zalvilio.utils;

import java.io.IOException;

/**
 * For some CEStreams this is raised upon attempting to access data beyond the
 * end of the CEStream.
 */

public class CEStreamExhausted extends IOException {
}
