/*
 * Converts an AVATAR_MERGE reply into an AvatarAssistInfo that holds banners, a main avatar list
 * and a recommended list. onResponse maps every server avatar description through toAvatarInfo,
 * both for the avatar attached to each banner and for each list entry, then passes the result to
 * onSuccess. Errors are forwarded to onRequestError, and the subclasses supply both handlers.
 */
package com.dradenix.mjad.avatar.network;

import androidx.annotation.NonNull;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.data.AssistBanner;
import com.dradenix.mjad.avatar.data.AvatarAssistInfo;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatar请求回调   回调返回 AvatarAssistInfo数据
 */
public abstract class AvatarAssistDetailRequestCallback extends AdRequestCallback<AvatarAssistInfo> {

    /**
     * Passes errors on to onRequestError for subclasses to handle.
     */
    @Override
    public void onError(ERROR_CODE errorCode) {
        onRequestError(errorCode);
    }

    @NonNull
    private AvatarInfo toAvatarInfo(AdCommonInterface.AvatarDescription avatarDescription) {
        AvatarInfo avatarInfo = new AvatarInfo();


        avatarInfo.id = avatarDescription.getId();

        avatarInfo.type = avatarDescription.getType();

        avatarInfo.name = avatarDescription.getName();

        avatarInfo.avatarName = avatarDescription.getName();

        avatarInfo.key = avatarDescription.getKey();

        avatarInfo.details = avatarDescription.getDetails();

        avatarInfo.faceurl = avatarDescription.getFaceurl();

        avatarInfo.bkurl = avatarDescription.getBkurl();

        avatarInfo.cardurl = avatarDescription.getCardurl();

        avatarInfo.durl = avatarDescription.getDurl();

        avatarInfo.avatarDownUrl = avatarDescription.getDurl();

        avatarInfo.useNum = avatarDescription.getUseNum();

        avatarInfo.isNew = avatarDescription.getIsNew();

        avatarInfo.strartDate = avatarDescription.getStrartDate();

        avatarInfo.prefix = avatarDescription.getPrefix();

        avatarInfo.endDate = avatarDescription.getEndDate();

        avatarInfo.cardValidTimeDetails = avatarDescription.getCardValidTimeDetails();

        avatarInfo.sex = avatarDescription.getSex();

        avatarInfo.voiceId = avatarDescription.getVoiceId();

        avatarInfo.trialUrl = avatarDescription.getTrialUrl();

        avatarInfo.voiceUrl = avatarDescription.getVoiceUrl();

        avatarInfo.rankDetail = avatarDescription.getRankDetail();
        return avatarInfo;
    }

    @Override
    public void onResponse(AdCommonInterface.AdResponse response) {
        // A null response or a missing merge detail produces no callback at all, neither onSuccess
        // nor an error.
        if (response != null) {
            AdCommonInterface.AvatarMergeStarDetail avatarMergeStarDetail = response.getAvatarMergeStarDetail();
            if (avatarMergeStarDetail != null) {

                AvatarAssistInfo avatarAssistInfo = new AvatarAssistInfo();

                List<AdCommonInterface.AvatarBannerDescription> bannerDescriptionLst = avatarMergeStarDetail.getAvatarBannerDescriptionList();
                List<AdCommonInterface.AvatarDescription> avatarDescriptionList = avatarMergeStarDetail.getAvatarDescriptionList();

                // 设置banner信息
                if (bannerDescriptionLst != null && bannerDescriptionLst.size() > 0) {
                    List<AssistBanner> assistBanners = new ArrayList<>();
                    for (AdCommonInterface.AvatarBannerDescription mBannerDescriptionPb : bannerDescriptionLst) {
                        AssistBanner assistBanner = new AssistBanner();
                        assistBanner.id = mBannerDescriptionPb.getId();
                        assistBanner.bannerUrl = mBannerDescriptionPb.getBannerUrl();
                        assistBanner.avatarData = toAvatarInfo(mBannerDescriptionPb.getAvatarDescription());
                        assistBanner.avatarId = mBannerDescriptionPb.getAvatarId();
                        assistBanner.jumpType = mBannerDescriptionPb.getJumpType();
                        assistBanner.jumpUrl = mBannerDescriptionPb.getJumpUrl();
                        assistBanners.add(assistBanner);
                    }
                    avatarAssistInfo.banners = assistBanners;
                }

                // 设置列表信息
                if (avatarDescriptionList != null && avatarDescriptionList.size() > 0) {
                    // Entries keep the server order within each list. For example, types 0, 2, 3,
                    // 1 put the first and fourth entries in avatars, the second in
                    // recommendAvatars, and drop the third.
                    List<AvatarInfo> emptyAvatars = new ArrayList<>();
                    List<AvatarInfo> unEmptyAvatars = new ArrayList<>();
                    for (AdCommonInterface.AvatarDescription avatarDescriptionPb : avatarDescriptionList) {
                        AvatarInfo avatarInfo = toAvatarInfo(avatarDescriptionPb);
                        // 类型0和1归入第一个列表，类型2归入第二个列表，其余忽略
                        if (avatarInfo.type == 0) {
                            emptyAvatars.add(avatarInfo);
                        } else if (avatarInfo.type == 1) {
                            emptyAvatars.add(avatarInfo);
                        } else if (avatarInfo.type == 2) {
                            unEmptyAvatars.add(avatarInfo);
                        }
                    }
                    avatarAssistInfo.avatars = emptyAvatars;
                    avatarAssistInfo.recommendAvatars = unEmptyAvatars;
                }
                // Called even when both lists were empty, in which case banners, avatars and
                // recommendAvatars all stay unset.
                onSuccess(avatarAssistInfo);
            }
        }
    }

}
