/*
 * Empty interface; the annotation silences unused warnings for it.
 */
package com.dradenix.storage;

@SuppressWarnings("unused")
public interface Storage {
}
