/*
 * Holds parsed scene_config.json; a gravity value of 1 enables gravity mode.
 */
package com.dradenix.dorsaren.data;

import java.io.Serializable;

public class SceneConfig implements Serializable {
    public int gravity;
}
