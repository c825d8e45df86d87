/*
 * Serializable holder for one dot id plus a black list and a white list of strings; toString
 * prints all three fields, with each list in its own toString form.
 */
package com.dradenix.statistics.fliter;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class DotConfigResult implements Serializable {
    public int dot_id;
    public List<String> black_list;
    public List<String> white_list;

    @Override
    public String toString() {
        return "DotConfigResult{"
                + "dot_id=" + dot_id
                + ", black_list=" + black_list
                + ", white_list=" + white_list
                + '}';
    }
}
