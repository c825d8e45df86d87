/*
 * Requests weather-background ads and chooses one to show, downloading any missing dynamic assets
 * and building animation frame elements from unpacked folders. loadBg starts a request, with a
 * throttle, and its callback walks the returned list. It may queue zip downloads, downgrade an
 * animated ad to a static image, or defer an ad until a download completes. For an ad that has its
 * assets, loadDynamicElements checks the expected folder layout, fills in the clear and blur image
 * paths, and turns each frame folder into a DynamicBgAdElement. That element's screen bounds come
 * from parseFrameConfig.
 */
package com.dradenix.mjad.background;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.background.data.DynamicBgAdElement;
import com.dradenix.mjad.background.interfaces.IBgAdCtrl;
import com.dradenix.mjad.background.listener.IBgSwitchAvatarListener;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.download.AdMultiDownloadManager;
import com.dradenix.mjad.download.interfaces.IAdPreloadCallback;
import com.dradenix.mjad.download.task.AdBgDownLoadTask;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdShowType;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BgAdExtractor
{
	private static final String TAG = "BgAdExtractor";
	private MojiAdRequest adRequest;
	/**
	 * Time the current request started; together with isLoading it lets a new request through once
	 * 3500 ms have passed, even if the previous one never finished.
	 */
	private long lastLoadTime;
	/**
	 * Set when a request starts and cleared by every branch of the success and error callbacks.
	 */
	private boolean isLoading;
	/**
	 * Id returned by the most recent requestBgAd call; it is overwritten on each new request.
	 */
	private String requestId;
	Context context;
	private IBgSwitchAvatarListener avatarSwitchListener;
	/**
	 * Read once in init; on such devices, animated ads with dynamicType 1 are shown as static
	 * images.
	 */
	private boolean isLowEndDevice = false;

	public BgAdExtractor(Context context)
	{
		this.context = context;
		init();
	}


	/**
	 * Thin wrapper used by the deferred download callback; it ignores whether any element was
	 * found and returns the same ad.
	 */
	private AdBg loadBgElements(File bgFile, AdBg ad)
	{

		loadDynamicElements(bgFile, ad);

		return ad;
	}

	/**
	 * Builds one frame element for a folder of frameCount images. Loop is set to isAnimation, and
	 * bounds are computed from an optional frame_config or frame_config.json file in that folder.
	 */
	private DynamicBgAdElement parseFrameConfig(File imageFrame, int frameCount, boolean isAnimation)
	{
		DynamicBgAdElement dynamicBgAdElement = new DynamicBgAdElement();
		File config = new File(imageFrame.getPath() + "/frame_config");
		if (!config.exists())
		{
			config = new File(imageFrame.getPath() + "/frame_config.json");
		}
		// With no config file, bounds remain unset. Bounds also stay unset when the file text is
		// empty or the JSON fails to parse, because the RectF is assigned only after a successful
		// parse.
		if (!config.exists())
		{
			// With no config file, the element is returned without bounds set.
			dynamicBgAdElement.loop = isAnimation;
			dynamicBgAdElement.frameCount = frameCount;
			dynamicBgAdElement.framePath = imageFrame.getPath();
			return dynamicBgAdElement;
		}
		String configMsg = AdFileUtil.readFileText(config.getPath());
		if (!TextUtils.isEmpty(configMsg))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(configMsg);

				// optDouble yields NaN for a missing key, which then propagates into the
				// corresponding bound.
				float fromX = (float) jsonObject.optDouble("from_x_proportion");
				float fromY = (float) jsonObject.optDouble("from_y_proportion");
				float toX = (float) jsonObject.optDouble("to_x_proportion");
				float toY = (float) jsonObject.optDouble("to_y_proportion");
				// The mere presence of a reget key rescales the vertical proportions by 1080/1280;
				// for example, 0.64 becomes 0.54.
				if (jsonObject.has("reget"))
				{
					fromY = fromY * 1080 / 1280;
					toY = toY * 1080 / 1280;
				}

				int ratio = DeviceTool.getScreenShortSide() / DeviceTool.getScreenLongSide();
				int maxSize = DeviceTool.getMaxScreenSize();
				float displayWidth = DeviceTool.getDisplayWidth();
				float screenHeight = maxSize;
				float left = 0;
				float top;
				float right;
				float bottom;
				// On screens whose width-to-height ratio is not exactly 9:16, proportions are
				// mapped onto a 720x1280 layout scaled to the width and aligned to the bottom,
				// plus a 130 px shift. For example, width 1080 and height 2340 give a scaled
				// height of 1920 and an offset of 420, so fromY 0.5 gives top = 960 + 420 + 130 =
				// 1510.
				if (displayWidth / screenHeight != 0.5625f)
				{
					// height of a 720x1280 layout scaled to the screen width
					float scaledHeight = DeviceTool.getDisplayWidth() / 720.0f * 1280.0f;
					left = fromX * DeviceTool.getDisplayWidth();
					float offset = screenHeight - scaledHeight;
					top = fromY * scaledHeight + offset + 130;
					right = toX * DeviceTool.getDisplayWidth();
					bottom = 130 + (toY * scaledHeight + offset);
				}
				else
				{
					// On an exact 9:16 screen, the bounds collapse to an empty rectangle at the
					// origin.
					bottom = 0;
					top = 0;
					right = 0;
				}

				dynamicBgAdElement.bounds = new RectF(left, top, right, bottom);
			}
			catch (JSONException e)
			{
				MJLogger.logException(TAG, e);
			}
		}
		dynamicBgAdElement.loop = isAnimation;
		dynamicBgAdElement.frameCount = frameCount;
		dynamicBgAdElement.framePath = imageFrame.getPath();
		return dynamicBgAdElement;
	}

	/**
	 * Each new extractor resets the stored blur URL and the per-ad dynamic local-time map before
	 * creating its request object.
	 */
	private void init()
	{
		new MojiAdPreference().setWeatherBgAdBlurUrl("");
		new MojiAdPreference().setBgDynamicAdLocalTime(new HashMap<>());
		adRequest = new MojiAdRequest(context);
		isLowEndDevice = DeviceTool.isLowEndDevice();
	}

	/**
	 * Expects bgFile to contain a folder named by mFileMD5Value with one-shot frames, and a folder
	 * named by mWeatherMD5 holding clear/clear.jpg, blur/blur.jpg and an animation entry. Returns
	 * true only when at least one frame element was collected.
	 */
	public boolean loadDynamicElements(File bgFile, AdBg ad)
	{
		List<DynamicBgAdElement> dynamicBgAdElement = new ArrayList<>();
		if (!bgFile.exists()
				|| !bgFile.isDirectory())
		{
			// Only this early exit assigns an empty element list; the exits below leave
			// mDynamicBgAdElements as it was and switch the ad to a static image.
			ad.mDynamicBgAdElements = dynamicBgAdElement;
			return false;
		}

		// The one-shot frame folder is required; its frames, if any, become a non-looping element
		// placed first in the list.
		File zipFile = new File(bgFile.getPath() + "/" + ad.mFileMD5Value);
		if (!zipFile.exists() || !zipFile.isDirectory())
		{
			MJLogger.logVerbose(TAG, "  动态背景单次动画素材不存在，展示默认静态图片  ");
			AdStatistics.getInstance().setBgShowType(ad.sessionId, AdStatistics.getInstance().typeSeven);
			ad.mojiAdShowType = MojiAdShowType.BG_IMAGE;
			return false;
		}

		int frameSize = AdFileUtil.countImageFiles(zipFile);
		if (frameSize > 0)
		{
			dynamicBgAdElement.add(parseFrameConfig(zipFile, frameSize, false));
		}

		// The clear image must exist and the ad must already have an imageInfo to receive its
		// path; otherwise the ad falls back to a static image.
		String bgUrl = bgFile.getPath() + "/" + ad.mWeatherMD5;
		File clearFile = new File(bgUrl + "/clear/clear.jpg");
		AdImageInfo imageInfo = ad.imageInfo;
		if(!clearFile.exists()
				|| imageInfo == null)
		{
			MJLogger.logVerbose(TAG, "  动态背景清晰图素材不存在，展示默认静态图片  ");
			AdStatistics.getInstance().setBgShowType(ad.sessionId, AdStatistics.getInstance().typeEight);
			ad.mojiAdShowType = MojiAdShowType.BG_IMAGE;
			return false;
		}
		imageInfo.imageUrl =  clearFile.getPath();

		File blurFile = new File(bgUrl + "/blur/blur.jpg");
		AdImageInfo bgBlurImageInfo = ad.blurImageInfo;
		// A missing blur image also downgrades the ad, but unlike the two checks above it records
		// no show type.
		if(!blurFile.exists()
				|| bgBlurImageInfo == null)
		{
			MJLogger.logVerbose(TAG, "  动态背景模糊图素材不存在，展示默认静态图片  ");
			ad.mojiAdShowType = MojiAdShowType.BG_IMAGE;
			return false;
		}
		bgBlurImageInfo.imageUrl = blurFile.getPath();

		File animationDir = new File(bgUrl + "/animation");
		if (animationDir.exists()
				&& animationDir.isDirectory())
		{
			File[] frameFiles = animationDir.listFiles();
			int fileLength = frameFiles.length;

			for (int i = 0; i < fileLength; i++)
			{
				File imageFrame = frameFiles[i];
				// Any entry whose path contains a dot is skipped, so only extension-less entries,
				// normally subfolders, are read as looping frame sets.
				if (imageFrame.getPath().contains("."))
				{
					continue;
				}

				if (imageFrame.exists())
				{
					frameSize = AdFileUtil.countImageFiles(imageFrame);
					if (frameSize > 0)
					{
						dynamicBgAdElement.add(parseFrameConfig(imageFrame, frameSize, true));
					}
				}
			}
		}
		else if (animationDir.exists()
				&& animationDir.isFile())
		{
			// When animation is a single file rather than a folder, it is counted as one frame
			// source and added as a looping element.
			frameSize = AdFileUtil.countImageFiles(animationDir);
			if (frameSize > 0)
			{
				dynamicBgAdElement.add(parseFrameConfig(animationDir, frameSize, true));
			}
		}

		ad.mDynamicBgAdElements = dynamicBgAdElement;

		// The list is assigned even when empty, and the return value reports whether it holds any
		// elements.
		return !dynamicBgAdElement.isEmpty();
	}



	public String getRequestId()
	{
		return requestId;
	}
	/**
	 * Synchronized, so concurrent callers cannot both pass the throttle check. When backgrounds
	 * are disabled, no request is sent: the avatar switch listener is told the background is
	 * closed, and the avatar is shown.
	 */
	public synchronized void loadBg(final IBgAdCtrl adCtrl)
	{
		MJLogger.logVerbose("zdxbgv2", "    loadAdBg ");
		if (!AdUtil.isWeatherBackgroundEnabled())
		{
			if (avatarSwitchListener != null)
			{
				avatarSwitchListener.onCloseBgBtnAvatarSwitch();
			}
			MJLogger.logVerbose("zdxbgv2", "    onAdDataFail 4444 ");
			adCtrl.setAvatarShown(true);
			return;
		}

		if (adRequest != null)
		{
			// A new request goes out when none is running, or when the running one started more
			// than 3500 ms ago.
			if (!isLoading || System.currentTimeMillis() - lastLoadTime > 3500)
			{
				isLoading = true;
				lastLoadTime = System.currentTimeMillis();


				final BgAdCallback adCallback = new BgAdCallback()
				{
					@Override
					public void onSuccess(ArrayList<AdBg> ds, String msg)
					{
						MJLogger.logVerbose("zdxbgv2", "    bg  onSuccess ");
						if (ds != null && ds.size() != 0)
						{
							AdBg ad = null;
							for (AdBg adr : ds)
							{
								if (adr == null)
								{
									continue;
								}
								// Every non-null entry with a nonzero avatarStatus notifies the
								// listener, even if that entry is skipped afterwards.
								if (avatarSwitchListener != null && adr.avatarStatus != 0)
								{
									avatarSwitchListener.onBgAvatarSwitch(adr.avatarStatus);
								}
								if (adr.mojiAdShowType == null)
								{
									continue;
								}


								if (adr.mojiAdShowType.equals(MojiAdShowType.BG_ANIMATION))
								{
									// Low-end devices skip asset checks for dynamicType 1 and take
									// the static-image path, so the ad can still be chosen.
									if (isLowEndDevice && adr.dynamicType == 1)
									{
										adr.mojiAdShowType = MojiAdShowType.BG_IMAGE;
									}
									else
									{
										String downloadUrl = AdUtil.downloadDir + "/" + adr.id;
										File bgFile = new File(downloadUrl + "/" + adr.mWeatherMD5);
										File cleanFile = new File(downloadUrl + "/" + adr.mFileMD5Value);
										boolean weatherFlag = false;
										if ((adr.dynamicType == 1))
										{
											weatherFlag = bgFile.exists() && (AdFileUtil.countImageFiles(bgFile) > 0);
											boolean cleanFlag = cleanFile.exists() && (AdFileUtil.countImageFiles(cleanFile) > 0);
											// Without unpacked one-shot frames, the missing zips
											// are queued and the ad is shown as a static image for
											// now. loadDynamicElements may still fill in the image
											// paths if the folder layout happens to be present.
											if (!cleanFlag)
											{
												boolean fileDownLoadCleanFlag = new File(downloadUrl + "/" + adr.mFileMD5Value + ".zip").exists();

												if (!fileDownLoadCleanFlag)
												{
													MJLogger.logVerbose("zdxload", "  --- load has no zip 1 ");
													AdMultiDownloadManager.getInstance().enqueue(new AdBgDownLoadTask("" + adr.id, adr.mFileMD5Value, adr.dynamicZipUrl, adr.dynamicEndTime));
												}
												if (!weatherFlag)
												{
													boolean fileDownLoadWeatherFlag = new File(downloadUrl + "/" + adr.mWeatherMD5 + ".zip").exists();
													if (!fileDownLoadWeatherFlag)
													{
														MJLogger.logVerbose("zdxload", "  --- load has no zip 2 ");
														AdMultiDownloadManager.getInstance().enqueue(new AdBgDownLoadTask("" + adr.id, adr.mWeatherMD5, adr.dynamicWeatherZipUrl, adr.dynamicEndTime));
													}
												}
												adr.mojiAdShowType = MojiAdShowType.BG_IMAGE;
												loadDynamicElements(new File(downloadUrl), adr);
											}
											else
											{
												// One-shot frames are present, but the weather
												// assets are neither unpacked nor downloaded. The ad
												// is deferred: a download with a callback is queued,
												// and on success the elements are loaded and the ad
												// is shown directly. The continue keeps it from
												// being chosen now.
												if (!weatherFlag && !new File(downloadUrl + "/" + adr.mWeatherMD5 + ".zip").exists())
												{
													MJLogger.logVerbose("zdxload", "  --- load has no zip 3 ");

													AdStatistics.getInstance().startRequestBgImg(adr.sessionId, System.currentTimeMillis());
													AdMultiDownloadManager manager = AdMultiDownloadManager.getInstance();
													AdBgDownLoadTask task = new AdBgDownLoadTask("" + adr.id, adr.mWeatherMD5, adr.dynamicWeatherZipUrl, adr.dynamicEndTime);
													task.setCallback(new IAdPreloadCallback()
													{
														@Override
														public void onSuccess()
														{
															AdStatistics.getInstance().setBgImgEndTime(adr.sessionId, System.currentTimeMillis());
															if (adCtrl != null)
															{
																AdStatistics.getInstance().setBgShowType(adr.sessionId, AdStatistics.getInstance().typeSix);
																loadBgElements(new File(downloadUrl), adr);
																adCtrl.showBgAd(adr);
															}
														}

														@Override
														public void onFailed()
														{
														}
													});
													manager.enqueue(task);

													continue;
												}
												// All needed assets exist locally, so the elements
												// are loaded now; loadDynamicElements may still
												// downgrade the ad to a static image if a file is
												// missing.
												AdStatistics.getInstance().setBgShowType(adr.sessionId, AdStatistics.getInstance().typeFive);
												loadDynamicElements(new File(downloadUrl), adr);
											}
										}
										else
										{
											// Any dynamicType other than 1 is never chosen here; a
											// dynamicType of 0 only triggers a predownload of the
											// one-shot zip when neither its folder nor its zip
											// exists.
											if (adr.dynamicType == 0
													&& (!cleanFile.exists() || AdFileUtil.countImageFiles(cleanFile) <= 0)
													&& !new File(downloadUrl + "/" + adr.mFileMD5Value + ".zip").exists())
											{
												MJLogger.logVerbose("zdxtag", "  启动预下载任务 ");
												AdMultiDownloadManager.getInstance().enqueue(new AdBgDownLoadTask("" + adr.id, adr.mFileMD5Value, adr.dynamicZipUrl, adr.dynamicEndTime));
											}
											continue;
										}
									}

								}
								else if (adr.mojiAdShowType.equals(MojiAdShowType.BG_IMAGE))
								{
									AdStatistics.getInstance().setBgShowType(adr.sessionId, AdStatistics.getInstance().typeOne);
									MJLogger.logVerbose("zdxtag", "  展示静态33 ");
								}
								else
								{
									continue;
								}

								// Each qualifying entry overwrites the previous one, so the last
								// displayable ad in the list is the one shown.
								ad = adr;
							}





							// If the list had entries but none qualified, the avatar is hidden. An
							// empty or null list, or an error, shows it instead.
							if (adCtrl != null && ad != null)
							{
								adCtrl.showBgAd(ad);
							}
							else
							{
								MJLogger.logVerbose("zdxbgv2", "    onAdDataFail 2222 ");
								adCtrl.setAvatarShown(false);

							}
							isLoading = false;
						}
						else
						{
							isLoading = false;
							if (adCtrl != null)
							{
								MJLogger.logVerbose("zdxbgv2", "    onAdDataFail 1111 ");
								adCtrl.setAvatarShown(true);
							}
						}
					}

					@Override
					public void onError(ERROR_CODE code, String msg)
					{
						// Logs the error code; on any error the avatar is shown and the loading
						// flag is cleared.
						MJLogger.logVerbose("zdxbgv2", " ERROR_CODE  " + code.toString());
						if (adCtrl != null)
						{
							MJLogger.logVerbose("zdxbgv2", "    onAdDataFail 3333 ");
							adCtrl.setAvatarShown(true);
						}
						isLoading = false;

					}

				};
				// The callback fires later; only the request id is stored synchronously.
				requestId = adRequest.requestBgAd(adCallback);

			}
		}
	}



	/**
	 * Must be set before loadBg for avatar-status and close-background notifications to be
	 * delivered.
	 */
	public void setAvatarSwitchListener(IBgSwitchAvatarListener avatarSwitchListener)
	{
		this.avatarSwitchListener = avatarSwitchListener;
	}

}
