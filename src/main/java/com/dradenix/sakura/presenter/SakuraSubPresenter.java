/*
 * Keeps a subscription flag in a lazily created static singleton and uses it to pick where a
 * subscribe action leads. Subscribed users go straight to the subscribe screen; others go to the
 * routed guide page, which receives the spot type and image.
 */
package com.dradenix.sakura.presenter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.sakura.SakuraSubscribeActivity;

public class SakuraSubPresenter {

    @Nullable
    private static SakuraSubPresenter instance;

    public static SakuraSubPresenter getInstance() {
        if (instance == null) {
            instance = new SakuraSubPresenter();
        }
        return instance;
    }

    /**
     * Drops the static instance, so the next getInstance builds a new one whose flag starts false.
     */
    public void clearInstance() {
        instance = null;
    }

    private boolean subscribed = false;

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }


    public void openSubscribe(String image, int spotType, Context context) {
        if (isSubscribed()) {
            SakuraSubscribeActivity.startSakuraSubscribeActivity(spotType, context);
        } else {
            Postcard postcard = MJRouter.getInstance().build("sakura/guide");
            postcard.withInt("spot_type", spotType);
            postcard.withString("subscribe_image", image);
            postcard.start(context);
        }
    }


}
