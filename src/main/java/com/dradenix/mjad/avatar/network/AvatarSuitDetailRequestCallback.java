/*
 * Turns the server's avatar-suit detail response into an AvatarSuitInfo and hands it to onSuccess,
 * forwarding transport errors to onRequestError. The suit's show-more flag is copied directly, and
 * each AvatarDescription in the response becomes one AvatarInfo in the same order.
 */
package com.dradenix.mjad.avatar.network;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarSuitInfo;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;

import java.util.ArrayList;
import java.util.List;

public abstract class AvatarSuitDetailRequestCallback extends AdRequestCallback<AvatarSuitInfo>
{
	/**
	 * Network-level failures are passed through unchanged to onRequestError.
	 */
	@Override
	public void onError(ERROR_CODE errorCode)
	{
		onRequestError(errorCode);
	}



	@Override
    public void onResponse(AdCommonInterface.AdResponse response)
    {
		
		// When the response carries no suit detail, neither onSuccess nor onRequestError is
		// called, so the caller receives no callback at all.
		AdCommonInterface.AvatarSuitDetail avatarSuitDetail = response.getAvatarSuitDetail();
		if (null != avatarSuitDetail)
		{
			AvatarSuitInfo suitInfo = new AvatarSuitInfo();
			suitInfo.hasMore = avatarSuitDetail.getIsShowMore();
			List<AdCommonInterface.AvatarDescription> avatarDescriptionList =
                    avatarSuitDetail.getAvatarDescriptionList();
			// With a null or empty description list, suitInfo.avatars keeps whatever default
			// AvatarInfo construction gives it, and onSuccess still fires with only hasMore set.
			if (null != avatarDescriptionList && avatarDescriptionList.size() > 0)
			{
                AvatarInfo info;
				List<AvatarInfo> avatars = new ArrayList<>();
				for (AdCommonInterface.AvatarDescription avatarDescription : avatarDescriptionList)
				{
					info = new AvatarInfo();
					info.id = avatarDescription.getId();
					info.type = avatarDescription.getType();
					info.name = avatarDescription.getName();
					// The description's name fills both name and avatarName; likewise getDurl
					// fills both durl and avatarDownUrl below.
					info.avatarName = avatarDescription.getName();
					info.key = avatarDescription.getKey();
					info.details = avatarDescription.getDetails();
					info.faceurl = avatarDescription.getFaceurl();
					info.bkurl = avatarDescription.getBkurl();
					info.cardurl = avatarDescription.getCardurl();
					info.durl = avatarDescription.getDurl();
					info.avatarDownUrl = avatarDescription.getDurl();
					info.useNum = avatarDescription.getUseNum();
					info.isNew = avatarDescription.getIsNew();
					info.strartDate = avatarDescription.getStrartDate();
					info.prefix = avatarDescription.getPrefix();
					info.endDate = avatarDescription.getEndDate();
					info.cardValidTimeDetails = avatarDescription.getCardValidTimeDetails();
					info.sex = avatarDescription.getSex();
					info.voiceId = avatarDescription.getVoiceId();
					info.trialUrl = avatarDescription.getTrialUrl();
					info.voiceUrl = avatarDescription.getVoiceUrl();
					info.rankDetail = avatarDescription.getRankDetail();

					avatars.add(info);
				}
				suitInfo.avatars = avatars;
			}
			onSuccess(suitInfo);
		}
    }
}
