/*
 * Extends a libGDX Stage with the scene data it shows, the Spine animation states and skeletons it
 * drives, image, overlay and particle actors, and enabled, paused and default flags.
 * updateAnimations advances every non-null animation state by the frame delta. setSkeletonSpeed
 * and setActorAlpha each write the alpha channel of a color, per skeleton or per top-level actor.
 */
package com.dradenix.dorsaren.stage;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.dradenix.dorsaren.actor.ImageActor;
import com.dradenix.dorsaren.actor.ParticleActor;
import com.dradenix.dorsaren.data.SceneData;

import java.util.ArrayList;

public class MJStage extends Stage {
    public boolean enabled = true;
    public boolean paused = false;
    public SceneData sceneData;
    public ArrayList<AnimationState> animationStates;
    public ArrayList<Skeleton> skeletons;
    public ImageActor imageActor;
    public ImageActor overlayActor;
    public ParticleActor particleActor;
    /** Set on the stage of the fallback scene, which any weather scene replaces. */
    public boolean isDefault;
    public MJStage(SceneData stageData, Viewport viewport, Batch batch, boolean enabled) {
        super(viewport, batch);
        this.enabled = enabled;
        sceneData = stageData;
        animationStates = new ArrayList<>();
        skeletons = new ArrayList<>();
    }

    public void updateAnimations(float delta){
        for (AnimationState animationState : animationStates) {
            if(animationState != null) {
                animationState.update(delta);
            }
        }
    }

    public void setSkeletonSpeed(float speed){
        for (Skeleton skeleton : skeletons) {
            if(skeleton != null) {
                // The value is written to the skeleton color's alpha channel, so it changes
                // transparency, not animation playback rate.
                skeleton.getColor().a = speed;
            }
        }
    }

    /**
     * Fades every actor of the stage to the given alpha.
     */
    public void setActorAlpha(float alpha) {
        // getActors lists only the root group's direct children, so nested actors keep their own
        // color values.
        for (com.badlogic.gdx.scenes.scene2d.Actor actor : getActors()) {
            actor.getColor().a = alpha;
        }
    }
}
