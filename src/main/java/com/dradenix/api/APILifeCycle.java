/*
 * Declares an empty public interface with no methods in the API package.
 */
package com.dradenix.api;

public interface APILifeCycle {
}
