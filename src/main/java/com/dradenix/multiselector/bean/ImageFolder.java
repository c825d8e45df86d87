/*
 * Serializable gallery folder holder. Its equality uses path and name with case ignored, and its
 * hash uses the path alone.
 */
package com.dradenix.multiselector.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of the gallery: its name, its path, the image shown as its cover and its images.
 * Two folders are the same folder when their paths and names are equal.
 */
public class ImageFolder implements Serializable {

    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder other = (ImageFolder) o;
        // String.valueOf turns null into "null", so a null path or name is compared as that text
        // instead of throwing.
        return String.valueOf(path).equalsIgnoreCase(String.valueOf(other.path))
                && String.valueOf(name).equalsIgnoreCase(String.valueOf(other.name));
    }

    @Override
    public int hashCode() {
        // Only the lowercased path is hashed, so folders that are equal under equals hash alike.
        return String.valueOf(path).toLowerCase().hashCode();
    }
}
