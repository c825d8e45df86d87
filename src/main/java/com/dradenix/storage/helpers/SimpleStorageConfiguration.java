/*
 * Holds the I/O buffer size for storage operations; instances come only from the nested Builder,
 * since the constructor is private.
 */
package com.dradenix.storage.helpers;

public class SimpleStorageConfiguration {
    private int bufferSize;


    public int getBufferSize() {
        return bufferSize;
    }

    private SimpleStorageConfiguration(Builder builder) {
        bufferSize = builder.bufferSize;
        boolean enabled = builder.enabled;
        byte[] key = builder.key;
        byte[] iv = builder.iv;

    }

    public static class Builder {
        private int bufferSize;//singleFile IO cache
        private boolean enabled;//encryption enabled
        private byte[] key;//encryption key
        private byte[] iv;//encryption iv

        public Builder() {
            // Default of 8 * 1024 = 8192 bytes; build() passes the builder to the constructor,
            // which copies this value for getBufferSize().
            bufferSize = 8 * 1024;//8KB
            enabled = false;
            key = null;
            iv = null;

        }

        public SimpleStorageConfiguration build() {
            return new SimpleStorageConfiguration(this);
        }
    }
}
