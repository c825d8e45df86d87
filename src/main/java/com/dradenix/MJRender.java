/*
 * Spine renderer whose draw sends a PolygonSpriteBatch to the overload typed for it. Java picks an
 * overload by static type, and callers may hold only a Batch reference.
 */
package com.dradenix;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

public class MJRender extends SkeletonRenderer {

    @Override
    public void draw(Batch batch, Skeleton skeleton) {
        if (batch instanceof PolygonSpriteBatch) {
            super.draw((PolygonSpriteBatch) batch, skeleton);
        } else {
            super.draw(batch, skeleton);
        }
    }
}
