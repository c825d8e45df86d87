/*
 * Drives the member home screen: it shows the signed-in user's profile, builds the list of
 * operation entrance cards, and relays message detail updates to the screen. On resume it shows
 * the locally stored user first and then requests fresh entrance data. It reloads message detail
 * only when the user is logged in. On create it fetches the profile from the network, saves it and
 * shows it again. Message detail arrives asynchronously through a LiveData held by an
 * activity-scoped data model; it is stored here and forwarded to the screen.
 */
package com.dradenix.member.presenter;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fsms.FSmsDetail;
import com.dradenix.http.me.MeServiceEntity.EntranceRegionResListBean;
import com.dradenix.http.ugc.account.GetInfoRequest;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.member.helper.MemberCommonHelper;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MemberMainPresenter extends MJPresenter<MemberMainPresenter.MemberMainCallback> implements LifecycleObserver, Observer<FSmsDetail> {
    private MemberMainDataModel dataModel;
    private String TAG = MemberMainPresenter.class.getSimpleName();
    /**
     * Last message detail delivered by the data model's LiveData; null until the first delivery,
     * and may also be set to null by a delivery.
     */
    @Nullable
    private FSmsDetail smsDetail;

    public MemberMainPresenter(MemberMainCallback pCallback) {
        super(pCallback);
        // The callback must be a FragmentActivity (and a LifecycleOwner below), or these casts
        // throw ClassCastException. The data model is scoped to that activity, so it is shared
        // with anything else in the activity that asks for the same class.
        dataModel = ViewModelProviders.of((FragmentActivity) pCallback).get(MemberMainDataModel.class);
        // Registering this presenter as the observer means onChanged runs only while the activity
        // is at least started, and the observation is removed when the activity is destroyed.
        dataModel.getDetailLiveData().observe((LifecycleOwner) pCallback, this);
    }

    /**
     * Shows the cached account right away so the screen is filled before any network result
     * arrives.
     */
    private void showLocalUserInfo() {
        UserInfo userInfo = AccountProvider.getInstance().getUserInfo();
        callback.showUserInfo(userInfo);
    }

    public interface MemberMainCallback extends MJPresenter.ICallback {
        void showUserInfo(UserInfo pUserInfo);

        void showContent(ArrayList<EntranceRegionResListBean> pResList);

        void showErrorView();

        void addSmsData(FSmsDetail pSmsDetail);
    }

    @Nullable
    public FSmsDetail getSmsDetail() {
        return smsDetail;
    }

    public void loadOperationEntrances() {

        // May be null; the success branch then looks up regions with city id -1.
        final AreaInfo areaInfo = MJAreaManager.getCurrentArea();

        OperationEventManager.getInstance()
                .requestEvents(areaInfo, OperationEventPage.P_MEMBER.getPageStr(),
                        new OperationEventUpdateListener() {
                            @Override
                            public void onSuccess() {
                                // Every region lookup below uses this one city id together with
                                // the member page and a different region.
                                int cityId = areaInfo == null ? -1 : areaInfo.cityId;

                                EntranceRegionResListBean confirmBean = OperationEventManager
                                        .getInstance()
                                        .findRegionBean(new OperationEventPosition(cityId, OperationEventPage.P_MEMBER, OperationEventRegion.R_VIP_MEMBER_NOW));

                                EntranceRegionResListBean rightBean = OperationEventManager
                                        .getInstance()
                                        .findRegionBean(new OperationEventPosition(cityId, OperationEventPage.P_MEMBER, OperationEventRegion.R_VIP_MEMBER_RIGHTS));

                                EntranceRegionResListBean vipSubActiveBean = OperationEventManager
                                        .getInstance()
                                        .findRegionBean(new OperationEventPosition(cityId, OperationEventPage.P_MEMBER, OperationEventRegion.R_VIP_MEMBER_ACTIVE));

                                // 会员卡
                                EntranceRegionResListBean vipSubCardBean = OperationEventManager
                                        .getInstance()
                                        .findRegionBean(new OperationEventPosition(cityId, OperationEventPage.P_MEMBER, OperationEventRegion.R_VIP_MEMBER_CARD));

                                // 会员卡推送
                                EntranceRegionResListBean vipCardPush = OperationEventManager
                                        .getInstance()
                                        .findRegionBean(new OperationEventPosition(cityId, OperationEventPage.P_MEMBER, OperationEventRegion.R_VIP_MEMBER_PUSH));

                                // 会员广告卡
                                EntranceRegionResListBean vipAdCard = OperationEventManager.getInstance()
                                        .findRegionBean(new OperationEventPosition(cityId, OperationEventPage.P_MEMBER, OperationEventRegion.R_VIP_MEMBER_AD_CARD));

                                //会员消息
                                EntranceRegionResListBean vipMsgCard = OperationEventManager.getInstance()
                                        .findRegionBean(new OperationEventPosition(cityId, OperationEventPage.P_MEMBER, OperationEventRegion.R_VIP_MEMBER_MSG));

                                // Regions with no configured bean are skipped, so the list holds
                                // between zero and seven entries and may be empty.
                                ArrayList<EntranceRegionResListBean> regionResListBeans = new ArrayList<>();
                                if (confirmBean != null) {
                                    regionResListBeans.add(confirmBean);
                                }
                                if (rightBean != null) {
                                    regionResListBeans.add(rightBean);
                                }
                                if (vipSubActiveBean != null) {
                                    regionResListBeans.add(vipSubActiveBean);
                                }
                                if (vipSubCardBean != null) {
                                    regionResListBeans.add(vipSubCardBean);
                                }
                                if (vipCardPush != null) {
                                    regionResListBeans.add(vipCardPush);
                                }
                                if (vipAdCard != null) {
                                    regionResListBeans.add(vipAdCard);
                                }
                                if (vipMsgCard != null) {
                                    regionResListBeans.add(vipMsgCard);
                                }

                                // Orders by the sort field, highest first. Collections.sort is
                                // stable, so entries with equal sort keep the order they were
                                // added in. For example, confirm with sort 2, rights with 5 and
                                // card with 2 give rights, confirm, card.
                                Collections.sort(regionResListBeans, new Comparator<EntranceRegionResListBean>() {
                                    @Override
                                    public int compare(EntranceRegionResListBean bean1, EntranceRegionResListBean bean2) {
                                        return (bean2.sort - bean1.sort);
                                    }
                                });

                                // The screen gets the list even when it is empty.
                                callback.showContent(regionResListBeans);
                            }

                            @Override
                            public void onFailed() {
                                // Only the entrance request failing leads to the error view; the
                                // message detail load below is independent of it.
                                callback.showErrorView();
                            }
                        });
        // Starts at the same moment as the entrance request and does not wait for it. The result
        // comes back later through onChanged.
        if (new ProcessPrefer().isLogin()) {
            dataModel.loadFsmsDetail();
        }
    }

    public void updateUserInfo() {
        // The request is keyed on the user id stored in process preferences.
        GetInfoRequest getInfoRequest = new GetInfoRequest(1, "", new ProcessPrefer().getUserId());
        getInfoRequest.execute(new MJHttpCallback<UserInfoEntity>() {
            @Override
            protected void onSuccess(UserInfoEntity entity) {
                UserInfo userInfo = MemberCommonHelper.getInstance().convertToUserInfo(entity);
                // Saves the converted profile before showing it, so the next showLocalUserInfo
                // call on resume reads the fresh data.
                UserInfoSQLiteManager.getInstance(AppDelegate.getAppContext()).saveUserInfo(userInfo);
                callback.showUserInfo(userInfo);
                MJLogger.info(TAG, userInfo.toString());
            }

            @Override
            protected void onFailed(MJException e) {
                // A failure is only logged, so the screen keeps the local profile shown on resume.
                MJLogger.error(TAG, "updateUserInfo:", e);
            }
        });
    }

    @Override
    public void onChanged(@Nullable FSmsDetail pFSmsDetail) {
        // Stored first so getSmsDetail returns the same value the screen has just received,
        // including null.
        smsDetail = pFSmsDetail;
        callback.addSmsData(pFSmsDetail);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        // Runs only when this presenter is registered as an observer of a lifecycle, and then once
        // per create.
        updateUserInfo();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        // Runs on every resume, so the entrance cards and message detail are requested again each
        // time the screen comes back.
        showLocalUserInfo();
        loadOperationEntrances();
    }

}
