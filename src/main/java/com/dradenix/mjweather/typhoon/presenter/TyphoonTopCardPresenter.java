/*
 * Sets up the storm detail page: it requests the top-card detail list for one storm number, using
 * either remembered device coordinates or the selected city, and builds the page's fragments.
 * loadDetailForLocation is the public entry point; it chooses the location arguments and then
 * calls loadTyphoonDetail, whose result reaches the callback as a non-empty list, a failure or a
 * network error. createTabFragments builds three tabs in fixed order, and createTopCardFragment
 * packs one detail record into a fragment's arguments.
 */
package com.dradenix.mjweather.typhoon.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.show.TyphoonDetailInfo;
import com.dradenix.http.show.TyphoonDetailInfoRequest;
import com.dradenix.http.show.TyphoonDetailList;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.typhoon.FeedTabFragment;
import com.dradenix.mjweather.typhoon.HistoryTabFragment;
import com.dradenix.mjweather.typhoon.LiveTabFragment;
import com.dradenix.mjweather.typhoon.TyphoonTopCardFragment;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;

public class TyphoonTopCardPresenter extends MJPresenter<TyphoonTopCardPresenter.TyphoonTopCardCallBack> {

    public TyphoonTopCardPresenter(TyphoonTopCardCallBack callback) {
        super(callback);
    }

    /**
     * An empty storm number fails at once without a request. A successful response counts only if
     * typhoon_resbean_list is non-null and non-empty; otherwise, as with a request failure,
     * loadTyphoonTopCardFailed fires, so the view sees one failure path for both cases.
     */
    private void loadTyphoonDetail(final boolean isLocationCity, double latitude, double longtitude, final int locationCityId, String typhoonNum, int ruleId) {
        if (TextUtils.isEmpty(typhoonNum)) {
            callback.loadTyphoonTopCardFailed();
            return;
        }

        if (DeviceTool.isConnected()) {
            TyphoonDetailInfoRequest request = new TyphoonDetailInfoRequest(isLocationCity, latitude, longtitude, locationCityId, typhoonNum, ruleId);
            request.enqueue(new MJBaseHttpCallback<TyphoonDetailList>() {
                @Override
                protected void onSuccess(TyphoonDetailList typhoonDetailInfo) {
                    if (typhoonDetailInfo != null) {
                        List<TyphoonDetailInfo> typhoonDetailInfoList = typhoonDetailInfo.typhoon_resbean_list;
                        if (typhoonDetailInfoList != null && !typhoonDetailInfoList.isEmpty()) {
                            callback.loadTyphoonTopCardSuccess(typhoonDetailInfoList);
                            return;
                        }
                    }
                    callback.loadTyphoonTopCardFailed();
                }

                @Override
                protected void onFailed(MJException e) {
                    callback.loadTyphoonTopCardFailed();
                }
            });
        } else {
            callback.newtWorkError();
        }
    }

    /**
     * Always returns three tabs in the order live, feed, history. The loop index only selects
     * which one is added.
     */
    public List<Fragment> createTabFragments(String typhoonNum, int ruleId) {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        for (int index = 0; index < 3; index++) {
            switch (index) {
                case 0:
                    // For a comma-separated value only the first number reaches the live tab, so
                    // "201,202" becomes "201". A null or empty number becomes "". The reassignment
                    // changes only the local parameter.
                    if (!TextUtils.isEmpty(typhoonNum) && typhoonNum.contains(",")) {
                        typhoonNum = typhoonNum.split(",")[0];
                    }
                    fragmentList.add(LiveTabFragment.newInstance(!TextUtils.isEmpty(typhoonNum) ? typhoonNum : ""));
                    break;
                case 1:
                    fragmentList.add(FeedTabFragment.newInstance(ruleId));
                    break;
                case 2:
                    fragmentList.add(HistoryTabFragment.newInstance());
                    break;
            }
        }
        return fragmentList;
    }

    /**
     * Three cases apply. With no current area, or a located area that has a remembered location,
     * the location's coordinates are sent with isLocationCity true. A located area without a
     * remembered location sends zeros with false. A chosen city sends zeros with false and its
     * cityId. cityId falls back to -1 when there is no area.
     */
    public void loadDetailForLocation(Context context, String typhoonNum, int ruleId) {
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        if (areaInfo == null || areaInfo.isLocation) {// 定位
            MJLocation mjLocation = HistoryLocationHelper.getHistoryLocation(context, MJLocationSource.AMAP_LOCATION);
            if (mjLocation != null) {
                loadTyphoonDetail(true, mjLocation.getLatitude(), mjLocation.getLongitude(), areaInfo != null ? areaInfo.cityId : -1, typhoonNum, ruleId);
            } else {
                loadTyphoonDetail(false, 0, 0, areaInfo != null ? areaInfo.cityId : -1,
                        typhoonNum, ruleId);
            }
        } else {
            loadTyphoonDetail(false, 0, 0, areaInfo.cityId, typhoonNum, ruleId);
        }
    }

    /**
     * The fragment receives its position, the total count and the record under the keys "index",
     * "size" and "info", so renaming a key means changing it where the arguments are read too.
     * putSerializable requires TyphoonDetailInfo to be Serializable.
     */
    public TyphoonTopCardFragment createTopCardFragment(int initPosition, int infoSize, TyphoonDetailInfo typhoonDetailInfo) {
        TyphoonTopCardFragment topCardFragment = new TyphoonTopCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", initPosition);
        bundle.putInt("size", infoSize);
        bundle.putSerializable("info", typhoonDetailInfo);
        topCardFragment.setArguments(bundle);
        return topCardFragment;
    }

    public interface TyphoonTopCardCallBack extends MJPresenter.ICallback {
        void loadTyphoonTopCardFailed();

        void loadTyphoonTopCardSuccess(List<TyphoonDetailInfo> infoList);

        void newtWorkError();
    }
}
