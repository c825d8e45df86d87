/*
 * Serializable bundle of camera parameters; focus() reports true only when the focus field equals
 * 1.
 */
package com.dradenix.camera.model;

import java.io.Serializable;
import java.util.List;

public class Param  implements Serializable {
    public int focus;
    public List<String> focus_list;
    public List<String> photograph;
    public int pic_num;
    public double compress;
    public int upload_type;


    public boolean focus() {
        return focus == 1;
    }
}
