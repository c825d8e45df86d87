/*
 * Base callback for ad requests: it converts server-side AdCommonInterface values into the SDK's
 * own data and enum types, and makes sure that at most one outcome (result, error or timeout)
 * reaches onResult or onFailure. onSuccess and onRequestError share the finished flag and cancel
 * the CountDownTimer started by startTimer. When that timer runs out it reports TIMEOUT and
 * removes the request key from AdSocketManager's callbacks map. Delivery goes through a Handler on
 * the looper of the thread that constructed the callback, unless postToMain is off or that thread
 * had no looper; in those cases the abstract hooks run on the reporting thread.
 */
package com.dradenix.mjad.base.network;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.data.AdBlockingFrequencyInfo;
import com.dradenix.mjad.base.data.AdIconInfo;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.network.inter.RequestCallback;
import com.dradenix.mjad.base.network.socket.AdSocketManager;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdOpenType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.MojiAdSdkType;
import com.dradenix.mjad.enumdata.MojiAdShowType;
import com.dradenix.mjad.enumdata.MojiAdSkipType;
import com.dradenix.mjad.reddot.data.AdRedDot;
import com.dradenix.tool.log.MJLogger;

public abstract class AdRequestCallback<E> implements RequestCallback {
	/**
	 * Set by startTimer and passed to both hooks; it stays null if startTimer is never called.
	 */
	public String requestKey;
	private CountDownTimer timer;
	private boolean timerEnabled = true;
	/**
	 * Null when the constructing thread had no looper, which forces direct delivery in onSuccess
	 * and onRequestError.
	 */
	private MainHandler mainHandler;
	/**
	 * Set by the first onSuccess or onRequestError call; it is never reset, so a second request on the
	 * same instance delivers nothing.
	 */
	private boolean finished;
	private boolean postToMain = true;
	/**
	 * Default timeout read by startTimer; setTimeoutMillis must be called before startTimer to
	 * take effect.
	 */
	private long timeoutMillis = 5000L;

	public AdRequestCallback() {
		// The looper of the constructing thread, not necessarily the main thread, decides where
		// onResult and onFailure later run.
		final Looper looper = Looper.myLooper();

		if (looper != null) {
			mainHandler = new MainHandler(looper);
		} else {
			MJLogger.log("AdRequestCallback", "current Thread have not Looper!");
		}
	}

	/**
	 * Stops the countdown but keeps the timer object, so startCountDown restarts the same instance
	 * instead of building a new one.
	 */
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	private class MainHandler extends Handler {
		protected MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 0 carries a result and what 1 carries an ERROR_CODE; these must match the
			// values sent by onSuccess and onRequestError.
			switch (msg.what) {
				case 0:
					// Unchecked cast; the object was placed by onSuccess with the same type
					// parameter E.
					onResult((E) msg.obj, requestKey);
					break;
				case 1:
					onFailure((ERROR_CODE) msg.obj, requestKey);
					break;
			}
		}
	}

	/**
	 * A null or unrecognised type falls back to SKIPIN.
	 */
	public MojiAdSkipType convertSkipType(AdCommonInterface.SkipType type) {
		if (type != null) {
			switch (type) {
				case SKIPIN:
					return MojiAdSkipType.SKIPIN;
				case SKIPOUT:
					return MojiAdSkipType.SKIPOUT;
				default:
					return MojiAdSkipType.SKIPIN;
			}
		} else {
			return MojiAdSkipType.SKIPIN;
		}
	}

	/**
	 * The argument is dereferenced without a null check, so callers must pass a non-null IconInfo.
	 */
	public AdIconInfo convertIcon(AdCommonInterface.IconInfo iconInfo) {
		AdIconInfo info = new AdIconInfo();
		info.iconId = iconInfo.getIconId();
		info.iconUrl = iconInfo.getIconUrl();
		info.width = iconInfo.getWidth();
		info.height = iconInfo.getHeight();
		return info;
	}

	/**
	 * Copies the image id and URL into the icon fields, so image data can be shown where an icon
	 * is expected.
	 */
	public AdIconInfo convertImageToIcon(AdCommonInterface.ImageInfo iconInfo) {
		AdIconInfo info = new AdIconInfo();
		info.iconId = iconInfo.getImageId();
		info.iconUrl = iconInfo.getImageUrl();
		info.width = iconInfo.getWidth();
		info.height = iconInfo.getHeight();
		return info;
	}

	/**
	 * Never returns null; a null input yields an AdImageInfo with default field values.
	 */
	public AdImageInfo convertImage(AdCommonInterface.ImageInfo imageInfo) {
		AdImageInfo image = new AdImageInfo();
		if (imageInfo != null) {
			image.imageId = imageInfo.getImageId();
			image.imageUrl = imageInfo.getImageUrl();
			image.width = imageInfo.getWidth();
			image.height = imageInfo.getHeight();
		}
		return image;
	}

	/**
	 * Returns null for null input, unlike convertImage, so callers must check the result.
	 */
	public AdRedDot convertRedDot(AdCommonInterface.RedDot redDot) {
		AdRedDot adRedDot = null;
		if (redDot != null) {
			adRedDot = new AdRedDot();
			adRedDot.redDotId = redDot.getRedDotID();
			adRedDot.reserved = redDot.getIsShowRedDot();
			// server sends seconds, stored as milliseconds
			adRedDot.endTime = redDot.getEndTime() * 1000L;
		}
		return adRedDot;
	}

	/**
	 * A null input still yields a non-null object with its default frequencies.
	 */
	public AdBlockingFrequencyInfo convertBlockingFrequency(AdCommonInterface.BlockingFrequency mBlockingFrequency) {
		AdBlockingFrequencyInfo blockingFrequency = new AdBlockingFrequencyInfo();
		if (mBlockingFrequency != null) {
			blockingFrequency.setTotalFrequency(mBlockingFrequency.getTotalFrequency());
			blockingFrequency.setApiFrequency(mBlockingFrequency.getApiFrequency());
			blockingFrequency.setBrandFrequency(mBlockingFrequency.getBrandFrequency());
			blockingFrequency.setSdkFrequency(mBlockingFrequency.getSdkFrequency());
		}
		return blockingFrequency;
	}

	/**
	 * Maps each listed position to the same-named MojiAdPosition; null or any value not listed
	 * returns null, so a new server position needs a case here.
	 */
	public MojiAdPosition convertPosition(AdCommonInterface.AdPosition position) {
		if (position != null) {
			switch (position) {
				case POS_SPLASH:
					return MojiAdPosition.POS_SPLASH;
				case POS_WEATHER_BACKGROUND:
					return MojiAdPosition.POS_WEATHER_BACKGROUND;
				case POS_GAME_GATE:
					return MojiAdPosition.POS_GAME_GATE;
				case POS_WEATHER_TOP_ICON:
					return MojiAdPosition.POS_WEATHER_TOP_ICON;
				case POS_DISCOUNT_ENTRY:
					return MojiAdPosition.POS_DISCOUNT_ENTRY;
				case POS_VOICE_BROADCAST_ABOVE:
					return MojiAdPosition.POS_VOICE_BROADCAST_ABOVE;
				case POS_SHARE_ENTRANCE:
					return MojiAdPosition.POS_SHARE_ENTRANCE;
				case POS_VOICE_BROADCAST_UNDER:
					return MojiAdPosition.POS_VOICE_BROADCAST_UNDER;
				case POS_WEATHER_FRONT_PAGE_TOP:
					return MojiAdPosition.POS_WEATHER_FRONT_PAGE_TOP;
				case POS_WEATHER_FRONT_PAGE_MIDDLE:
					return MojiAdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE;
				case POS_WEATHER_FRONT_PAGE_BOTTOM:
					return MojiAdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM;
				case POS_WEATHER_HOME_INDEX_ENTRY:
					return MojiAdPosition.POS_WEATHER_HOME_INDEX_ENTRY;
				case POS_DRESS_ASSISTANT:
					return MojiAdPosition.POS_DRESS_ASSISTANT;
				case POS_BELOW_CITY_SELECTION:
					return MojiAdPosition.POS_BELOW_CITY_SELECTION;
				case POS_LIVE_DETAILS_BOTTOM:
					return MojiAdPosition.POS_LIVE_DETAILS_BOTTOM;
				case POS_DRESSING_INDEX:
					return MojiAdPosition.POS_DRESSING_INDEX;
				case POS_LOWER_DAILY_DETAILS:
					return MojiAdPosition.POS_LOWER_DAILY_DETAILS;
				case POS_LIVE_DETAIDLS:
					return MojiAdPosition.POS_LIVE_DETAIDLS;
				case POS_INDEX_H5_BELOW:
					return MojiAdPosition.POS_INDEX_H5_BELOW;
				case POS_LITTLE_INK_SISTER_TIPS:
					return MojiAdPosition.POS_LITTLE_INK_SISTER_TIPS;
				case POS_AIR_INDEX_REVIEW_LIST:
					return MojiAdPosition.POS_AIR_INDEX_REVIEW_LIST;
				case POS_TIME_SCENE_BANNER_TOP:
					return MojiAdPosition.POS_TIME_SCENE_BANNER_TOP;
				case POS_TIME_SCENE_ICON:
					return MojiAdPosition.POS_TIME_SCENE_ICON;
				case POS_TIME_CITY_CLASSIFCATION:
					return MojiAdPosition.POS_TIME_CITY_CLASSIFCATION;
				case POS_TIME_SCENE_BANNER_BOTTOM:
					return MojiAdPosition.POS_TIME_SCENE_BANNER_BOTTOM;
				case POS_TIME_VIEW_COMMENTS_LIST:
					return MojiAdPosition.POS_TIME_VIEW_COMMENTS_LIST;
				case POS_THEMATIC_COMMENT_BANNER:
					return MojiAdPosition.POS_THEMATIC_COMMENT_BANNER;
				case POS_TIME_VIEW_COMMENTS_LIST_NEW:
					return MojiAdPosition.POS_TIME_VIEW_COMMENTS_LIST_NEW;
				case POS_MY_PAGE_FIND_APP:
					return MojiAdPosition.POS_MY_PAGE_FIND_APP;
				case POS_MY_PAGE_DYNAMIC_MENU:
					return MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU;
				case POS_MY_PAGE_DYNAMIC_MENU_TWO:
					return MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_TWO;
				case POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT:
					return MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT;
				case POS_MY_PAGE_DYNAMIC_MENU_RELAX:
					return MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_RELAX;
				case POS_MY_PAGE_DYNAMIC_MENU_GAME:
					return MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_GAME;
				case POS_MY_PAGE_DYNAMIC_MENU_LOCAL:
					return MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_LOCAL;
				case POS_FEED_STREAM_MIDDLE_ARTICLE:
					return MojiAdPosition.POS_FEED_STREAM_MIDDLE_ARTICLE;
				case POS_FEED_STREAM_DETAILS:
					return MojiAdPosition.POS_FEED_STREAM_DETAILS;
				case POS_TAB_PAGE:
					return MojiAdPosition.POS_TAB_PAGE;
				case POS_DISCOURSE_DARD:
					return MojiAdPosition.POS_DISCOURSE_DARD;
				case POS_DRESS_ASSISTANT_CARD_ONE:
					return MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE;
				case POS_DRESS_ASSISTANT_CARD_TWO:
					return MojiAdPosition.POS_DRESS_ASSISTANT_CARD_TWO;
				case POS_DRESS_ASSISTANT_CARD_THREE:
					return MojiAdPosition.POS_DRESS_ASSISTANT_CARD_THREE;
				case POS_DISPLAY_WINDOW_CARD:
					return MojiAdPosition.POS_DISPLAY_WINDOW_CARD;
				case POS_AIR_INDEX_MIDDLE_BANNER:
					return MojiAdPosition.POS_AIR_INDEX_MIDDLE_BANNER;
				case POS_FEED_NOVEL_CARD:
					return MojiAdPosition.POS_FEED_NOVEL_CARD;
				case POS_FEED_STREAM_INFORMATION:
					return MojiAdPosition.POS_FEED_STREAM_INFORMATION;
				case POS_FEED_ARTICLE_STREAM:
					return MojiAdPosition.POS_FEED_ARTICLE_STREAM;
				case POS_BLOCKING_TAB_MY_PAGE:
					return MojiAdPosition.POS_BLOCKING_TAB_MY_PAGE;
				case POS_BLOCKING_TAB_TIME_PAGE:
					return MojiAdPosition.POS_BLOCKING_TAB_TIME_PAGE;
				case POS_ASSIST_REPLACE:
					return MojiAdPosition.POS_ASSIST_REPLACE;
				case POS_AVATAR_SUIT_CLOTHES:
					return MojiAdPosition.POS_AVATAR_SUIT_CLOTHES;
				case POS_INDEX_ARTICLE_UPPER_BANNER:
					return MojiAdPosition.POS_INDEX_ARTICLE_UPPER_BANNER;
				case POS_INDEX_ARTICLE_RECOMMENDATION:
					return MojiAdPosition.POS_INDEX_ARTICLE_RECOMMENDATION;
				case POS_WEATHER_INDEX_COLOR_EGG:
					return MojiAdPosition.POS_WEATHER_INDEX_COLOR_EGG;
			}
		}
		return null;
	}

	/**
	 * Null or any unlisted state is treated as AD_UNAVAILABLE.
	 */
	public MojiAdPositionStat convertPositionStat(AdCommonInterface.AdPositionStat position) {
		if (position != null) {
			switch (position) {
				case AD_UNAVAILABLE:
					return MojiAdPositionStat.AD_UNAVAILABLE;
				case AD_SELF_PRIORITY:
					return MojiAdPositionStat.AD_SELF_PRIORITY;
				case AD_THIRD_SDK_PRIORITY:
					return MojiAdPositionStat.AD_THIRD_SDK_PRIORITY;
				case AD_THIRD_API_PRIORITY:
					return MojiAdPositionStat.AD_THIRD_API_PRIORITY;
			}
		}
		return MojiAdPositionStat.AD_UNAVAILABLE;
	}

	/**
	 * Null or an unlisted show type returns null, which callers must handle.
	 */
	public MojiAdShowType convertShowType(AdCommonInterface.AdShowType showType) {
		if (showType != null) {
			switch (showType) {
				case SPLASH_IMAGE:
					return MojiAdShowType.SPLASH_IMAGE;
				case SPLASH_VIDEO:
					return MojiAdShowType.SPLASH_VIDEO;
				case BG_IMAGE:
					return MojiAdShowType.BG_IMAGE;
				case BG_ANIMATION:
					return MojiAdShowType.BG_ANIMATION;
				case AVATAR_CLOTHING:
					return MojiAdShowType.AVATAR_CLOTHING;
				case AVATAR_PROPERTY:
					return MojiAdShowType.AVATAR_PROPERTY;
				case AVATAR_ANIMATION:
					return MojiAdShowType.AVATAR_ANIMATION;
				case UTIL_ONLY_IMAGE:
					return MojiAdShowType.UTIL_ONLY_IMAGE;
				case UTIL_IMAGE_WORDS:
					return MojiAdShowType.UTIL_IMAGE_WORDS;
				case UTIL_ONLY_WORDS:
					return MojiAdShowType.UTIL_ONLY_WORDS;
				case UTIL_ONLY_ICON:
					return MojiAdShowType.UTIL_ONLY_ICON;
				case UTIL_ICON_WORDS:
					return MojiAdShowType.UTIL_ICON_WORDS;
				case UTIL_MP3:
					return MojiAdShowType.UTIL_MP3;
			}
		}
		return null;
	}

	/**
	 * 0 and every unknown code map to OPEN_DEFAULT_URL; for example 7 gives OPEN_DEFAULT_URL.
	 */
	public MojiAdOpenType convertOpenType(int type) {
		switch (type) {
			case 0:
			default:
				return MojiAdOpenType.OPEN_DEFAULT_URL;
			case 1:
				return MojiAdOpenType.OPEN_NATIVE;
			case 2:
				return MojiAdOpenType.OPEN_SDK;
			case 3:
				return MojiAdOpenType.OPEN_MINI_PROGRAM;
		}
	}

	/**
	 * 0 and any other unknown code, such as 5, map to OPEN_URL.
	 */
	public MojiAdSdkType convertSdkType(int type) {
		switch (type) {
			case 0:
			default:
				return MojiAdSdkType.OPEN_URL;
			case 1:
				return MojiAdSdkType.OPEN_JD;
			case 2:
				return MojiAdSdkType.OPEN_TAOBAO;
		}

	}

	/**
	 * Receives requestKey as it was when the failure was delivered.
	 */
	public abstract void onFailure(ERROR_CODE retCode, String requestKey);

	public abstract void onResult(E o, String requestKey);

	/**
	 * The finished check makes later errors, including a timer TIMEOUT after a result, into
	 * no-ops.
	 */
	public void onRequestError(ERROR_CODE errorCode) {
		if (!finished) {
			cancelTimer();
			finished = true;
			// Posting puts the hook on the constructing thread's looper; without a handler, or
			// with postToMain off, onFailure runs synchronously on the thread reporting the error.
			if (null != mainHandler && postToMain) {
				Message msg = mainHandler.obtainMessage();
				msg.obj = errorCode;
				msg.what = 1;
				mainHandler.sendMessage(msg);
			} else {
				onFailure(errorCode, requestKey);
			}
		}
	}

	/**
	 * Mirrors onRequestError: the first report wins and the timer is cancelled so it cannot also fire
	 * TIMEOUT.
	 */
	public void onSuccess(E e) {
		if (!finished) {
			cancelTimer();
			finished = true;
			// Uses the same handler rules as onRequestError, with what 0 so handleMessage routes
			// the message to onResult.
			if (null != mainHandler && postToMain) {
				Message msg = mainHandler.obtainMessage();
				msg.obj = e;
				msg.what = 0;
				mainHandler.sendMessage(msg);
			} else {
				onResult(e, requestKey);
			}
		}
	}

	/**
	 * Read when the outcome is reported, so it can be changed at any point before that.
	 */
	public void setPostToMain(boolean postToMain) {
		this.postToMain = postToMain;
	}

	/**
	 * Must be set before startTimer; when false, startCountDown does nothing and no TIMEOUT is
	 * ever reported.
	 */
	public void setTimerEnabled(boolean timerEnabled) {
		this.timerEnabled = timerEnabled;
	}

	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Records the key used by the hooks and starts a countdown that ticks once per second; the
	 * tick callback does nothing, so only onFinish matters.
	 */
	public void startTimer(String key) {
		requestKey = key;
		startCountDown(key, timeoutMillis, 1000);
	}

	/**
	 * The timer is built only on the first call; later calls restart that same instance, so its
	 * duration and the key captured for onFinish remain those of the first call.
	 */
	public void startCountDown(final String key, long timeoutMillis, long countDownInterval) {
		if (timerEnabled) {
			// Cancels any running countdown before starting again, so two countdowns never run at
			// the same time on this instance.
			cancelTimer();
			if (timer == null) {
				timer = new CountDownTimer(timeoutMillis, countDownInterval) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						// Reports the timeout first; if a result was already delivered, the
						// finished guard turns this into a no-op.
						onRequestError(ERROR_CODE.TIMEOUT);
						// A null or empty key skips removal, so a request started without a key
						// stays in the socket manager's map.
						if (!TextUtils.isEmpty(key) && AdSocketManager.getInstance().callbacks.containsKey(key)) {
							AdSocketManager.getInstance().callbacks.remove(key);
						}
					}
				};
			}
			timer.start();
		}
	}
}
