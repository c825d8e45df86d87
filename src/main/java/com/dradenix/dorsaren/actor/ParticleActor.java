/*
 * Scene2d actor that advances and draws a libGDX particle effect each frame. It can also lower
 * every emitter's peak transparency.
 */
package com.dradenix.dorsaren.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradenix.tool.log.MJLogger;

/**
 * 粒子系统Actor类
 */
public class ParticleActor extends Actor {

    private ParticleEffect effect;
    public ParticleActor(ParticleEffect pEffect) {
        effect = pEffect;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        float deltaWorld = Gdx.graphics.getDeltaTime();
        // A frame whose delta is 0.1 s or more skips both the update and the draw, so a long pause
        // does not push the particles ahead in one jump.
        if (deltaWorld < 0.1f) {
            effect.draw(batch,deltaWorld);
        }
    }

    /**
     * Only fade changes the effect; duration appears only in the log message. Nothing happens
     * while the effect is null.
     */
    public void setParticleFade(float duration, float fade) {
        MJLogger.logDebug("ParticleActor", "setParticleFade() called with: alpha = [" + duration + "], speedAlpha = [" + fade + "]");
        if (effect != null) {
            // Stock libGDX has no fade on an effect: each emitter's highest transparency takes
            // the particle alpha.
            for (ParticleEmitter emitter : effect.getEmitters()) {
                emitter.getTransparency().setHigh(fade);
            }
        }
    }
}
