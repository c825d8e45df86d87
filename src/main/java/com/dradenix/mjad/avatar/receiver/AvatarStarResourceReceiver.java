/*
 * Handles a broadcast that carries a city id and a parcelled AreaInfo, then requests the current
 * star avatar resource and writes it into that area's cached weather. The cached Weather is read
 * from WeatherProvider when the result arrives, not when the broadcast is received. Its nested
 * avatar is patched with the resource id, expiry time, sentences and cloth layer, and the whole
 * Weather is written back through updateWeather.
 */
package com.dradenix.mjad.avatar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.avatar.data.AvatarStarResourceDetail;
import com.dradenix.mjad.avatar.data.AvatarStarSentenseInfo;
import com.dradenix.mjad.avatar.network.AvatarStarResourceRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

public class AvatarStarResourceReceiver extends BroadcastReceiver
{

	/**
	 * Single write-back point for the patched Weather; being protected, a subclass can override it
	 * to redirect or intercept the update.
	 */
	protected void updateWeather(AreaInfo areaInfo, Weather weather)
	{
		WeatherProvider.getInstance().updateWeather(areaInfo, weather);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int cityId = 0;
		AreaInfo mInfo = null;
		try
		{
			final Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// The parcelled AreaInfo is unmarshalled using this class's class loader; without
				// it, reading the parcelable extra can fail to find the class.
				extras.setClassLoader(getClass().getClassLoader());
			}
			cityId = intent.getIntExtra("cityId", 0);
			mInfo = intent.getParcelableExtra("mInfo");
		}
		catch (Exception e)
		{
			MJLogger.logException("AvatarStarResourceRecei", e);
		}

		// Covers both a missing extra and an exception while reading the extras, since either
		// leaves mInfo null.
		if (mInfo == null)
		{
			return;
		}

		MJLogger.logError("AvatarStarResourceRecei", " cityId = " + cityId + " , mId = " + mInfo);
		// A cityId of zero means the extra was absent or the read failed, and no request is made
		// in that case.
		if (cityId > 0)
		{
			final AreaInfo area = mInfo;
			new MojiAdRequest(context).requestStarResource(new AvatarStarResourceRequestCallback()
			{

				@Override
				public void onResult(AvatarStarResourceDetail result, String ip)
				{
					MJLogger.logError("AvatarStarResourceRecei", " result = " + result);
					// The weather is looked up inside the callback, so any update made between the
					// broadcast and the response is what gets patched.
					Weather mWeather = WeatherProvider.getInstance().getWeather(area);
					if (result != null)
					{
						if (mWeather != null && mWeather.mDetail != null && mWeather.mDetail.mAdvertisement != null
								&& mWeather.mDetail.mAdvertisement.mAvatar != null)
						{
							mWeather.mDetail.mAdvertisement.mAvatar.mAvatarId = result.resourceId;
							mWeather.mDetail.mAdvertisement.mAvatar.mUpdatetime = result.expireTime;
							// The avatar's mId comes from the parcelled area's cityId, not from
							// the cityId extra checked above.
							mWeather.mDetail.mAdvertisement.mAvatar.mId = area.cityId;

							List<AvatarStarSentenseInfo> sentences = result.sentenceList;
							// Existing words are replaced only when the result has at least one
							// sentence; an empty or null list leaves the old words in place.
							if (sentences != null && !sentences.isEmpty())
							{
								mWeather.mDetail.mAdvertisement.mAvatar.mWord.clear();
								for (AvatarStarSentenseInfo aStars : result.sentenceList)
								{
									final Avatar.Word word = mWeather.mDetail.mAdvertisement.mAvatar.new Word();
									word.mUrl = aStars.url;
									word.mEntry = aStars.entry;
									word.mOrder = aStars.order;
									word.mDescription = aStars.description;
									mWeather.mDetail.mAdvertisement.mAvatar.mWord.add(word);
								}
							}

							if (result.clothInfo != null)
							{
								// Any existing layers are replaced by exactly one layer built from
								// the cloth info.
								mWeather.mDetail.mAdvertisement.mAvatar.mLayer.clear();
								final Avatar.Layer layer = mWeather.mDetail.mAdvertisement.mAvatar.new Layer();
								layer.mPosition = result.clothInfo.position;
								layer.mCode = result.clothInfo.url;
								mWeather.mDetail.mAdvertisement.mAvatar.mLayer.add(layer);
							}

							AvatarStarResourceReceiver.this.updateWeather(area, mWeather);
						}
					}
				}

				// A failed request leaves the cached weather untouched.
				@Override
				public void onFailure(ERROR_CODE code, String ip)
				{

				}

			});
		}
	}

}
