/*
 * Gson model of a scene's gravity.json: a list of layers, each with a layer number, four edge
 * floats and a subfolder path that holds that layer's own scene.atlas and scene.skel.
 */
package com.dradenix.dorsaren.data;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GravityConfig {

    @Keep
    public static class ActorLayer {
        public int layer;
        public String path;
        public float left;
        public float right;
        public float top;
        public float bottom;

        public ActorLayer(int layer, String path, float left, float right, float top, float bottom) {
            this.layer = layer;
            this.path = path;
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    public List<ActorLayer> layers;
}
