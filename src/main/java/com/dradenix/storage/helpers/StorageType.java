/*
 * Enumerates two storage locations, internal and external, carrying no data.
 */
package com.dradenix.storage.helpers;

public enum StorageType {
    /** 内置存储空间 */
    INTERNAL,
    /** 外置存储空间 */
    EXTERNAL
}
