/*
 * An unchecked exception with a fixed message. Its constructor takes no arguments.
 */
package com.dradenix.pbf.decode.reader.exception;

/**
 * Thrown by PbfReader on reading went past the end of the buffer.
 */
public class EndOfBufferException extends RuntimeException {
    public EndOfBufferException() {
        super("reading went past the end of the buffer");
    }
}
