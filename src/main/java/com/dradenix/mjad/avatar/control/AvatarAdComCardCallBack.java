/*
 * Callback for an avatar card load: a card with its degree and cache flag, or an error.
 */
package com.dradenix.mjad.avatar.control;

import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.enumdata.ERROR_CODE;

public interface AvatarAdComCardCallBack {
    void onSuccess(AvatarCard card, String degree, boolean isChaced);

    void onError(ERROR_CODE errorCode, String errorMsg);
}
