/*
 * Lists the skins of one category, fetched from the server page by page by class id. The id comes
 * from the hosting activity's intent in onCreateView, before the base class builds the views and
 * starts the first load. requestSkinList builds the range URL, requests it synchronously on the
 * base class's IO task and parses the XML, returning null for errors or for the empty-result
 * status. A bus event about a purchase reloads the account's bought skins and redraws the grid.
 */
package com.dradenix.skinshop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.http.payload.AllHasPaySkinRequest;
import com.dradenix.http.skinstore.GetSkinsRequest;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinPayedStateMgr;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.util.Util;
import com.dradenix.skinshop.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkinCategoryFragment extends SkinBaseFragment {

    private String classId;
    private Boolean payedStateLoaded;

    /**
     * Example: pageIndex 1 and pageOffset 10 give "&From=1&To=10&ClassID=" followed by the class
     * id, then the adapted screen width and height.
     */
    private String buildSkinListUrl(int offsetIndex, int offset) {
        String url = "/skin/SkinListByClassID?";

        url += Util.buildCommonParams();
        url += "&From=" + offsetIndex + "&To=" + offset + "&ClassID=" + classId;

        url += "&Width=" + Util.getAdaptedWidth() + "&Height="
                + Util.getAdaptedHeight();
        return url;
    }

    //我的买过的皮肤
    private void loadPayedSkins() {
        AllHasPaySkinRequest request = new AllHasPaySkinRequest(shopPref.getAccountName());
        request.execute(new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    // The bought ids go to SkinPayedStateMgr and their count goes to shopPref;
                    // parse exceptions are dropped, but the grid still redraws.
                    ArrayList<String> account = XmlParser.getInstance().getSkinIds(response);
                    if (account != null) {
                        shopPref.setBuyNumber(account.size());

                    }
                    SkinPayedStateMgr.getInstance().setPayedSkins(account);
                } catch (Exception e) {
                }
                payedStateLoaded = false;
                refreshAdapter();
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }


    @Override
    protected void addBannerView(BannerViewCallback callback) {
        // No banner: the null reaches the base callback, which adds no header.
        callback.onBannerReady(null);
    }

    @Override
    protected List<SkinSDInfo> requestSkinList() {
        String url = buildSkinListUrl(pageIndex, pageOffset);
        try {
            String xmlString = new GetSkinsRequest(url).executeSync();
            // This exact status reply marks an empty result and is treated like a failed request.
            if ("<status rc=\"2\" msg=\"空结果集\"/>".equals(xmlString)) {
                return null;
            }
            return SkinPullParser.getInstance().parseSkinList(xmlString);
        } catch (Exception ignore) {
        }
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView, because that call starts the first load, which builds its
        // URL from classId.
        classId = getActivity().getIntent().getStringExtra("classID");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void loadExtras() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skinYetBuyEvent(String action) {
        if (BusEvent.SKIN_YET_BUY_EVENT.name().equals(action)) {
            loadPayedSkins();
        }
    }
}
