package com.dradenix.dorsaren.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ImageActor extends Actor {

    private TextureRegion region;

    public ImageActor(TextureRegion textureRegion) {
        region = textureRegion;
        // With a null region nothing is set and draw never renders.
        if (region != null) {
            W(region.c(), region.b());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch colour is restored after drawing so this actor's tint does not carry into
        // later draws.
        Color oldColor = batch.getColor();
        Color color = this.getColor();
        if(region != null && P()) {
            batch.setColor(color);

            batch.draw(region, N(), O(),
                    F(), G(),
                    M(), E(),
                    J(), K(),
                    I());
            batch.setColor(oldColor);
        }
    }
}
