package com.dradenix.storage;

/**
 * A wrapper class (API) to perform internal storage operations
 */
public class InternalStorage extends AbstractDiskStorage {

    /**
     * Default constructor
     */
    InternalStorage() {
        // Package-private constructor; instances are created only inside com.dradenix.storage.
        super();
    }

}
