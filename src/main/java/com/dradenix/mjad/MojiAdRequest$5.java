package com.dradenix.mjad;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.AvatarAdControl;
import com.dradenix.mjad.avatar.AvatarClothesAdControl;
import com.dradenix.mjad.avatar.AvatarPropsAdControl;
import com.dradenix.mjad.avatar.control.AvatarAdConCallback;
import com.dradenix.mjad.avatar.data.AvatarAdInfo;
import com.dradenix.mjad.avatar.network.AdAvatarRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;

/**
 * Avatar callback that wraps the returned clothes and props info into a single AvatarAdControl and
 * clears the suit-clothes loading flag on the shared request.
 */
class MojiAdRequest$5 extends AdAvatarRequestCallback {
    AvatarAdConCallback callback;
    MojiAdRequest adRequest;

    @Override
    public void onResult(AvatarAdInfo adInfo, String sessionId) {
        AvatarAdControl avatarAdControl = null;
        // A null ad info still reaches onSuccess, as a null control.
        if (adInfo != null) {
            avatarAdControl = new AvatarAdControl();
            AvatarClothesAdControl avatarClothesAdControl = new AvatarClothesAdControl(adRequest.context);
            avatarClothesAdControl.setAdInfo(adInfo.avatarClothes);
            avatarAdControl.clothesControl = avatarClothesAdControl;
            AvatarPropsAdControl avatarPropsAdControl = new AvatarPropsAdControl(adRequest.context);
            avatarPropsAdControl.setAdInfo(adInfo.avatarProperty);
            avatarAdControl.propsControl = avatarPropsAdControl;
        }
        this.callback.onSuccess(avatarAdControl, sessionId);
        // As in loadCombinedAvatarAd, the flag is cleared after success but before failure is
        // reported.
        adRequest.positionLoading.put(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES, false);
    }

    @Override
    public void onFailure(ERROR_CODE error_code, String sessionId) {
        adRequest.positionLoading.put(AdCommonInterface.AdPosition.POS_AVATAR_SUIT_CLOTHES, false);
        this.callback.onFailed(error_code, sessionId);
    }
}
