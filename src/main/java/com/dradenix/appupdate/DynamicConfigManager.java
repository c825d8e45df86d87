/*
 * Requests the dynamic config and upgrade data from the server through UpgradeRequest and applies
 * the response. refreshConfig sends a full config request whose handler schedules the black and
 * white list sync, passes an available upgrade to UpgradeManager, starts theme and scene updates,
 * and stores many basic_config switches in preferences and managers. checkUpgrade sends a lighter
 * request that reports to its callback and then either starts an upgrade or posts
 * SettingNoUpgradeEvent. Both requests carry a network type code derived from DeviceTool.
 */
package com.dradenix.appupdate;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dradenix.appupdate.callback.CheckUpgradeCallBack;
import com.dradenix.bus.Bus;
import com.dradenix.callup.MJCallUpManager;
import com.dradenix.http.upt.UpgradeRequest;
import com.dradenix.http.upt.bean.DotConfigResp;
import com.dradenix.http.upt.bean.DynamicConfigResp;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.dorsaren.MJSceneDataManager;
import com.dradenix.dorsaren.avatar.AvatarUpdate;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.theme.LocalSceneDAO;
import com.dradenix.dorsaren.theme.SceneTimeUpdate;
import com.dradenix.dorsaren.update.NoSystemSceneUpdater;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;

public class DynamicConfigManager {
    /**
     * Maps the network name to a code: WIFI is 1, 2G is 2, 3G is 3 and 4G is 4. Any other name,
     * including an unknown one, gives 0.
     */
    private int getNetworkType() {
        String code = DeviceTool.getNetworkType();
        int type = 0;
        if ("WIFI".equals(code)) {
            type = 1;
        } else if ("2G".equals(code)) {
            type = 2;
        } else if ("3G".equals(code)) {
            type = 3;
        } else if ("4G".equals(code)) {
            type = 4;
        }
        return type;
    }

    /**
     * The first UpgradeRequest flag is true only for code 1 (WIFI). A JSONException while building
     * the request, or a failed request, is only logged, so the caller gets no signal either way.
     */
    private void requestDynamicConfig(int networkType, final boolean silent_request) {
        try {
            String launchSceneId = new WeatherScenePreference().getDefaultThemeId();
            MJToEntityRequest<DynamicConfigResp> request = new UpgradeRequest(networkType == 1, networkType, silent_request, true, launchSceneId);
            request.execute(new MJBaseHttpCallback<DynamicConfigResp>() {
                @Override
                protected void onFailed(MJException e) {
                    MJLogger.logErrorWithThrowable("requestConfigStatus", "onFailed:", e);
                }

                @Override
                protected void onSuccess(DynamicConfigResp entity) {

                }

                @Override
                protected void onConvertNotUI(DynamicConfigResp entity) {
                    super.onConvertNotUI(entity);
                    // A response that is not OK skips every step below and is only logged at the
                    // end.
                    if (entity.OK()) {
                        DotConfigResp dotConfig = entity.dot_config_result;
                        if (dotConfig != null) {
                            // Syncs only a non-null dot config; BWListManager does the provider
                            // work later on an IO thread.
                            new BWListManager(dotConfig).scheduleSync();
                        }

                        if (entity.upgrade_result != null && entity.upgrade_result.checkHasUpdate()) {
                            UpgradeManager upgradeManager = new UpgradeManager(entity.upgrade_result);
                            // Passes false here, while requestUpgrade, reached through
                            // checkUpgrade, passes true.
                            upgradeManager.handleUpdate(false);
                        }

                        //检查系统主题更新
                        MJSceneDataManager.Companion.getInstance().checkSystemThemePreview(entity.topic_resource);

                        //更新主题底包资源
                        NoSystemSceneUpdater.INSTANCE.checkUpdate();

                        if (entity.basic_config != null) {
                            // Only the first element is read. "1" locks and "0" unlocks, and each
                            // value is both saved in ProcessPrefer and posted as a
                            // GetTuiPushStatsEvent. Any other value changes nothing.
                            String[] pushSwitch = entity.basic_config.pushLock;
                            if (pushSwitch != null && pushSwitch.length > 0) {
                                String pushLock = pushSwitch[0];
                                ProcessPrefer processPrefer = new ProcessPrefer();
                                if ("1".equals(pushLock)) {
                                    processPrefer.setGetPushLock(true);
                                    Bus.getInstance().post(new GetTuiPushStatsEvent(true));
                                } else if ("0".equals(pushLock)) {
                                    Bus.getInstance().post(new GetTuiPushStatsEvent(false));
                                    processPrefer.setGetPushLock(false);
                                }
                            }
                            //vip场景配置
                            String[] vipSceneNew = entity.basic_config.vipSceneExp;
                            if (vipSceneNew != null && vipSceneNew.length > 0) {
                                Gson gson = new Gson();
                                for (String sceneJson : vipSceneNew) {
                                    // Each entry is a JSON string that Gson parses into
                                    // SceneTimeUpdate and writes as an expiry time. A malformed
                                    // entry makes Gson throw, which is not caught in this method,
                                    // so the basic_config items after it are not applied.
                                    SceneTimeUpdate update = gson.fromJson(sceneJson, SceneTimeUpdate.class);
                                    new LocalSceneDAO(AppDelegate.getAppContext()).updateExpireTime(update);
                                }
                            }

                            String[] avatar = entity.basic_config.avatar;
                            // Only a non-null first element triggers the avatar update check.
                            if (avatar != null && avatar.length > 0 && avatar[0] != null) {
                                new AvatarUpdate().checkUpdate(avatar[0]);
                            }

                            // The call-up settings are forwarded whenever basic_config exists,
                            // even when these fields are null.
                            MJCallUpManager.getInstance().updateConfig(entity.basic_config.callUp, entity.basic_config.callUpBlkD,
                                    entity.basic_config.srcCfg, entity.basic_config.sign);

                            String[] showParentCity = entity.basic_config.showParentCity;
                            if (showParentCity != null && showParentCity.length > 0 && !TextUtils.isEmpty(showParentCity[0])) {
                                // Only "1" turns the parent-city display on; any other non-empty
                                // value turns it off.
                                boolean isShow = "1".equals(showParentCity[0]);
                                new DefaultPrefer().setShowParentCityControl(isShow);
                            }

                            String[] weatherServiceCardShows = entity.basic_config.cardDismiss;
                            // If the first value is missing or empty, the saved card settings stay
                            // as they are. Otherwise "1" hides the weather service card with no
                            // A/B test, "2" shows it and enables the test, and any other value
                            // shows it with no test.
                            if (weatherServiceCardShows != null && weatherServiceCardShows.length > 0 && !TextUtils.isEmpty(weatherServiceCardShows[0])) {
                                DefaultPrefer defaultPrefer = new DefaultPrefer();
                                if ("1".equals(weatherServiceCardShows[0])) {
                                    defaultPrefer.setDismissWeatherServiceCard(true);
                                    defaultPrefer.setAbTest(false);
                                } else if ("2".equals(weatherServiceCardShows[0])) {
                                    defaultPrefer.setDismissWeatherServiceCard(false);
                                    defaultPrefer.setAbTest(true);
                                    if (defaultPrefer.getAbTestType() == 0) {//还未分配实验类型
                                        // nextInt(1000) gives a value from 0 to 999. Values from
                                        // 500 to 999 give type 1 and values from 0 to 499 give
                                        // type 2, an even split. Because the type is drawn only
                                        // while it is 0, a user keeps the first type assigned.
                                        int random = new Random().nextInt(1000);
                                        boolean isAbTest_C = random >= 500;
                                        defaultPrefer.setAbTestType(isAbTest_C ? 1 : 2);
                                    }
                                } else {
                                    defaultPrefer.setDismissWeatherServiceCard(false);
                                    defaultPrefer.setAbTest(false);
                                }
                            }

                            //卡片ab测试
                            String[] newCardTest = entity.basic_config.newCard;
                            MJLogger.logInfo("requestConfigStatus", "basic_config newCard:" + Arrays.toString(newCardTest));
                            // "1" forces the new card to show, and "2" enables the A/B test.
                            // Unlike cardDismiss, a missing or empty value, or any other value,
                            // clears both flags rather than leaving them unchanged.
                            if (newCardTest != null && newCardTest.length > 0 && !TextUtils.isEmpty(newCardTest[0])) {
                                DefaultPrefer defaultPrefer = new DefaultPrefer();
                                if ("1".equals(newCardTest[0])) {
                                    defaultPrefer.setNewCardForceShow(true);
                                    defaultPrefer.setNewCardAb(false);
                                } else if ("2".equals(newCardTest[0])) {
                                    defaultPrefer.setNewCardForceShow(false);
                                    defaultPrefer.setNewCardAb(true);
                                    // The coin toss happens only while no choice is stored, so a
                                    // user keeps the first result.
                                    if (defaultPrefer.getNeedShowNewCard() == 0) {
                                        Random ran = new Random();
                                        boolean whetherShowNewCard = ran.nextBoolean();
                                        MJLogger.logInfo("requestConfigStatus", "random result isNewCard:" + whetherShowNewCard);
                                        defaultPrefer.setNeedShowNewCard(whetherShowNewCard);
                                    }
                                } else {
                                    defaultPrefer.setNewCardForceShow(false);
                                    defaultPrefer.setNewCardAb(false);
                                }
                            } else {
                                DefaultPrefer defaultPrefer = new DefaultPrefer();
                                defaultPrefer.setNewCardAb(false);
                                defaultPrefer.setNewCardForceShow(false);
                            }

                            //net/adLogHttps
                            String[] netAdLogHttps = entity.basic_config.adLogHttps;
                            // "1" in any letter case turns the setting on, and any other non-empty
                            // value turns it off. A missing value leaves it unchanged.
                            if (netAdLogHttps != null && netAdLogHttps.length > 0 && !TextUtils.isEmpty(netAdLogHttps[0])) {
                                ProcessPrefer processPrefer = new ProcessPrefer();
                                processPrefer.setAdlogHttps("1".equalsIgnoreCase(netAdLogHttps[0]));
                            }

                            // interval_time & times
                            String[] storageDialogTimes = entity.basic_config.storageDialogTimes;
                            String[] storageDialogIntervalTimes = entity.basic_config.storageDialogInterval;
                            // Both arrays need a first element. The two values are passed to
                            // StoragePermissionDialogManager as raw strings, without parsing.
                            if (storageDialogTimes != null && storageDialogTimes.length > 0
                                    && storageDialogIntervalTimes != null && storageDialogIntervalTimes.length > 0) {
                                StoragePermissionDialogManager.getInstance().setLimits(storageDialogTimes[0], storageDialogIntervalTimes[0]);
                            }
                            // disable imei http
                            String[] disabledImei = entity.basic_config.disableIMEI;
                            // Any non-zero digit string disables the IMEI in HTTP, and so does a
                            // value that is missing, empty or not all digits; "0" or "00" enables
                            // it. A digit string too large for int throws NumberFormatException,
                            // which is logged and leaves the setting unchanged.
                            if (disabledImei != null && disabledImei.length > 0 &&
                                    !TextUtils.isEmpty(disabledImei[0]) && TextUtils.isDigitsOnly(disabledImei[0])) {
                                try {
                                    int status = Integer.parseInt(disabledImei[0]);
                                    ProcessPrefer processPrefer = new ProcessPrefer();
                                    processPrefer.setDisableHttpImei(status != 0);
                                } catch (NumberFormatException e) {
                                    MJLogger.logException("requestConfigStatus", e);
                                }
                            } else {
                                ProcessPrefer processPrefer = new ProcessPrefer();
                                processPrefer.setDisableHttpImei(true);
                            }
                            if (0 != entity.server_timestamp) {
                                ProcessPrefer processPrefer = new ProcessPrefer();
                                processPrefer.setServerTimestamp(entity.server_timestamp);
                            }
                        } else {
                            MJLogger.logInfo("requestConfigStatus", "basic_config null");
                        }
                        // server_timestamp
                        if (0 != entity.server_timestamp) {
                            ProcessPrefer processPrefer = new ProcessPrefer();
                            processPrefer.setServerTimestamp(entity.server_timestamp);
                        }
                    } else {
                        MJLogger.logInfo("requestConfigStatus", "entity not ok code:" + entity.getCode() + ", msg:" + entity.getDesc());
                    }
                }
            });
        } catch (JSONException e) {
            MJLogger.logErrorWithThrowable("requestConfigStatus", "JSONException:", e);
        }
    }

    /**
     * Unlike requestDynamicConfig, the third and fourth UpgradeRequest flags are both false and no
     * basic_config is applied. If building the request throws JSONException, the callback is never
     * called.
     */
    private void requestUpgrade(final CheckUpgradeCallBack callBack, int networkType) {
        try {
            String launchSceneId = new WeatherScenePreference().getDefaultThemeId();
            MJToEntityRequest<DynamicConfigResp> request = new UpgradeRequest(1 == networkType, networkType, false, false, launchSceneId);
            request.execute(new MJBaseHttpCallback<DynamicConfigResp>() {
                @Override
                protected void onFailed(MJException e) {
                    callBack.onResult(false);
                    Bus.getInstance().post(new SettingNoUpgradeEvent());
                }

                @Override
                protected void onSuccess(DynamicConfigResp dynamicConfigResp) {

                }

                @Override
                protected void onConvertNotUI(DynamicConfigResp entity) {
                    super.onConvertNotUI(entity);
                    // The callback gets true for any converted response, before entity.OK() is
                    // checked. A response that is not OK therefore reports true and posts no
                    // event.
                    callBack.onResult(true);
                    if (entity.OK()) {
                        if (entity.upgrade_result != null && entity.upgrade_result.checkHasUpdate()) {
                            UpgradeManager upgradeManager = new UpgradeManager(entity.upgrade_result);
                            upgradeManager.handleUpdate(true);
                        } else {
                            // Posted when the response is OK but no upgrade is available, just as
                            // on a failed request.
                            Bus.getInstance().post(new SettingNoUpgradeEvent());
                        }
                    }
                }
            });
        } catch (JSONException e) {
        }
    }

    public void checkUpgrade(CheckUpgradeCallBack callBack) {
        requestUpgrade(callBack, getNetworkType());
    }

    /**
     * The network type is detected only when refreshUpdate is true and silenceRequest is false;
     * otherwise 0 is sent. For example, refreshConfig(true, true) sends 0 with the silent_request
     * argument false, and refreshConfig(true, false) sends the detected type with it true.
     */
    public void refreshConfig(boolean refreshUpdate, boolean silenceRequest) {
        int networkType = 0;
        if (refreshUpdate && !silenceRequest) {
            networkType = getNetworkType();
        }

        requestDynamicConfig(networkType, !silenceRequest);
        UpdatePreferce updatePreferce = new UpdatePreferce();
        // The check time is saved right after the request is started, whether or not the request
        // later succeeds.
        updatePreferce.setCheckUpdateTime(System.currentTimeMillis());
    }
}
