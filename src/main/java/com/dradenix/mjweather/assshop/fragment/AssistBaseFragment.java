/*
 * Shared base for the avatar shop tabs: it holds the avatar list, builds the adapter and turns
 * download-button clicks into status changes. Subclasses call createAdapter, then pass server
 * results through insertAssistAvatar and prepareAvatars before refilling avatarList in place. A
 * download click goes to AvatarStateControl. Each callback writes status or progress onto the same
 * AvatarInfo held in avatarList, calls notifyDataSetChanged, and posts an AvatarStateChangedEvent
 * coded 2 or 3 from itemType, so the other tab can copy the change. The fragment stays registered
 * on EventBus from onCreate to onDestroy, which lets subclass @Subscribe methods run.
 */
package com.dradenix.mjweather.assshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.dradenix.base.MJFragment;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarAssistInfo;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.mjad.avatar.network.AvatarDownloadStatisticsRequestCallback;
import com.dradenix.mjad.common.db.AdSuitAvatrDBManager;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.activity.AvatarDialogActivity;
import com.dradenix.mjweather.assshop.adapter.avatar.AvatarShopAdapter;
import com.dradenix.mjweather.assshop.control.AvatarStateControl;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.data.enumdata.ITEM_TYPE;
import com.dradenix.mjweather.assshop.event.AvatarStateChangedEvent;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AssistBaseFragment extends MJFragment implements View.OnClickListener {
    /**
     * Picks the event code posted after a download change: 2 for OFFIC_AVATAR, 3 for STAR_AVATAR.
     * Any other value, including null, posts nothing.
     */
    public ITEM_TYPE itemType;
    /**
     * Handed to the adapter in createAdapter, so subclasses clear and addAll into this same
     * instance rather than reassigning it. Its indices are the ones onClick reads from view tags.
     */
    public List<AvatarInfo> avatarList = new ArrayList<>();
    public AvatarShopAdapter adapter;
    /**
     * While true, the subclasses' onScroll forces drag interception on until the panel state and
     * the list position line up again.
     */
    public boolean needsScrollSync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the subclasses' @Subscribe handlers and paired with unregister in onDestroy.
        // EventBus throws if the registered class has no @Subscribe method, so each concrete
        // subclass must declare one.
        EventBus.getDefault().register(this);
    }

    /**
     * re-check the current avatar resources on an IO thread
     */
    private void checkAvatarResources() {
        // Runs on an IO-pool thread so the pref reset and avatar generation stay off the main
        // thread.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                MJLogger.debug("--avatar", "AvatarCheckThread start");
                AvatarImageUtil.resetAvatarPrefs();
                if (AvatarImageUtil.isAvatarAvailable()) {
                    // Serializes generation with any other code holding AvatarImageUtil.lock, so
                    // two threads do not build the current config at once.
                    synchronized (AvatarImageUtil.lock) {
                        AvatarImageUtil.generateAvatar(AvatarImageUtil.getCurrentConfigPath());
                    }
                }
                MJLogger.debug("--avatar", "AvatarCheckThread done");
            }
        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_avatar_downlad:
            case R.id.tv_avatar_download: {
                // Called on every download click, even when the checks below then reject it.
                WeatherAvatarUtil.getInstance().onAvatarDownloadClick();

                // Precondition: the clicked view's tag is an Integer index into avatarList. A null
                // tag fails on unboxing, and a tag of another type fails the cast.
                int index = (int) view.getTag();

                if (avatarList != null && !avatarList.isEmpty() && index < avatarList.size()) {
                    if (avatarList.get(index) == null) {
                        return;
                    }

                    final AvatarInfo avatar = avatarList.get(index);
                    final AvatarStateControl control = new AvatarStateControl(avatar, getActivity());
                    boolean isAvatarAdInTime = DateFormatTool.isInDateRange(avatar.strartDate, avatar.endDate);
                    // Ad avatars outside their date window are refused with a toast. Avatars whose
                    // strartDate holds the "ad_suit_avatar" marker skip the date check. For
                    // example, an AD-type avatar with a real date range that has already ended
                    // shows the toast and stops here.
                    if (avatar.type == AVATAR_DATA_TYPE.AVATAR_TYPE_AD.id && !"ad_suit_avatar".equals(avatar.strartDate) && !isAvatarAdInTime) {
                        ToastTool.showStringRes(R.string.avatar_ad_isnot_intime);
                        return;
                    }

                    // The callbacks below mutate the same avatar object stored in avatarList, so
                    // notifyDataSetChanged is enough to redraw its new status or progress.
                    control.handleButtonClick(new AvatarDownloadTask.OnDownLoadListener() {
                        @Override
                        public void onCancel() {
                            // Rolls back after a cancel: an interrupted update returns to
                            // AVATAR_STATE_UPDATE, and anything else returns to
                            // AVATAR_STATE_UNDOWNLOAD.
                            if (avatar.status == AVATAR_STATUS.AVATAR_STATE_UPDATING) {
                                avatar.status = AVATAR_STATUS.AVATAR_STATE_UPDATE;
                            } else {
                                avatar.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                            }
                            adapter.notifyDataSetChanged();
                            if (itemType == ITEM_TYPE.OFFIC_AVATAR) {
                                EventBus.getDefault().post(new AvatarStateChangedEvent(avatar, 2));
                            } else if (itemType == ITEM_TYPE.STAR_AVATAR) {
                                EventBus.getDefault().post(new AvatarStateChangedEvent(avatar, 3));
                            }

                        }

                        @Override
                        public void onProgress(float progress) {
                            // Truncates toward zero, so a progress of 42.9f is shown as 42.
                            avatar.progress = (int) progress;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onComplete(boolean success) {
                            if (success) {
                                avatar.status = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                                // 下载成功记录统计信息
                                try {
                                    MojiAdRequest request = new MojiAdRequest(AppDelegate.getAppContext());
                                    request.requestDownloadStatistics(new AvatarDownloadStatisticsRequestCallback() {
                                        @Override
                                        public void onFailure(ERROR_CODE error_code, String message) {

                                        }

                                        @Override
                                        public void onResult(AvatarAssistInfo assistInfo, String message) {

                                        }
                                    });
                                } catch (Exception e) {
                                    MJLogger.e("AssistBaseFragment", e);
                                }
                                // For the suit ad avatar, the stored suit record gets its endDate
                                // blanked and is saved back under 0.
                                if ("ad_suit_avatar".equals(avatar.strartDate)) {
                                    AdSuitAvatrDBManager adSuitAvatrDBManager = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
                                    AvatarSuitAdInfo info = adSuitAvatrDBManager.getSuitAvatarInfo();
                                    if (info != null && info.avatarInfo != null) {
                                        info.avatarInfo.endDate = "";
                                    }
                                    adSuitAvatrDBManager.saveSuitAvatarInfo(0, info);
                                }

                            } else {
                                // A failed download uses the same rollback rule as onCancel.
                                if (avatar.status == AVATAR_STATUS.AVATAR_STATE_UPDATING) {
                                    avatar.status = AVATAR_STATUS.AVATAR_STATE_UPDATE;
                                } else {
                                    avatar.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if (itemType == ITEM_TYPE.OFFIC_AVATAR) {
                                EventBus.getDefault().post(new AvatarStateChangedEvent(avatar, 2));
                            } else if (itemType == ITEM_TYPE.STAR_AVATAR) {
                                EventBus.getDefault().post(new AvatarStateChangedEvent(avatar, 3));
                            }
                        }
                    });
                    // Refreshes and posts right after the hand-off, so any status change
                    // handleButtonClick made is shown and mirrored before the first callback
                    // arrives.
                    adapter.notifyDataSetChanged();
                    if (itemType == ITEM_TYPE.OFFIC_AVATAR) {
                        EventBus.getDefault().post(new AvatarStateChangedEvent(avatar, 2));
                    } else if (itemType == ITEM_TYPE.STAR_AVATAR) {
                        EventBus.getDefault().post(new AvatarStateChangedEvent(avatar, 3));
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 是否滚动到了列表顶部，没有滚动列表也是顶部
     */
    protected boolean isListAtTop(AbsListView listView) {
        // Counts as "at top" when there is no list, no child, or the first child's top is at or
        // below the top padding. With paddingTop 10, a child top of 10 gives 0 and returns true. A
        // child top of 4 gives -6 and returns false.
        if (listView == null || listView.getChildCount() <= 0 || listView.getChildAt(0) == null
                || listView.getChildAt(0).getTop() - listView.getPaddingTop() >= 0) {
            return true;
        }
        return false;
    }


    public AvatarShopAdapter createAdapter(ITEM_TYPE
                                                   item) {
        // Passes this fragment as the click listener and keeps the adapter in the shared field. It
        // must run while attached, because getActivity() is dereferenced.
        adapter = new AvatarShopAdapter(getActivity().getApplicationContext(), item, avatarList, this);
        return adapter;

    }

    /**
     * insert assist icon into all avatar data list
     */
    protected List<AvatarInfo> insertAssistAvatar(List<AvatarInfo> avatarList) {
        // Mutates and returns the list it is given. Any exception, for example a missing
        // assist_detail, is logged and the list comes back without the insert.
        try {
            AdSuitAvatrDBManager adAvatarManager = new AdSuitAvatrDBManager(AppDelegate.getAppContext());
            AvatarSuitAdInfo adInfo = adAvatarManager.getSuitAvatarInfo();
            AvatarInfo avatar = null;
            int positon = 0;
            if (adInfo != null) {
                avatar = adInfo.avatarInfo;
                positon = adInfo.assist_detail.getIndex();
                int maxSize = avatarList.size();
                // Clamps the stored index to the list size so add() cannot throw. An index of 7 on
                // a 5-item list inserts at 5, the end. A negative index skips the insert.
                if (positon > maxSize) {
                    positon = maxSize;
                }
            }
            if (avatar != null && positon >= 0) {
                avatarList.add(positon, avatar);
            }
        } catch (Exception e) {
            MJLogger.e("AssistBaseFragment", e);
        }
        return avatarList;
    }

    /**
     * prepare the avatar data when from net the avatar list will no status or no prefix
     */
    protected List<AvatarInfo> prepareAvatars(List<AvatarInfo> results) {
        // Builds a new list and skips null entries, but edits each kept AvatarInfo in place,
        // setting its prefix and status.
        List<AvatarInfo> newAvatars = new ArrayList<>();
        if (results != null && !results.isEmpty()) {
            for (AvatarInfo info : results) {
                if (info == null) {
                    continue;
                }
                // An id of 12 with an empty prefix gets the prefix "12".
                if (TextUtils.isEmpty(info.prefix)) {
                    //no prefix get the default resourcePrefix is id
                    info.prefix = String.valueOf(info.id);
                }
                boolean inTime = DateFormatTool.isInDateRange(info.strartDate, info.endDate);
                // If the avatar now in use is an out-of-date, non-suit ad, a background resource
                // re-check starts. The avatar still goes into the returned list.
                if (info.type == AVATAR_DATA_TYPE.AVATAR_TYPE_AD.id && info.id == AvatarImageUtil.getAvatarIndex() && !"ad_suit_avatar".equals(info.strartDate) && !inTime) {
                    checkAvatarResources();
                }
                AvatarStateControl control = new AvatarStateControl(info, getActivity());
                // The status shown in the list comes from AvatarStateControl, not from the server
                // data.
                control.setAvatarStatus();
                newAvatars.add(info);
            }
        }
        return newAvatars;
    }

    /**
     * open the avatar preview dialog unless the avatar is downloading
     */
    public void openAvatarDialog(AvatarInfo data) {
        try {
            // A downloading avatar does not open the dialog. Exceptions, such as starting an
            // activity while detached, are only logged.
            if (data != null && data.status != AVATAR_STATUS.AVATAR_STATE_DOWNLOADING) {
                Intent intent = new Intent(getActivity(), AvatarDialogActivity.class);
                Bundle bundle = new Bundle();
                // The avatar is wrapped in a Bundle stored under the same key, so the receiver
                // must read the bundle extra first and then the serializable inside it.
                bundle.putSerializable("avatar_dialog_data", data);
                intent.putExtra("avatar_dialog_data", bundle);
                startActivity(intent);
            }
        } catch (Exception e) {
            MJLogger.e("AssistBaseFragment", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
