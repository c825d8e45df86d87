/*
 * Converts a star resource reply into an AvatarStarResourceDetail holding the avatar id, a time
 * value, optional clothing and an optional list of sentences, then passes it to onSuccess. The
 * cloth info and the sentence list are filled only when the reply has them. Errors never reach the
 * subclass.
 */
package com.dradenix.mjad.avatar.network;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.data.AvatarStarClothInfo;
import com.dradenix.mjad.avatar.data.AvatarStarResourceDetail;
import com.dradenix.mjad.avatar.data.AvatarStarSentenseInfo;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatar星相关
 */
public abstract class AvatarStarResourceRequestCallback extends AdRequestCallback<AvatarStarResourceDetail> {


    @Override
    public void onResponse(AdCommonInterface.AdResponse response) {
        // The response is read without a null check. Only a null resource detail skips the
        // callback.
        AdCommonInterface.AvataStarResourceDetail avataStarResourceDetail = response.getAvataStarResourceDetail();

        if (avataStarResourceDetail != null) {
            AvatarStarResourceDetail avatarStarResourceDetail = new AvatarStarResourceDetail();

            avatarStarResourceDetail.resourceId = avataStarResourceDetail.getAvatarId();

            avataStarResourceDetail.getPositionId().getNumber();

            // expireTime is filled from the server's update time.
            avatarStarResourceDetail.expireTime = avataStarResourceDetail.getUpdateTime();

            AdCommonInterface.ClothesModel clothesModel = avataStarResourceDetail.getClothesModel();

            // clothInfo is set only when a clothes model is present and otherwise keeps its
            // default.
            if (clothesModel != null) {
                AvatarStarClothInfo avatarStarClothInfo = new AvatarStarClothInfo();
                avatarStarClothInfo.position = clothesModel.getPosition();
                avatarStarClothInfo.url = clothesModel.getUrl();

                avatarStarResourceDetail.clothInfo = avatarStarClothInfo;
            }

            List<AdCommonInterface.SentensesModel> sentensesModelList = avataStarResourceDetail.getSentensesModelList();

            // With a null or empty sentence list, sentenceList keeps its default and is not set
            // to an empty list.
            if (sentensesModelList != null && !sentensesModelList.isEmpty()) {
                List<AvatarStarSentenseInfo> avatarStarSentenseInfos = new ArrayList<>();
                // Sentences keep the server order. The order field is copied as it is, and the
                // list is not sorted by it.
                for (int i = 0; i < sentensesModelList.size(); i++) {
                    AvatarStarSentenseInfo avatarStarSentenseInfo = new AvatarStarSentenseInfo();
                    avatarStarSentenseInfo.description = sentensesModelList.get(i).getContent();
                    avatarStarSentenseInfo.url = sentensesModelList.get(i).getUrl();
                    avatarStarSentenseInfo.entry = sentensesModelList.get(i).getEntry();
                    avatarStarSentenseInfo.order = sentensesModelList.get(i).getOrder();
                    avatarStarSentenseInfos.add(avatarStarSentenseInfo);

                }
                avatarStarResourceDetail.sentenceList = avatarStarSentenseInfos;
            }
            // Called only when the resource detail exists. A missing detail gives the subclass no
            // callback of any kind.
            onSuccess(avatarStarResourceDetail);
        }

    }

    /**
     * Errors are ignored on purpose and do not reach onRequestError.
     */
    @Override
    public void onError(ERROR_CODE errorCode) {

    }

}
