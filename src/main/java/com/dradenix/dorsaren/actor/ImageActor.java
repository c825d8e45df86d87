/*
 * Scene2d actor that draws one texture region using its own position, size, origin, scale,
 * rotation and tint. It is sized to the region when one is given.
 */
package com.dradenix.dorsaren.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ImageActor extends Actor {

    private TextureRegion region;

    public ImageActor(TextureRegion textureRegion) {
        region = textureRegion;
        if (region != null) {
            setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch tint is copied first and restored after drawing, so this actor's color does
        // not carry into later draws. parentAlpha is not applied.
        Color oldColor = batch.getColor().cpy();
        Color color = this.getColor();
        if(region != null && isVisible()) {
            batch.setColor(color);

            batch.draw(region, getX(), getY(),
                    getOriginX(), getOriginY(),
                    getWidth(), getHeight(),
                    getScaleX(), getScaleY(),
                    getRotation());
            batch.setColor(oldColor);
        }
    }
}
