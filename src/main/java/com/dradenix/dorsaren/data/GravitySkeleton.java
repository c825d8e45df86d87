/*
 * Pairs one gravity layer's settings with the Spine skeleton data read from that layer's folder.
 */
package com.dradenix.dorsaren.data;

import com.esotericsoftware.spine.SkeletonData;

public class GravitySkeleton {
    public GravityConfig.ActorLayer actorLayer;
    public SkeletonData skeletonData;

    public GravitySkeleton(GravityConfig.ActorLayer layer, SkeletonData data) {
        actorLayer = layer;
        skeletonData = data;
    }

}
