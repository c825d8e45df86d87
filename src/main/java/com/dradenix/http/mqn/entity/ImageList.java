/*
 * Holds seat and count integers and a list of Image entries, each with a path, height and width.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageList extends MJBaseRespRc implements Serializable {

    public int seat;
    public int count;
    public ArrayList<Image> image_list = new ArrayList<>();

    /**
     * Non-static inner class, so serializing an Image also serializes its enclosing ImageList.
     */
    public class Image implements Serializable {
        
        public String path;
        
        public int height;
        public int width;
    }

}
