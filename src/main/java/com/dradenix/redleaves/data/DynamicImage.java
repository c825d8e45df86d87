/*
 * Pairs an image URL with a long timestamp, both public and set by the constructor.
 */
package com.dradenix.redleaves.data;

public class DynamicImage {
    public String imageUrl;
    public long timestamp;

    public DynamicImage(String imageUrl, long timestamp) {
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
    }
}
