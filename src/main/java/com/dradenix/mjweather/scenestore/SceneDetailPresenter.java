/*
 * Loads a scene's detail over HTTP, works out whether it is downloading, in use, downloaded or not
 * downloaded, and reports both to the detail view. The last detail and status are kept in fields,
 * so handleSceneClick acts on the status and refreshStatus recomputes it from the detail. Clicks
 * either switch to a downloaded scene, send a non-VIP user to open VIP, or start the download, and
 * later download, delete or switch events come back through refreshStatus.
 */
package com.dradenix.mjweather.scenestore;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.scenestore.SceneDetail;
import com.dradenix.http.scenestore.SceneDetailRequest;
import com.dradenix.http.scenestore.SceneList;
import com.dradenix.member.MojiVipManage;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.model.BgStoreModel;
import com.dradenix.mjweather.scenestore.model.FreeSceneManager;
import com.dradenix.mjweather.scenestore.model.SceneStatus;
import com.dradenix.mjweather.scenestore.model.SceneSwitchHelper;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tipview.MJTipView;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.dorsaren.SceneSwitchEvent;
import com.dradenix.dorsaren.data.ThemeConfig;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.theme.LocalSceneDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 场景详情Presenter
 *
 */
class SceneDetailPresenter extends MJPresenter<SceneDetailPresenter.SceneDetailView> {
    /**
     * Shared with the activity, which reads needDownload from it in onRestart.
     */
    private BgStoreModel model;
    private LocalSceneDAO localSceneDAO;
    /**
     * Null until the first successful load; handleSceneClick ignores taps while it is null.
     */
    private SceneStatus status;
    private SceneDetail detail;

    public interface SceneDetailView extends MJPresenter.ICallback {
        void showContent(SceneDetail detail, SceneStatus status);

        void showError();

        void showLoading();

        void update(SceneStatus status);
    }

    SceneDetailPresenter(SceneDetailView callback, BgStoreModel model) {
        super(callback);
        localSceneDAO = new LocalSceneDAO(AppDelegate.getAppContext());
        this.model = model;
    }

    /**
     * 校验场景下载完整性
     * 计算已下载文件不完整的列表
     */
    @Nullable
    private List<String> buildMissingFileList(SceneList.List.ChildList details) {
        // Scenes not marked downloaded get null rather than an empty list.
        if (!details.isDownloaded) {
            return null;
        }
        // Files live under the scene path in a folder named by themeId, and the manifest is
        // <packageMd5>.json inside it.
        String themeRootPath = FilePathUtil.getScenePath() + details.themeId + File.separator;
        String jsonFileName = themeRootPath + details.packageMd5 + ".json";
        File jsonFile = new File(jsonFileName);
        ThemeConfig themeConfig = ThemeConfig.ThemeConfigFactory.fromFile(jsonFile.getAbsolutePath());
        if (null != themeConfig && null != themeConfig.file_arr) {
            List<String> failedList = new ArrayList<>();
            for (String string : themeConfig.file_arr) {
                File file = new File(themeRootPath, string);
                // An entry is listed when it is absent, or when the manifest exists and the entry
                // is not a directory; an empty list means no entry met either test.
                if (!file.exists() || (jsonFile.exists() && !file.isDirectory())) {
                    failedList.add(string);
                }
            }
            return failedList;
        }
        // When fromFile returns null or file_arr is null, the result is null as for undownloaded
        // scenes.
        return null;
    }

    private SceneStatus computeStatus(SceneDetail detail) {
        SceneStatus status = new SceneStatus();
        // Checks go in order: an unfinished download for this package URL wins, then the theme
        // currently in use, then a theme present in the local database, else not downloaded.
        SceneSwitchHelper.DownloadItem item = SceneSwitchHelper.getDownloadItem(detail.packageUrl);
        if (item != null && !item.finished) {
            status.status = SceneStatus.SCENE_STATUS.DOWNLOADING;
            status.downloadProgress = item.progress;
        } else {
            String usingId = new WeatherScenePreference().getUsingThemeId();
            if (usingId.equals(detail.themeId)) {
                status.status = SceneStatus.SCENE_STATUS.USING;
            } else {
                if (localSceneDAO.hasTheme(detail.themeId)) {
                    status.status = SceneStatus.SCENE_STATUS.UN_USING;
                } else {
                    status.status = SceneStatus.SCENE_STATUS.UN_DOWNLOAD;
                }
            }
        }

        return status;
    }

    void handleSceneClick(Context context) {
        if (status == null) {
            return;
        }
        // Only UN_USING and UN_DOWNLOAD react; taps while downloading or in use do nothing.
        if (status.status == SceneStatus.SCENE_STATUS.UN_USING) {
            FreeSceneManager freeSceneManager = new FreeSceneManager();
            // A downloaded scene can still need VIP; then a dialog is shown instead of switching.
            if (freeSceneManager.needsVip(model.mChildListbean)) {
                freeSceneManager.showVipDialog(context, R.string.scene_not_in_time);
            } else {
                new SceneSwitchHelper().switchScene(model.mChildListbean.themeId);
                MJTipView.Builder builder = new MJTipView.Builder(context);
                builder.setMessageResId(R.string.scene_switch_success);
                builder.show();
                // The activity receives this event and calls refreshStatus, so the status is
                // recomputed after the switch.
                EventBus.getDefault().post(new SceneSwitchEvent());
            }
            // Logged for both the VIP dialog and the switch.
            EventManager.getInstance()
                    .logEventWithParams(EVENT_TAG.WEATHER_BACKGROUND_DOWNLOADED_DETAIL_CLICK, String.valueOf(model.mChildListbean.backGroundId));
        } else if (status.status == SceneStatus.SCENE_STATUS.UN_DOWNLOAD) {
            //没开通VIP &&  需要VIP
            if (!new ProcessPrefer().isVip() && model.mChildListbean.needVip()) {
                MojiVipManage.openVip(context, MojiVipManage.OpenVipFrom.BACKGROUND_SHOP);
                // Marks the pending download so the activity can start it in onRestart once a VIP
                // login event arrives.
                model.needDownload = true;
            } else {
                EventManager.getInstance()
                        .logEventWithParams(EVENT_TAG.WEATHER_BACKGROUND_DOWNLOAD_DETAIL_CLICK, String.valueOf(model.mChildListbean.backGroundId));
                new SceneSwitchHelper().startDownload(context, model);
            }
        }
    }

    void loadDetail(final SceneList.List.ChildList details) {

        callback.showLoading();
        new SceneDetailRequest(details.themeId, details.backGroundId)
                .execute(new MJHttpCallback<SceneDetail>() {
                    @Override
                    protected void onSuccess(SceneDetail value) {
                        // A response that is not OK or lacks a themeId is treated like a network
                        // failure.
                        if (value.OK() && value.themeId != null) {
                            detail = value;
                            SceneStatus status = computeStatus(value);
                            callback.showContent(value, status);
                            SceneDetailPresenter.this.status = status;
                        } else {
                            callback.showError();
                        }
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        callback.showError();
                    }
                });
    }

    /**
     * Does nothing until loadDetail has succeeded, as detail is still null before.
     */
    public void refreshStatus() {
        if (detail == null) {
            return;
        }
        // Only the status area is updated through update, not the pager.
        SceneStatus status = computeStatus(detail);
        this.status = status;
        callback.update(status);
    }

    public void refreshMissingFiles() {
        // The recomputed list is stored on the shared child bean, replacing any earlier one, and
        // can be null.
        model.mChildListbean.missingFileList = buildMissingFileList(model.mChildListbean);
        refreshStatus();
    }
}
