/*
 * Lists the avatars found on external storage, lets the user mark them for deletion, and later
 * removes their files, database rows and voice data in one batch. InitDataTask scans
 * AvatarImageUtil.rootPath on an IO thread, matches each folder to a database record and fills
 * mAvatarInfoList on the main thread before the adapter is refreshed. Removing a row only queues
 * it in deletedAvatars, and nothing touches disk until commitDeletions runs. The host activity
 * calls commitDeletions when edit mode ends, and onItemLongClick calls it on each toggle. Deleting
 * the avatar in use sets need2Default, which makes commitDeletions reset preferences and voice
 * settings to avatar 8.
 */
package com.dradenix.mjweather.assshop.voice;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJFragment;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarAssistInfo;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.mjad.avatar.network.AvatarDownloadStatisticsRequestCallback;
import com.dradenix.mjad.common.db.AdSuitAvatrDBManager;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.adapter.avatar.AvatarShopAdapter;
import com.dradenix.mjweather.assshop.control.AvatarStateControl;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.data.enumdata.ITEM_TYPE;
import com.dradenix.mjweather.assshop.db.AvatarDBManager;
import com.dradenix.mjweather.assshop.event.AvatarDismisDialogEvent;
import com.dradenix.mjweather.assshop.event.AvatarStateChangedEvent;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.voice.modle.VoiceDataManager;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.mjweather.weather.event.ChangeAvatarEvent;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 皮肤设置
 */
public class AvatarSettingFragment extends MJFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    private MJMultipleStatusLayout statusLayout;
    private ListView listView;
    private AvatarShopAdapter adapter;
    /**
     * Handed to the adapter when it is built and afterwards only cleared and refilled in place,
     * never reassigned.
     */
    private List<AvatarInfo> mAvatarInfoList = new ArrayList<>();
    /**
     * Stays true until a load shows content; while it is true, onPreExecute hides the list behind
     * the loading view.
     */
    private boolean mFirstLoadData = true;
    /**
     * Avatars removed from the list but not yet deleted from disk; commitDeletions copies this
     * queue and then clears it.
     */
    private List<AvatarInfo> deletedAvatars = new ArrayList<AvatarInfo>();

    /**
     * Calls FileTool.deleteFile on the path and then File.delete on the directory itself. Returns
     * false when that final delete fails, and otherwise the FileTool result. An exception is
     * logged and returns whatever result was set before it.
     */
    private boolean deleteFolder(String path) {
        boolean result = false;
        try {
            result = FileTool.deleteFile(path);
            File folder = new File(path);
            if (!folder.delete()) {
                MJLogger.warn("DeletableState", "File delete failed");
                return false;
            }//剩下的是文件夹自身
        } catch (Exception e) {
            MJLogger.error("DeletableState", "delFolder Exception " + e.getMessage());
        }
        return result;
    }

    /**
     * Deletes the voice directory for voiceId only when it differs from the avatar id that
     * VoiceDataManager reports; otherwise nothing is removed and false is returned. getVoiceDir
     * creates the directory before it is deleted.
     */
    private boolean deleteVoiceFolder(int voiceId, int careerId) {
        boolean result = false;
        if (new VoiceDataManager().getAvatarId() != voiceId) {
            String path = new VoicePathManger().getVoiceDir(voiceId);
            result = FileTool.deleteFile(path);
        }
        return result;
    }

    public static Fragment newInstance() {
        return new AvatarSettingFragment();
    }

    /**
     * Confirming removes the avatar from the list, queues it and sets need2Default so the next
     * commit switches back to avatar 8. Cancelling changes nothing.
     */
    private void showDeleteConfirmDialog(AvatarInfo requestAvatar, String title, String desc) {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(desc)
                .setPositiveTextRes(R.string.action_confirm)
                .setNegativeTextRes(R.string.cancel)
                .setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                        if (requestAvatar == null || mAvatarInfoList == null) {
                            return;
                        }
                        mAvatarInfoList.remove(requestAvatar);
                        if (adapter != null) {
                            adapter.clearExpandedHolders();
                            adapter.notifyDataSetChanged();
                        }
                        AvatarSettingFragment.this.deletedAvatars.add(requestAvatar);
                        need2Default = true;
                    }
                });
        builder.show();
    }

    /**
     * Handles a delete button tap for a row position. Out-of-range or null rows and avatar 8 are
     * ignored, the avatar in preferences goes through the confirm dialog, and any other avatar is
     * removed and queued at once.
     */
    private boolean removeAvatarAt(int pos) {
        if (mAvatarInfoList == null || mAvatarInfoList.isEmpty()
                || pos >= mAvatarInfoList.size() || mAvatarInfoList.get(pos) == null) {
            return false;
        }
        AvatarInfo avatarInfo = mAvatarInfoList.get(pos);
        //删除的是默认皮肤
        if (avatarInfo.id == 8) {
            return true;
        }
        //删除的是当前正在使用的皮肤
        DefaultPrefer prefer2 = new DefaultPrefer();
        if (prefer2.getAvatarId() == avatarInfo.id) {
            String title = DeviceTool.getString(R.string.avatar_using_delete);
            String desc = DeviceTool.getString(R.string.avatar_using_delete_content);
            showDeleteConfirmDialog(avatarInfo, title, desc);
        } else {
            mAvatarInfoList.remove(avatarInfo);
            if (adapter != null) {
                adapter.clearExpandedHolders();
                adapter.notifyDataSetChanged();
            }
            deletedAvatars.add(avatarInfo);
        }
        return false;
    }


    /**
     * Refreshes avatar images on an IO thread while holding AvatarImageUtil.lock, so the refresh
     * does not overlap other code synchronized on that lock. It is skipped when isAvatarAvailable
     * is false, and the result is ignored.
     */
    private void syncAvatarImages() {
        if (AvatarImageUtil.isAvatarAvailable()) {
            new MJAsyncTask<String, Integer, Boolean>(ThreadPriority.NORMAL) {
                @Override
                protected Boolean doInBackground(String... params) {
                    synchronized (AvatarImageUtil.lock) {
                        return AvatarImageUtil.updateMonaResource(AppDelegate.getAppContext());
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                }

            }.execute(ThreadType.IO_THREAD, new String[0]);
        }
    }

    private void initData() {
        // The adapter is bound to the still-empty list first, and the background load then fills
        // that same list.
        adapter = new AvatarShopAdapter(getContext(), ITEM_TYPE.LOCAL_AVATAR, mAvatarInfoList, this);
        listView.setAdapter(adapter);
        new InitDataTask().execute(ThreadType.IO_THREAD);
    }

    /**
     * Loads the local avatar list off the main thread and picks the status view to show. The retry
     * button runs it again.
     */
    private class InitDataTask extends MJAsyncTask<Void, Void, List<AvatarInfo>> {

        public InitDataTask() {
            super(ThreadPriority.NORMAL);
        }

        @Override
        protected List<AvatarInfo> doInBackground(Void... params) {
            List<AvatarInfo> avatarList = new ArrayList<>();
            try {
                // Without mounted storage the scan is skipped and an empty list comes back, which
                // leads to the default-avatar branch or the empty branch.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String rootPath = AvatarImageUtil.rootPath;
                    File dir = new File(rootPath);
                    if (dir.exists()) {
                        File[] folders;
                        folders = dir.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                // Accepts any name that contains avatar anywhere, not only as a
                                // prefix.
                                return pathname.getName().contains("avatar");
                            }
                        });
                        if (folders != null && folders.length > 0) {
                            AvatarDBManager dbManager = new AvatarDBManager();
                            for (File folder : folders) {
                                String name = folder.getName();
                                int start = name.indexOf("avatar");
                                // Everything after the first occurrence of avatar becomes the
                                // lookup prefix, e.g. a folder named avatar12 gives 12, and
                                // xavatar3 gives 3.
                                name = name.substring(start + 6, name.length());
                                AvatarInfo info = dbManager.getAvatarByPrefix(name);
                                // A folder is listed only when it has a database record and
                                // checkAvatarFiles returns false, the same test addSuitAdAvatar
                                // uses to treat an avatar as downloaded.
                                if (info != null && !AvatarImageUtil.checkAvatarFiles(info.id, info.prefix, info.type)) {
                                    AvatarStateControl control = new AvatarStateControl(info, getActivity());
                                    control.setAvatarStatus();
                                    avatarList.add(info);
                                }
                            }
                            // Reversed so the last folder from listFiles comes first;
                            // File.listFiles itself guarantees no order.
                            Collections.reverse(avatarList);
                        }
                    }
                }
            } catch (Exception e) {
                MJLogger.e("AvatarSettingFragment", e);
                // A null result makes onPostExecute show the error state on the main thread.
                return null;
            }
            return avatarList;
        }

        @Override
        protected void onPostExecute(List<AvatarInfo> avatars) {
            super.onPostExecute(avatars);
            if (avatars == null) {
                listView.setVisibility(View.GONE);
                statusLayout.showError();
                return;
            }
            if (avatars != null && !avatars.isEmpty()) {
                if (mAvatarInfoList != null) {
                    mAvatarInfoList.clear();
                }
                // The ad suit avatar, if it qualifies, is appended after the scanned avatars and
                // before the list is copied in.
                addSuitAdAvatar(avatars);
                if (mAvatarInfoList != null) {
                    mAvatarInfoList.addAll(avatars);
                }
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                statusLayout.showContent();
                mFirstLoadData = false;
            } else {
                //本地没有avatar文件，默认安慧皮肤
                if (AvatarImageUtil.getAvatarIndex() == 8 ||
                        AvatarImageUtil.getAvatarFlag() != -1) {
                    final AvatarInfo defaultAvatarInfo = new AvatarInfo();
                    defaultAvatarInfo.name = Utils.getString(R.string.feed_back_name_mona);
                    defaultAvatarInfo.id = 8;
                    defaultAvatarInfo.prefix = "8";
                    defaultAvatarInfo.sex = 0;
                    defaultAvatarInfo.voiceId = 1;
                    defaultAvatarInfo.faceurl = "http://cdn.example/avatar/default_face.jpg";
                    defaultAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
                    int using = 8;//using 值一定是8
                    // This overwrites the status set just above: USING only when index 8 is
                    // current, otherwise AVAILABLE.
                    if (AvatarImageUtil.getAvatarIndex() == using) {
                        defaultAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;//默认安慧处于使用状态
                    } else {
                        defaultAvatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                    }
                    if (mAvatarInfoList != null) {
                        mAvatarInfoList.clear();
                    }
                    if (avatars != null) {
                        avatars.add(defaultAvatarInfo);
                    }
                    addSuitAdAvatar(avatars);
                    if (mAvatarInfoList != null && avatars != null) {
                        mAvatarInfoList.addAll(avatars);
                    }
                    statusLayout.showContent();
                    // Showing the list and refreshing the adapter are posted to the list's queue,
                    // so they run after this callback returns.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            mFirstLoadData = false;
                        }
                    });
                } else {
                    listView.setVisibility(View.GONE);
                    statusLayout.showEmpty();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Only loads before content has been shown hide the list behind the loading view.
            if (mFirstLoadData) {
                listView.setVisibility(View.GONE);
                statusLayout.showLoadingView();
            }
            super.onPreExecute();
        }

        /**
         * Appends the stored ad suit avatar only when one is saved, its endDate is not the delete
         * marker written by commitDeletions, and checkAvatarFiles returns false for it.
         */
        private void addSuitAdAvatar(List<AvatarInfo> list) {
            DefaultPrefer prefer = new DefaultPrefer();
            AdSuitAvatrDBManager manager = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
            AvatarSuitAdInfo adAvatarInfo = manager.getSuitAdInfo();
            AvatarInfo avatarInfo = null;
            if (adAvatarInfo != null) {
                avatarInfo = adAvatarInfo.avatarInfo;
            }
            if (avatarInfo == null) {
                return;
            }
            boolean isDown = !AvatarImageUtil.checkAvatarFiles
                    (avatarInfo.id, avatarInfo.prefix, avatarInfo.type);
            if (!"delete".equals(avatarInfo.endDate) && isDown) {
                AvatarStateControl control = new AvatarStateControl(avatarInfo, getActivity());
                control.setAvatarStatus();
                list.add(avatarInfo);
            }
        }
    }

    private void initView(View v) {
        statusLayout = v.findViewById(R.id.msl_my_avatar);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts a fresh task, because each MJAsyncTask instance is executed once
                // here.
                new InitDataTask().execute(ThreadType.IO_THREAD);
            }
        });
        listView = (ListView) v.findViewById(R.id.lv_avatar_list);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Copies and clears the queue first, so avatars queued while the worker runs wait for the next
     * commit and none is handled twice. Files, voice data and database rows are removed on a plain
     * thread. Preferences, events and the toast are handled on the calling thread straight away,
     * without waiting for the worker.
     */
    public void commitDeletions() {
        // With an empty queue it returns before the events and the toast, so finishing edit mode
        // without deletions is silent and need2Default stays unchanged.
        if (deletedAvatars.isEmpty()) {
            return;
        }
        final List<AvatarInfo> pendingAvatars = new ArrayList<>(deletedAvatars);
        deletedAvatars.clear();
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (AvatarInfo avatarInfo : pendingAvatars) {
                    String path = AvatarImageUtil.rootPath + "avatar" + avatarInfo.prefix;
                    boolean delete = deleteFolder(path);
                    // Voice data is removed whether or not the folder delete succeeded, but the
                    // database row goes only when deleteFolder reports success.
                    deleteVoiceFolder(avatarInfo.voiceId, avatarInfo.id);
                    if (delete) {
                        new AvatarDBManager().deleteAvatar(avatarInfo.id);
                    }
                    avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                    // Each deleted avatar is announced as not downloaded with code 4, the same
                    // code the download callbacks post.
                    EventBus.getDefault().post(new AvatarStateChangedEvent(avatarInfo, 4));
                    //如果删除的是广告皮肤 清空数据库中保存的广告皮肤信息
                    if ("ad_suit_avatar".equals(avatarInfo.strartDate)) {
                        AdSuitAvatrDBManager manager = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
                        AvatarSuitAdInfo adAvatarInfo = manager.getSuitAdInfo();
                        if (adAvatarInfo != null) {
                            AvatarInfo adAvatar = adAvatarInfo.avatarInfo;
                            if (adAvatar != null) {
                                adAvatar.endDate = "delete";
                            }
                        }
                        manager.saveSuitAdInfo(0, adAvatarInfo);
                    }
                }
            }
        }.start();
        // This runs only when the dialog queued the avatar in use. Preferences switch to avatar 8
        // with the official type and the name mona, the forced id is cleared, voice settings are
        // reset, images are refreshed, and every saved area is marked for a forced weather update.
        if (need2Default) {
            DefaultPrefer prefer2 = new DefaultPrefer();
            prefer2.setAvatarId(8);
            prefer2.setAvatarChanged(true);
            prefer2.setForceAvatarId(-1);
            prefer2.setInt(DefaultPrefer.KeyConstant.AVATAR_TYPE,
                    AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id);
            prefer2.setString(DefaultPrefer.KeyConstant.AVATAR_NAME, "mona");
            prefer2.setString(DefaultPrefer.KeyConstant.AVATAR_AD_SHOW_TIME, null);

            new VoiceDataManager().saveVoiceSettings(1, 0);
            syncAvatarImages();

            List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
            if (allAreas != null) {
                for (AreaInfo info : allAreas) {
                    WeatherProvider.getInstance().markForceUpdate(info);
                }
            }
        }
        // Cleared so that a later commit without the in-use avatar does not reset again.
        need2Default = false;
        EventBus.getDefault().post(new ChangeAvatarEvent());
        EventBus.getDefault().post(new AvatarDismisDialogEvent());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ToastTool.showToast(R.string.delete_skin_ok);
    }

    /**
     * Set by the delete confirm dialog; read and cleared by commitDeletions.
     */
    private boolean need2Default = false;

    /**
     * Only forwards to the adapter, and does nothing before initData has created it.
     */
    public void setEditMode(boolean delMode) {
        if (adapter != null) {
            adapter.setEditMode(delMode);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.item_delete_button) {
            // Each row stores its position in the view tag, and removeAvatarAt checks it against
            // the list bounds.
            int position = (int) v.getTag();
            removeAvatarAt(position);
            return;
        } else if (i == R.id.ll_avatar_downlad || i == R.id.tv_avatar_download) {
            int position = (int) v.getTag();
            if (mAvatarInfoList == null || mAvatarInfoList.isEmpty()
                    || position >= mAvatarInfoList.size() || mAvatarInfoList.get(position) == null) {
                return;
            }
            final AvatarInfo avatarInfo = mAvatarInfoList.get(position);
            final AvatarStateControl control = new AvatarStateControl(avatarInfo, getActivity());
            boolean isInRange = DateFormatTool.isInDateRange(avatarInfo.strartDate, avatarInfo.endDate);
            // Ad avatars other than the ad suit one can only be downloaded inside their start and
            // end date range; outside it, a toast is shown and nothing starts.
            if ((avatarInfo.type == AVATAR_DATA_TYPE.AVATAR_TYPE_AD.id &&
                    !"ad_suit_avatar".equals(avatarInfo.strartDate)) && !isInRange) {
                ToastTool.showToast(R.string.avatar_ad_isnot_intime);
                return;
            }
            // Each callback updates the shared AvatarInfo in place and refreshes the list. Cancel
            // and failure fall back to UPDATE if an update was in progress, and to UNDOWNLOAD
            // otherwise.
            control.handleButtonClick(new AvatarDownloadTask.OnDownLoadListener() {
                @Override
                public void onCancel() {
                    if (avatarInfo.status == AVATAR_STATUS.AVATAR_STATE_UPDATING) {
                        avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UPDATE;
                    } else {
                        avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                    }
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new AvatarStateChangedEvent(avatarInfo, 4));
                }

                @Override
                public void onProgress(float progress) {
                    // Progress is truncated, e.g. 42.7 is stored as 42.
                    avatarInfo.progress = (int) progress;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onComplete(boolean status) {
                    control.handleStateChange(status, null);
                    adapter.notifyDataSetChanged();
                    // Only a successful download reports statistics. Both statistics callbacks are
                    // empty, so their outcome is not acted on.
                    if (status) {
                        avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                        try {
                            new MojiAdRequest(AppDelegate.getAppContext()).requestDownloadStatistics(new AvatarDownloadStatisticsRequestCallback() {
                                @Override
                                public void onResult(AvatarAssistInfo avatarAssistInfo, String desc) {

                                }

                                @Override
                                public void onFailure(ERROR_CODE code, String desc) {

                                }
                            });
                        } catch (Exception e) {
                            MJLogger.e("AvatarSettingFragment", e);
                        }
                    } else {
                        if (avatarInfo.status == AVATAR_STATUS.AVATAR_STATE_UPDATING) {
                            avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UPDATE;
                        } else {
                            avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                        }
                    }
                    EventBus.getDefault().post(new AvatarStateChangedEvent(avatarInfo, 4));
                }
            });
            DefaultPrefer prefer2 = new DefaultPrefer();
            // With auto-use enabled, the state change is broadcast right away, before the download
            // finishes.
            if (prefer2.isAutoUseAvatar()) {
                EventBus.getDefault().post(new AvatarStateChangedEvent(avatarInfo, 4));
            }
            adapter.notifyDataSetChanged();
            return;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.assist_shop_setting_list, container, false);
        initView(v);
        initData();
        return v;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || getActivity() == null) {
            return false;
        }
        if (getActivity() instanceof AssistShopSettingSubActivity) {
            ((AssistShopSettingSubActivity) getActivity()).changeTitleBarText(!adapter.isEditMode());
            commitDeletions();
            setEditMode(!adapter.isEditMode());
            return true;
        }
        return false;
    }
}
