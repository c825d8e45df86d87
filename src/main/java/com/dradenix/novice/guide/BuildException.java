/*
 * An unchecked exception that carries only the message it is given.
 */
package com.dradenix.novice.guide;

/**
 * Thrown when a guide builder is used again after it has built its guide.
 */
public class BuildException extends RuntimeException {

    public BuildException(String message) {
        super(message);
    }
}
