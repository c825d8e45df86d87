/*
 * Holds up to four background actors and draws them in a fixed order, so that one alpha value
 * crossfades the normal look against the blurred or masked one. createLayerImage turns a Bitmap
 * into an Image by uploading it into a GL texture kept per background type. setBackground puts an
 * actor into its slot.
 */
package com.dradenix.dorsaren.framead;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class AdStaticLayer extends Actor {
    private Actor normalBackground;
    private Actor blurBackground;
    private Actor oldBackground;
    private Actor maskBackground;

    /**
     * Keyed by AdBgType ordinal: one texture per type, reused by every later call for that type.
     */
    private SparseArray<Texture> textureCache = new SparseArray<>();

    public void setBackground(AdBgType type, Actor background) {
        switch (type) {
            case OLD_BACKGROUND:
                this.oldBackground = background;
                break;
            case BLUR_BACKGROUND:
                this.blurBackground = background;
                break;
            case MASK_BACKGROUND:
                this.maskBackground = background;
                // the mask also replaces the normal background
            case NORMAL_BACKGROUND:
                this.normalBackground = background;
                break;
            default:
                break;
        }
    }

    /**
     * Draw order sets stacking: old at full alpha, normal at alpha*alphaDest, then blur and mask
     * on top at 1 - alpha. For example, alpha 0.25 draws blur at 0.75.
     */
    public void drawLayers(PolygonSpriteBatch batch, float alpha, float alphaDest) {
        super.draw(batch, alpha);
        batch.begin();

        if (oldBackground != null) {
            oldBackground.draw(batch, alpha);
        }

        if (normalBackground != null) {
            normalBackground.draw(batch, alpha * alphaDest);
        }

        if (blurBackground != null) {
            blurBackground.draw(batch, (1 - alpha));
        }

        if (maskBackground != null) {
            maskBackground.draw(batch, (1 - alpha));
        }

        batch.end();
    }

    @Nullable
    public Actor getBlurBackground() {
        return blurBackground;
    }

    public Image createLayerImage(AdBgType type, Bitmap bitmap) {
        // The texture takes the first bitmap's size and is reused after that, so Images made
        // earlier for the same type show the latest upload.
        Texture texture = textureCache.get(type.ordinal());
        if (texture == null) {
            texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
            textureCache.put(type.ordinal(), texture);
        }

        // Uploads the bitmap pixels into the cached texture at mip level 0, then unbinds it.
        GLES20.glBindTexture(0x0DE1, texture.getTextureObjectHandle());
        GLUtils.texImage2D(0x0DE1, 0, bitmap, 0);
        GLES20.glBindTexture(0x0DE1, 0);

        Image image = new Image(texture);
        // Fixed size, whatever the bitmap's own dimensions.
        image.setWidth(750);
        image.setHeight(1334);
        // 坐标原点在左下角，图片的左下角对齐
        image.setPosition(0, 0);

        return image;
    }

    @Nullable
    public Actor getMaskBackground() {
        return maskBackground;
    }
}
