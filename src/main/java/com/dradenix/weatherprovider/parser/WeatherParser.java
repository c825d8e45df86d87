/*
 * Converts a GarveNia.Weather protobuf message into the app's Weather object graph by filling
 * objects the caller has already allocated, rather than building new ones. parseWeather drives the
 * work: parseDetail reads only the first detail record and hands each sub-message to its own
 * parser, then the festival, splash and version sections are filled from the top-level message.
 * Most section parsers check that their sub-message exists, copy its fields, and then clear the
 * target's empty flag, so an absent section keeps its prior values and stays marked empty. Most
 * collection fields are appended to rather than cleared, so the targets should be fresh; avatar
 * layers are sorted by position and splashes by priority once collected.
 */
package com.dradenix.weatherprovider.parser;

import android.text.TextUtils;

import com.dradenix.weather.bean.protobuf.GarveNia;
import com.dradenix.weatherprovider.data.Advertisement;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.weatherprovider.data.Aqi;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.FestivalList;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastHourList;
import com.dradenix.weatherprovider.data.Image;
import com.dradenix.weatherprovider.data.IndexList;
import com.dradenix.weatherprovider.data.SplashList;
import com.dradenix.weatherprovider.data.Version;
import com.dradenix.weatherprovider.data.Voice;
import com.dradenix.weatherprovider.data.Weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless helper made only of static methods; the two public entry points are parseWeather and
 * parseAvatar, which the advertisement parser also reuses.
 */
public final class WeatherParser {

    /**
     * Copies the always-present image fields directly, but writes the two callback fields only
     * when the message reports them set, so an unset callback leaves whatever default the Image
     * constructor gave.
     */
    private static Image parseImage(GarveNia.Weather.Image image) {
        Image i = new Image();
        i.mImage = image.getImage();
        i.mWidth = image.getWidth();
        i.mHeight = image.getHeight();
        if (image.hasCallback()) {
            i.mCallback = image.getCallback();
        }
        if (image.hasCallbackClose()) {
            i.mCallbackClose = image.getCallbackClose();
        }
        return i;
    }

    /**
     * Fills pAdv in place; when the detail has no advertisement, nothing is touched and pAdv keeps
     * its empty flag.
     */
    private static void parseAdvertisement(GarveNia.Weather.Detail pDetail, Advertisement pAdv) {

        if (pDetail.hasAdvertisement()) {
            GarveNia.Weather.Detail.Advertisement advertisement = pDetail.getAdvertisement();
            pAdv.mUpdatetime = advertisement.getUpdatetime();
            pAdv.mAvatarForceUpdate = advertisement.getAvatarForceUpdate();
            // The advertisement carries its own avatar, parsed with the same public parseAvatar
            // used for the detail avatar, into pAdv's own Avatar instance.
            parseAvatar(advertisement.getAvatar(), pAdv.mAvatar);

            // Each ad is appended in message order; a repeat call on the same pAdv would add the
            // ads a second time, since mAd is never cleared.
            for (GarveNia.Weather.Detail.Advertisement.Ad ad : advertisement.getAdList()) {
                // Ad is an inner class, so it must be created through the owning Advertisement
                // instance.
                Advertisement.Ad advAd = pAdv.new Ad();
                advAd.mPosition = ad.getPosition();
                advAd.mForceUpdate = ad.getForceUpdate();
                advAd.mEndTime = ad.getEndTime();
                advAd.mStartTime = ad.getStartTime();
                // Item fields are copied only when present, leaving defaults from the Ad's own
                // mItem otherwise; an ad with no item at all still gets added with a default
                // mItem.
                if (ad.hasItem()) {
                    GarveNia.Weather.Detail.Advertisement.Ad.Item item = ad.getItem();
                    if (item.hasType()) {
                        advAd.mItem.mType = item.getType();
                    }
                    if (item.hasTitle()) {
                        advAd.mItem.mTitle = item.getTitle();
                    }
                    if (item.hasDescription()) {
                        advAd.mItem.mDescription = item.getDescription();
                    }
                    if (item.hasIcon()) {
                        advAd.mItem.mIcon = item.getIcon();
                    }
                    if (item.hasImage()) {
                        advAd.mItem.mImage = parseImage(item.getImage());
                    }
                    if (item.hasUrl()) {
                        advAd.mItem.mUrl = item.getUrl();
                    }
                    if (item.hasShowType()) {
                        advAd.mItem.mShowType = item.getShowType();
                    }
                    // mId is copied unconditionally, so an item without an id gets the protobuf
                    // default rather than keeping the prior value.
                    advAd.mItem.mId = item.getId();
                    if (item.hasCallback()) {
                        advAd.mItem.mCallback = item.getCallback();
                    }
                    if (item.hasIconCallback()) {
                        advAd.mItem.mIconCallback = item.getIconCallback();
                    }
                }
                pAdv.mAd.add(advAd);
            }

            // Set after the loop, so even an advertisement with zero ads counts as non-empty.
            pAdv.setEmpty(false);
        }
    }

    /**
     * Same pattern as the other section parsers: present message, copy, append each alert, then
     * mark non-empty.
     */
    private static void parseAlertList(GarveNia.Weather.Detail pDetail,
            AlertList pAlert) {

        if (pDetail.hasAlertList()) {
            GarveNia.Weather.Detail.AlertList alertList = pDetail.getAlertList();
            pAlert.mUpdatetime = alertList.getUpdatetime();
            pAlert.mForceUpdate = alertList.getForceUpdate();

            // Alerts keep message order; only the publish sector is optional, the rest take
            // protobuf defaults when unset.
            for (GarveNia.Weather.Detail.AlertList.Alert alert : alertList.getAlertList()) {
                AlertList.Alert pAlertAlert = pAlert.new Alert();
                pAlertAlert.mIcon = alert.getIcon();
                pAlertAlert.mContent = alert.getContent();
                pAlertAlert.mName = alert.getName();
                pAlertAlert.mLevel = alert.getLevel();
                pAlertAlert.mPublishTime = alert.getPublishTime();
                pAlertAlert.mReliveTime = alert.getReliveTime();
                if(alert.hasPublishSector()) {
                    pAlertAlert.mPublishSector = alert.getPublishSector();
                }
                pAlertAlert.mIconDesc = alert.getIconDesc();
                pAlertAlert.mId = alert.getId();
                // Notices are appended to the alert's existing list rather than replacing it.
                pAlertAlert.mNotices.addAll(alert.getNoticesList());
                pAlert.mAlert.add(pAlertAlert);
            }

            pAlert.setEmpty(false);
        }
    }

    /**
     * Scalar-only section: five values are copied together and the section is marked non-empty, or
     * nothing changes at all.
     */
    private static void parseAqi(GarveNia.Weather.Detail pDetail, Aqi pAqi) {

        if (pDetail.hasAqi()) {
            GarveNia.Weather.Detail.AQI aqi = pDetail.getAqi();
            pAqi.mDescription = aqi.getDescription();
            pAqi.mForceUpdate = aqi.getForceUpdate();
            pAqi.mLevel = aqi.getLevel();
            pAqi.mUpdatetime = aqi.getUpdatetime();
            pAqi.mValue = aqi.getValue();
            pAqi.setEmpty(false);
        }
    }

    /**
     * Fills avatar in place from the protobuf avatar; a null argument returns before anything is
     * written, leaving the avatar marked empty.
     */
    public static void parseAvatar(GarveNia.Weather.Detail.Avatar pAvatar, Avatar avatar) {
        if (pAvatar == null) {
            return;
        }

        avatar.mAvatarId = pAvatar.getAvatarId();
        if (pAvatar.hasType()) {
            avatar.mType = pAvatar.getType();
        }
        avatar.mUpdatetime = pAvatar.getUpdatetime();
        if (pAvatar.hasId()) {
            avatar.mId = pAvatar.getId();
        }
        // Layers are gathered in message order first and sorted afterwards, because sortLayers
        // needs the complete list.
        for (GarveNia.Weather.Detail.Avatar.Layer layer : pAvatar.getLayerList()) {
            Avatar.Layer pAvatarLayer = avatar.new Layer();
            pAvatarLayer.mPosition = layer.getPosition();
            pAvatarLayer.mCode = layer.getCode();
            if (layer.hasCallback()) {
                pAvatarLayer.mCallback = layer.getCallback();
            }
            if (layer.hasClickCallback()) {
                pAvatarLayer.mClickCallback = layer.getClickCallback();
            }
            avatar.mLayer.add(pAvatarLayer);
        }
        // sortLayers returns a new list, so mLayer is replaced by a sorted copy; for positions 3,
        // 1, 2 the result is 1, 2, 3.
        if (avatar.mLayer != null && !avatar.mLayer.isEmpty()) {
            avatar.mLayer = sortLayers(avatar.mLayer);
        }
        // Words keep message order; only the description is mandatory, every other field is copied
        // when present.
        for (GarveNia.Weather.Detail.Avatar.Word word : pAvatar.getWordList()) {
            Avatar.Word pAvatarWord = avatar.new Word();
            pAvatarWord.mDescription = word.getDescription();
            if (word.hasUrl()) {
                pAvatarWord.mUrl = word.getUrl();
            }
            if (word.hasEntry()) {
                pAvatarWord.mEntry = word.getEntry();
            }
            if (word.hasOrder()) {
                pAvatarWord.mOrder = word.getOrder();
            }
            if (word.hasType()) {
                pAvatarWord.mType = word.getType();
            }
            if (word.hasCallback()) {
                pAvatarWord.mCallback = word.getCallback();
            }
            if (word.hasWordCallback()) {
                pAvatarWord.mWordCallback = word.getWordCallback();
            }
            avatar.mWord.add(pAvatarWord);
        }


        // Each animation is built with its steps nested inside it, so steps stay grouped under the
        // animation that owns them.
        for (GarveNia.Weather.Detail.Avatar.Animation animation : pAvatar.getAnimationList()) {
            Avatar.Animation pAvatarAnimation = avatar.new Animation();
            pAvatarAnimation.mPosition = animation.getPosition();
            pAvatarAnimation.mDuration = animation.getDuration();
            pAvatarAnimation.mInterval = animation.getInterval();
            // Steps are appended in message order; their order field is copied but not used to
            // sort here.
            for (GarveNia.Weather.Detail.Avatar.Animation.AnimaStep animaStep : animation.getAnimaStepList()) {
                Avatar.AnimaStep pAnimaStep = avatar.new AnimaStep();
                pAnimaStep.mOrder = animaStep.getOrder();
                pAnimaStep.mCode = animaStep.getCode();
                pAvatarAnimation.mAnimaStep.add(pAnimaStep);
            }
            avatar.mAnimation.add(pAvatarAnimation);
        }

        // All assist fields are optional and copied only when present.
        for (GarveNia.Weather.Detail.Avatar.Assist assist : pAvatar.getAssistList()) {
            Avatar.Assist pAvatarAssist = avatar.new Assist();
            if (assist.hasImage()) {
                pAvatarAssist.mImage = assist.getImage();
            }
            if (assist.hasSetting()) {
                pAvatarAssist.mSetting = assist.getSetting();
            }
            if (assist.hasUrl()) {
                pAvatarAssist.mUrl = assist.getUrl();
            }
            if (assist.hasCallback()) {
                pAvatarAssist.mCallback = assist.getCallback();
            }
            if (assist.hasImgCallback()) {
                pAvatarAssist.mImgCallback = assist.getImgCallback();
            }
            if (assist.hasType()) {
                pAvatarAssist.mType = assist.getType();
            }
            avatar.mAssist.add(pAvatarAssist);
        }

        // Each equipment slot is written separately, so a message naming only the head leaves the
        // other slots as they were.
        if (pAvatar.hasEquip()) {
            GarveNia.Weather.Detail.Avatar.Equip equip = pAvatar.getEquip();
            if (equip.hasFoot()) {
                avatar.mEquip.mFoot = equip.getFoot();
            }
            if (equip.hasLower()) {
                avatar.mEquip.mLower = equip.getLower();
            }
            if (equip.hasHand()) {
                avatar.mEquip.mHand = equip.getHand();
            }
            if (equip.hasUpper()) {
                avatar.mEquip.mUpper = equip.getUpper();
            }
            if (equip.hasHead()) {
                avatar.mEquip.mHead = equip.getHead();
            }
        }
        if (pAvatar.hasSkinName()) {
            avatar.mSkinName = pAvatar.getSkinName();
        }

        // Repeat is an integer flag: only the value 1 yields true, so 0 or 2 both give false.
        if (pAvatar.hasRepeat()) {
            avatar.misAnimationRepeat = (pAvatar.getRepeat() == 1);
        }
        // Dynamic animations and slots replace the previous lists outright rather than appending,
        // unlike the layer, word and animation lists above.
        if (pAvatar.getDynamicAnimationsList() != null) {
            avatar.mDynamicAnimations = parseDynamicAnimations(
                    pAvatar.getDynamicAnimationsList());
        }
        if (pAvatar.getDelayList() != null) {
            // copied: the weather is stored serialized, and protobuf's own int list is not
            avatar.mAnimationDelay = new ArrayList<Integer>(pAvatar.getDelayList());
        }
        // parseSlots drops any slot missing its name, skin or slot value, so the resulting list
        // can be shorter than the message's.
        if (pAvatar.getSlotsList() != null) {
            avatar.mSlots = parseSlots(pAvatar.getSlotsList());
        }

        // Group delay is kept separate from the per-animation delay list copied just above.
        if (pAvatar.hasDelayTime()) {
            avatar.mGroupDelay = pAvatar.getDelayTime();
        }

        // The map is only built when interactions exist; with none, mAvatarInterActionAnimations
        // keeps its prior value.
        if (pAvatar.getInteractionCount() != 0) {
            Map<String, Avatar.AvatarInterActionAnimation> avatarInterActionAnimations
                    = new HashMap<String, Avatar.AvatarInterActionAnimation>();
            for (GarveNia.Weather.Detail.Avatar.Interaction interaction : pAvatar.getInteractionList()) {
                // Interactions without a bound name or with no bound values are skipped; if all
                // are skipped, an empty map is still assigned.
                if (!interaction.hasBoundName() || interaction.getBoundValueCount() == 0) {
                    continue;
                }
                // Keyed by bound name, so a later interaction with the same name overwrites an
                // earlier one; the value list is copied into an ArrayList.
                avatarInterActionAnimations.put(interaction.getBoundName(),
                        new Avatar.AvatarInterActionAnimation(interaction.getBoundName(),
                        new ArrayList<String>(interaction.getBoundValueList())));
            }
            avatar.mAvatarInterActionAnimations = avatarInterActionAnimations;
        }

        // Reached whenever pAvatar is non-null, so the avatar is marked non-empty even when every
        // list above came out empty.
        avatar.setEmpty(false);
    }

    /**
     * Copies the current conditions when the detail has them; the many optional fields keep their
     * existing values when the message leaves them unset.
     */
    private static void parseCondition(GarveNia.Weather.Detail pDetail,
            Condition pCondition) {

        if (pDetail.hasCondition()) {
            GarveNia.Weather.Detail.Condition condition = pDetail.getCondition();
            pCondition.mIcon = condition.getIcon();
            pCondition.mCondition = condition.getCondition();
            pCondition.mTemperature = condition.getTemperature();
            pCondition.mRealFeel = condition.getRealFeel();
            pCondition.mHumidity = condition.getHumidity();
            pCondition.mPressure = condition.getPressure();
            pCondition.mWindLevel = condition.getWindLevel();
            pCondition.mWindDir = condition.getWindDir();
            pCondition.mUvi = condition.getUvi();
            // Sunrise, sunset and dew point are guarded, while the fields above are copied
            // unconditionally and take protobuf defaults when unset.
            if (condition.hasSunRise()) {
                pCondition.mSunRise = condition.getSunRise();
            }
            if (condition.hasSunSet()) {
                pCondition.mSunSet = condition.getSunSet();
            }
            pCondition.mLunarDate = condition.getLunarDate();
            if (condition.hasDewPoint()) {
                pCondition.mDewPoint = condition.getDewPoint();
            }
            pCondition.mUpdatetime = condition.getUpdatetime();
            pCondition.mTips = condition.getTips();
            pCondition.mSpecialWeather = condition.getSpecialWeather();
            if (condition.hasWindSpeeds()) {
                pCondition.mWindSpeeds = condition.getWindSpeeds();
            }
            if (condition.hasIsPort()) {
                pCondition.mIsPort = condition.getIsPort();
            }
            if (condition.hasWarnIcon()) {
                pCondition.mWarnIcon = condition.getWarnIcon();
            }
            if (condition.hasWarnTitle()) {
                pCondition.mWarnTitle = condition.getWarnTitle();
            }
            if (condition.hasWarnDesc()) {
                pCondition.mWarnDesc = condition.getWarnDesc();
            }
            if (condition.hasWarnUrl()) {
                pCondition.mWarnUrl = condition.getWarnUrl();
            }
            if (condition.hasWarnCode()) {
                pCondition.mWarnCode = condition.getWarnCode();
            }
            if (condition.hasWeatherPush()) {
                pCondition.mWeatherPush = condition.getWeatherPush();
            }
            // The widget background goes through parseImage, so it becomes a fresh Image object
            // rather than a raw message.
            if (condition.hasWidgetBg()) {
                pCondition.mWidgetBg = parseImage(condition.getWidgetBg());
            }
            if (condition.hasWarnId()) {
                pCondition.mWarnId = condition.getWarnId();
            }
            if (condition.hasComfortId()) {
                pCondition.mComfortId = condition.getComfortId();
            }
            // Marked non-empty only inside the presence check, so a detail without conditions
            // leaves the section empty.
            pCondition.setEmpty(false);
        }
    }

    /**
     * Keeps a slot only when all three of name, skin and slot are set; for three entries where one
     * lacks a skin, two slots are returned.
     */
    private static List<Avatar.Slot> parseSlots(List<GarveNia.Weather.Detail.Avatar.Slots> slots) {

        List<Avatar.Slot> slotList = new ArrayList<Avatar.Slot>();

        for (GarveNia.Weather.Detail.Avatar.Slots s : slots) {
            Avatar.Slot slot = new Avatar.Slot();
            // The Slot object is created before the check, but only complete ones reach the list.
            if (s.hasName() && s.hasSkin() && s.hasSlot()) {
                slot.name = s.getName();
                slot.skin = s.getSkin();
                slot.slot = s.getSlot();
                slotList.add(slot);
            }
        }

        return slotList;
    }

    /**
     * Turns each protobuf dynamic animation into a DynamicAnimation, keeping message order; the
     * list is presized to the input count.
     */
    private static List<Avatar.DynamicAnimation> parseDynamicAnimations(List<GarveNia.Weather.Detail.Avatar.DynamicAnimations> pdynamicAnimations) {
        List<Avatar.DynamicAnimation> dynamicAnimationList =
                new ArrayList<Avatar.DynamicAnimation>(pdynamicAnimations.size());

        for (GarveNia.Weather.Detail.Avatar.DynamicAnimations pdynamicAnimation : pdynamicAnimations) {
            Avatar.DynamicAnimation dynamicAnimation = new Avatar.DynamicAnimation();
            // Each integer flag maps to true only when it equals 1; an unset flag leaves the
            // object's default.
            if (pdynamicAnimation.hasRepeat()) {
                dynamicAnimation.isRepeat = pdynamicAnimation.getRepeat() == 1;
            }
            if (pdynamicAnimation.hasIsSurprise()) {
                dynamicAnimation.isSurprise = pdynamicAnimation.getIsSurprise() == 1;
            }
            if (pdynamicAnimation.hasRandom()) {
                dynamicAnimation.isRandom = pdynamicAnimation.getRandom() == 1;
            }
            if (pdynamicAnimation.hasName()) {
                dynamicAnimation.animationName = pdynamicAnimation.getName();
            }
            dynamicAnimationList.add(dynamicAnimation);
        }

        return dynamicAnimationList;
    }

    /**
     * Reads festivals from the top-level message, not from the detail; unlike the detail sections,
     * it never calls setEmpty.
     */
    private static void parseFestivalList(GarveNia.Weather weather,
            FestivalList pFestivalList) {

        if (weather.hasFestivalList()) {
            GarveNia.Weather.FestivalList festivalList = weather.getFestivalList();
            pFestivalList.mUpdatetime = festivalList.getUpdatetime();
            // Festivals are appended in message order with every field copied unconditionally.
            if (festivalList.getFestivalList() != null) {
                for (GarveNia.Weather.FestivalList.Festival festival : festivalList.getFestivalList()) {
                    FestivalList.Festival pFestival = pFestivalList.new Festival();
                    pFestival.mDate = festival.getDate();
                    pFestival.mName = festival.getName();
                    pFestival.mUrl = festival.getUrl();
                    pFestival.mContent = festival.getContent();
                    pFestival.mIcon = festival.getIcon();
                    pFestival.mType = festival.getType();
                    pFestival.mShow = festival.getShow();
                    pFestival.mPush = festival.getPush();
                    pFestival.mPushIcon = festival.getPushIcon();
                    pFestival.mPushTitle = festival.getPushTitle();
                    pFestivalList.mFestival.add(pFestival);
                }
            }
        }
    }

    /**
     * Appends each index entry in message order and marks the list non-empty afterwards, even when
     * there are no entries.
     */
    private static void parseIndexList(GarveNia.Weather.Detail pDetail,
            IndexList pIndexList) {

        if (pDetail.hasIndexList()) {
            GarveNia.Weather.Detail.IndexList indexList = pDetail.getIndexList();
            pIndexList.mUpdatetime = indexList.getUpdatetime();

            // Only the URL and icon URL are optional; the other index fields take protobuf
            // defaults when unset.
            for (GarveNia.Weather.Detail.IndexList.Index index : indexList.getIndexList()) {
                IndexList.Index pIndex = pIndexList.new Index();
                pIndex.mDescription = index.getDescription();
                pIndex.mTitle = index.getTitle();
                pIndex.mCode = index.getCode();
                if (index.hasUrl()) {
                    pIndex.mUrl = index.getUrl();
                }
                if (index.hasIconUrl()) {
                    pIndex.mIconUrl = index.getIconUrl();
                }
                pIndex.mRecommend = index.getRecommend();
                pIndexList.mIndex.add(pIndex);
            }

            pIndexList.setEmpty(false);
        }
    }

    /**
     * Takes the forecast sub-message directly rather than the whole detail, and guards only
     * against null rather than checking presence.
     */
    private static void parseForecastDayList(
            GarveNia.Weather.Detail.ForecastDayList pForecastDayList, ForecastDayList forecastDayList) {

        // A null forecast returns before setEmpty, leaving the list empty.
        if (pForecastDayList == null) {
            return;
        }

        forecastDayList.mUpdatetime = pForecastDayList.getUpdatetime();

        // Days are appended in message order; no sorting by predict date happens here.
        for (GarveNia.Weather.Detail.ForecastDayList.ForecastDay pForecastDay :
                pForecastDayList.getForecastDayList()) {
            ForecastDayList.ForecastDay forecastDay = forecastDayList.new ForecastDay();
            forecastDay.mIconDay = pForecastDay.getIconDay();
            forecastDay.mIconNight = pForecastDay.getIconNight();
            forecastDay.mConditionDay = pForecastDay.getConditionDay();
            forecastDay.mConditionNight = pForecastDay.getConditionNight();
            forecastDay.mTemperatureHigh = pForecastDay.getTemperatureHigh();
            forecastDay.mTemperatureLow = pForecastDay.getTemperatureLow();
            forecastDay.mWindLevelDay = pForecastDay.getWindLevelDay();
            forecastDay.mWindLevelNight = pForecastDay.getWindLevelNight();
            forecastDay.mWindDirDay = pForecastDay.getWindDirDay();
            forecastDay.mWindDirNight = pForecastDay.getWindDirNight();
            if (pForecastDay.hasSunRise()) {
                forecastDay.mSunRise = pForecastDay.getSunRise();
            }
            if (pForecastDay.hasSunSet()) {
                forecastDay.mSunSet = pForecastDay.getSunSet();
            }
            forecastDay.mPredictDate = pForecastDay.getPredictDate();
            forecastDay.mWindSpeedDay = pForecastDay.getWindSpeedDay();
            forecastDay.mWindSpeedNight = pForecastDay.getWindSpeedNight();
            if (pForecastDay.hasLimitTail()) {
                forecastDay.mLimitTail = pForecastDay.getLimitTail();
            }

            // Dressing advice is nested in each day; its items go into the day's own dressing
            // list.
            if (pForecastDay.hasDressing()) {
                GarveNia.Weather.Detail.ForecastDayList.ForecastDay.Dressing dressing = pForecastDay.getDressing();
                forecastDay.mDressing.mDescription = dressing.getDescription();
                if (dressing.hasUrl()) {
                    forecastDay.mDressing.mUrl = dressing.getUrl();
                }
                for (GarveNia.Weather.Detail.ForecastDayList.ForecastDay.Dressing.Item item : dressing.getItemList()) {
                    ForecastDayList.Item pDressingItem = forecastDayList.new Item();
                    pDressingItem.mIndex = item.getIndex();
                    pDressingItem.mWapUrl = item.getWapUrl();
                    // The item image is built through parseImage without a presence check, so an
                    // item lacking one still gets an Image holding the protobuf defaults.
                    pDressingItem.mImage = parseImage(item.getImage());

                    forecastDay.mDressing.mItem.add(pDressingItem);
                }
            }
            if (pForecastDay.hasLimitType()) {
                forecastDay.mLimitType = pForecastDay.getLimitType();
            }

            if (pForecastDay.hasLimitNumber()) {
                forecastDay.mLimitNumber = pForecastDay.getLimitNumber();
            }

            if (pForecastDay.hasWindLevelDesc()) {
                forecastDay.mWindLevelDesc = pForecastDay.getWindLevelDesc();
            }

            if (pForecastDay.hasWindDirDesc()) {
                forecastDay.mWindDirDesc = pForecastDay.getWindDirDesc();
            }

            if (pForecastDay.hasWindSpeedDays()) {
                forecastDay.mWindSpeedDays = pForecastDay.getWindSpeedDays();
            }

            if (pForecastDay.hasWindSpeedNights()) {
                forecastDay.mWindSpeedNights = pForecastDay.getWindSpeedNights();
            }

            if (pForecastDay.hasLunarDate()) {
                forecastDay.mLunarDate = pForecastDay.getLunarDate();
            }

            if (pForecastDay.hasAqiDescription()) {
                forecastDay.mAqiDescription = pForecastDay.getAqiDescription();
            }

            if (pForecastDay.hasAqiLevel()) {
                forecastDay.mAqiLevel = pForecastDay.getAqiLevel();
            }

            if (pForecastDay.hasAqiValue()) {
                forecastDay.mAqiValue = pForecastDay.getAqiValue();
            }

            if (pForecastDay.hasAqiBriefDescription()) {
                forecastDay.mAqiBriefDescription = pForecastDay.getAqiBriefDescription();
            }

            // The day is added only after all its optional fields are set.
            forecastDayList.mForecastDay.add(forecastDay);
        }

        // Reached for any non-null forecast message, so even zero days marks the list non-empty.
        forecastDayList.setEmpty(false);
    }

    /**
     * Same presence-copy-mark pattern as the other detail sections, applied to the hourly
     * forecast.
     */
    private static void parseForecastHourList(GarveNia.Weather.Detail pDetail,
            ForecastHourList pForecastHourList) {

        if (pDetail.hasForecastHourList()) {
            GarveNia.Weather.Detail.ForecastHourList forecastHourList = pDetail.getForecastHourList();
            pForecastHourList.mUpdatetime = forecastHourList.getUpdatetime();
            // The list-level AQI flag is copied alongside the hourly AQI values below.
            pForecastHourList.mHasAqi = forecastHourList.getHasAqi();

            for (GarveNia.Weather.Detail.ForecastHourList.ForecastHour forecastHour : forecastHourList.getForecastHourList()) {
                ForecastHourList.ForecastHour pForecastHour = pForecastHourList.new ForecastHour();
                pForecastHour.mIcon = forecastHour.getIcon();
                pForecastHour.mCondition = forecastHour.getCondition();
                pForecastHour.mTemperature = forecastHour.getTemperature();
                pForecastHour.mRealFeel = forecastHour.getRealFeel();
                pForecastHour.mHumidity = forecastHour.getHumidity();
                pForecastHour.mPressure = forecastHour.getPressure();
                pForecastHour.mWindLevel = forecastHour.getWindLevel();
                pForecastHour.mWindDir = forecastHour.getWindDir();
                pForecastHour.mUvi = forecastHour.getUvi();
                if (forecastHour.hasDewPoint()) {
                    pForecastHour.mDewPoint = forecastHour.getDewPoint();
                }
                if (forecastHour.hasCloudCover()) {
                    pForecastHour.mCloudCover = forecastHour.getCloudCover();
                }
                pForecastHour.mPredictTime = forecastHour.getPredictTime();
                pForecastHour.mWindSpeed = forecastHour.getWindSpeed();
                pForecastHour.mAqiDesc = forecastHour.getAqiDesc();
                pForecastHour.mAqiLevel = forecastHour.getAqiLevel();
                pForecastHour.mAqiValue = forecastHour.getAqiValue();
                // The hour is added before its last three fields are set; since the list holds the
                // same object, those later assignments still show up through the list.
                pForecastHourList.mForecastHour.add(pForecastHour);
                pForecastHour.mWindDesc = forecastHour.getWindDesc(); // 风级描述
                pForecastHour.mTemperatureDesc = forecastHour.getTemperatureDesc(); // 温度描述
                pForecastHour.mHumidityDesc = forecastHour.getHumidityDesc(); // 湿度描述
            }

            pForecastHourList.setEmpty(false);
        }
    }

    /**
     * Only the first detail record is read; any further records are ignored.
     */
    private static void parseDetail(GarveNia.Weather pWeatherProto, Detail pDetail) {

        int detailCount = pWeatherProto.getDetailCount();
        // With zero details nothing is written, and the final city check in parseWeather then
        // depends on whatever mDetail already held.
        if (detailCount > 0) {
            GarveNia.Weather.Detail pDetailProto = pWeatherProto.getDetailList().get(0);
            parseCondition(pDetailProto, pDetail.mCondition);

            parseForecastDayList(pDetailProto.getForecast(), pDetail.mForecastDayList);
            parseForecastHourList(pDetailProto, pDetail.mForecastHourList);
            parseIndexList(pDetailProto, pDetail.mIndexList);
            parseAlertList(pDetailProto, pDetail.mAlertList);
            parseAqi(pDetailProto, pDetail.mAqi);
            // getAvatar goes straight to parseAvatar with no presence check, so the avatar section
            // is filled from whatever the getter returns.
            parseAvatar(pDetailProto.getAvatar(), pDetail.mAvatar);

            pDetail.mTimeStamp = pDetailProto.getTimestamp();
            pDetail.mCityId = pDetailProto.getCityId();
            pDetail.mCityName = pDetailProto.getCityName();
            pDetail.mTimeZone = pDetailProto.getTimezone();
            pDetail.mIanaTimeZone = pDetailProto.getIanaTimeZone();
            // Advertisement and voice are parsed after the city fields; neither depends on them,
            // so the order here is not significant.
            parseAdvertisement(pDetailProto, pDetail.mAdvertisement);
            pDetail.mWeatherShare = pDetailProto.getWeatherShare();
            parseVoice(pDetailProto, pDetail.mVoice);
            pDetail.mRetry = pDetailProto.getRetry();
            // hasShort is the only guarded scalar here; the city and country fields below are
            // copied unconditionally.
            if (pDetailProto.hasHasShort()) {
                pDetail.mHasShort = pDetailProto.getHasShort();
            }
            pDetail.cityBriefName = pDetailProto.getCityBriefName();
            pDetail.pCityId = pDetailProto.getPCityId();
            pDetail.pCityName = pDetailProto.getPCityName();
            pDetail.isSpot = pDetailProto.getIsSpot();
            pDetail.country = pDetailProto.getCountry();
        }
    }

    /**
     * Copies app version info when present; gray code is optional, and this section never touches
     * an empty flag.
     */
    private static void parseVersion(GarveNia.Weather weather, Version pVersion) {

        if (weather.hasVersion()) {
            GarveNia.Weather.Version version = weather.getVersion();
            pVersion.mCode = version.getCode();
            pVersion.mUrl = version.getUrl();
            pVersion.mTitle = version.getTitle();
            pVersion.mDescription = version.getDescription();
            pVersion.mForceUpdate = version.getForceUpdate();
            if (version.hasGrayCode()) {
                pVersion.mGrayCode = version.getGrayCode();
            }
        }
    }

    /**
     * Copies the three voice fields when present; like the version, it never calls setEmpty.
     */
    private static void parseVoice(GarveNia.Weather.Detail pDetail, Voice pVoice) {

        if (pDetail.hasVoice()) {
            GarveNia.Weather.Detail.Voice voice = pDetail.getVoice();
            pVoice.mSequence = voice.getSequence();
            pVoice.mBackground = voice.getBackground();
            pVoice.mDomain = voice.getDomain();
        }
    }

    /**
     * Builds the splash list from the top-level message, then reorders it by priority.
     */
    private static void parseSplashList(GarveNia.Weather pWeatherProto,
            SplashList pSplashList) {
        if (pWeatherProto.hasSplashList()) {
            GarveNia.Weather.SplashList splashList = pWeatherProto.getSplashList();
            pSplashList.mUpdateTime = splashList.getUpdatetime();
            pSplashList.mForceUpdate = splashList.getForceUpdate();

            if (splashList.getSplashList() != null) {
                for (GarveNia.Weather.SplashList.Splash splash : splashList.getSplashList()) {
                    SplashList.Splash pSplash = pSplashList.new Splash();
                    // The image is parsed without a presence check; every other splash field is
                    // copied unconditionally.
                    pSplash.mImage = parseImage(splash.getImage());
                    pSplash.mTimeStart = splash.getTimeStart();
                    pSplash.mTimeEnd = splash.getTimeEnd();
                    pSplash.mDuration = splash.getDuration();
                    pSplash.mPriority = splash.getPriority();
                    pSplash.mShowTimes = splash.getShowTimes();
                    pSplash.mName = splash.getName();
                    pSplash.mUrl = splash.getUrl();
                    pSplash.mType = splash.getType();
                    pSplash.mCallback = splash.getCallback();
                    pSplash.mImgCallback = splash.getImgCallback();
                    pSplash.mId = splash.getId();
                    pSplashList.mSplash.add(pSplash);
                }

                // Sorting happens after all splashes are appended, so the priority order covers
                // the whole list.
                sortSplashes(pSplashList.mSplash);
            }
        }
    }

    /**
     * Entry point: fills pWeather in place and returns true only when parsing threw nothing and
     * the detail ended up with a positive city id and a non-empty city name.
     */
    public static boolean parseWeather(GarveNia.Weather weather, Weather pWeather) {
        // All section parsing sits in one try block, so a failure partway leaves the sections
        // parsed before it already written into pWeather.
        try {
            parseDetail(weather, pWeather.mDetail);

            FestivalList pFestivalList = pWeather.mFestivalList;
            parseFestivalList(weather, pFestivalList);

            pWeather.mCode = weather.getCode();
            if (weather.hasMessage()) {
                pWeather.mMessage = weather.getMessage();
            }

            pWeather.mLanguage = weather.getLanguage();

            parseSplashList(weather, pWeather.mSplashList);

            pWeather.mUpdatetime = weather.getUpdatetime();
            // Local time of parsing in epoch milliseconds, kept apart from the server's updatetime
            // copied just above.
            pWeather.mLocalUpdatetime = System.currentTimeMillis();
            // Domains are appended, so parsing twice into the same Weather lists each domain
            // twice.
            for (String domain : weather.getDomainList()) {
                pWeather.mDomain.add(domain);
            }

            parseVersion(weather, pWeather.mVersion);
            pWeather.mUseThisAd = weather.getUseThisAd();
            if (weather.hasShowSearch()){
                pWeather.mShowSearch = weather.getShowSearch();
            }
        } catch (Exception e) {
            return false;
        }

        // The success check runs only after a clean parse; a city id of 0 or a blank name gives
        // false even when every section parsed.
        Detail pDetail = pWeather.mDetail;
        // For example, cityId 101 with name "X" returns true, while cityId 101 with an empty name
        // returns false.
        return (pDetail != null && pDetail.mCityId > 0L && !TextUtils.isEmpty(pDetail.mCityName));
    }

    /**
     * Sorts in place so that higher priorities come first; an empty list is left alone.
     */
    private static void sortSplashes(List<SplashList.Splash> splashList) {
        if (!splashList.isEmpty()) {
            Collections.sort(splashList, new Comparator<SplashList.Splash>() {
                @Override
                public int compare(SplashList.Splash lhs, SplashList.Splash rhs) {
                    // Returning 1 when lhs has the lower priority moves it later, so priorities 1,
                    // 5, 3 become 5, 3, 1.
                    return lhs.mPriority < rhs.mPriority ? 1 : -1;
                }
            });
        }
    }

    /**
     * Returns a new list sorted by ascending position, leaving the list passed in unchanged.
     */
    private static List<Avatar.Layer> sortLayers(List<Avatar.Layer> layers) {
        // The copy is sorted instead of the input, and parseAvatar assigns it back to mLayer.
        List<Avatar.Layer> list = new ArrayList<Avatar.Layer>();
        list.addAll(layers);
        Collections.sort(list, new Comparator<Avatar.Layer>() {
            @Override
            public int compare(Avatar.Layer lhs, Avatar.Layer rhs) {
                // Returning 1 when lhs has the larger position moves it later, giving ascending
                // order.
                return lhs.mPosition > rhs.mPosition ? 1 : -1;
            }
        });
        return list;
    }
}
