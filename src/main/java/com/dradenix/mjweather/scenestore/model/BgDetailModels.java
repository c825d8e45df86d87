/*
 * Turns a SceneDetail into the ordered list of pages for a detail screen. buildFromDetail first
 * picks the package URL from the topic resources whose time window contains now. It then sorts
 * each background URL by its contentType. Finally it assembles the pages: a combined type-3 page
 * goes first, the type-5 and type-6 pages follow in source order, and a type-7 page goes last.
 */
package com.dradenix.mjweather.scenestore.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.http.scenestore.SceneDetail;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.dorsaren.predistributed.PreviewModel;

import java.util.ArrayList;
import java.util.List;

public class BgDetailModels {
    public List<DetailPage> pages;

    /**
     * One page of the detail screen; extraUrl is set only on the combined type-3 page, and the
     * type-7 page carries no URLs.
     */
    public static class DetailPage {
        @PageType
        public int pageType;
        @Nullable
        public String contentUrl;
        @Nullable
        public String extraUrl;
    }

    public @interface PageType {
    }

    /**
     * Mutates sceneDetail.packageUrl as a side effect. Each resource whose start and end strictly
     * enclose the current time overwrites it, and there is no break, so the last matching resource
     * wins.
     */
    public static BgDetailModels buildFromDetail(SceneDetail sceneDetail, boolean showVipEntry) {
        long now = System.currentTimeMillis();
        if (sceneDetail.topic_resource != null && sceneDetail.topic_resource.getResource() != null) {
            for (PreviewModel.Resource resource : sceneDetail.topic_resource.getResource()) {
                if (resource.getStartTime() < now && resource.getEndTime() > now) {
                    sceneDetail.packageUrl = resource.getResourceUrl();
                }
            }
        }

        BgDetailModels models = new BgDetailModels();
        String sceneConfigUrl = null;
        String staticConfigUrl = null;
        models.pages = new ArrayList<>();
        // format data
        for (SceneDetail.BackGroundUrls backGroundUrls : sceneDetail.backGroundUrls) {
            int type = backGroundUrls.contentType;
            if (4 == type) {
                sceneConfigUrl = backGroundUrls.contentUrl;
            } else if (3 == type) {
                staticConfigUrl = backGroundUrls.contentUrl;
            } else if (5 == type || 6 == type) {
                DetailPage detailPage = new DetailPage();
                detailPage.pageType = type;
                detailPage.contentUrl = backGroundUrls.contentUrl;
                models.pages.add(detailPage);
            }
        }
        // add detail information for details page
        if (!TextUtils.isEmpty(staticConfigUrl) && !TextUtils.isEmpty(sceneConfigUrl)) {
            DetailPage detailPage = new DetailPage();
            detailPage.pageType = 3;
            detailPage.contentUrl = staticConfigUrl;
            detailPage.extraUrl = sceneConfigUrl;
            models.pages.add(0, detailPage);
        }
        // The membership page is added only when the caller asks for it and the current user is
        // not a member.
        if (showVipEntry) {
            if (!new ProcessPrefer().isVip()) {
                DetailPage detailPage = new DetailPage();
                detailPage.pageType = 7; // show vip
                models.pages.add(detailPage);
            }
        }
        return models;
    }


}
