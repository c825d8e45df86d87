/*
 * Disk storage subclass whose package-private constructor limits creation to this package.
 */
package com.dradenix.storage;

/**
 * MJ扩展外存API
 */

public class ExternalStorage extends AbstractDiskStorage {

    ExternalStorage() {
        super();
    }
}
