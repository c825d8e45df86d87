package com.dradenix.storage;

/**
 * Common base of the internal and external disk storages.
 */
public abstract class AbstractDiskStorage implements Storage {
}
