/*
 * Flattens a server SceneList into display rows for the scene store. Each category with at least
 * one child yields a HEAD row carrying its class name, followed by one ITEM row per child, each
 * with a SceneStatus derived from the child's flags. An optional FOOT row carries list.url. Rows
 * are Serializable, but only the child bean and needDownload survive serialization because the
 * other fields are transient.
 */
package com.dradenix.mjweather.scenestore.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dradenix.http.scenestore.SceneList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class BgStoreModel implements Serializable {

    /**
     * After deserialization mSceneStatus, mclassName and mTYPE are null, so a restored row cannot
     * tell HEAD, ITEM and FOOT apart by itself.
     */
    private static final long serialVersionUID = 1L;
    public SceneList.List.ChildList mChildListbean;
    public transient SceneStatus mSceneStatus;
    public transient String mclassName;
    public transient DATA_TYPE mTYPE;
    public boolean needDownload = false;

    public BgStoreModel(DATA_TYPE type, String className, SceneList.List.ChildList child, SceneStatus
            sceneStatus) {
        this.mTYPE = type;
        this.mclassName = className;
        this.mChildListbean = child;
        this.mSceneStatus = sceneStatus;
    }

    public static List<BgStoreModel> fromResult(SceneList list) {
        List<BgStoreModel> data = new ArrayList<>();
        for (SceneList.List parentItem : list.list) {
            // Categories with a null or empty childList produce no header at all.
            if (parentItem.childList != null && parentItem.childList.size() > 0) {
                BgStoreModel headModel = new BgStoreModel(BgStoreModel.DATA_TYPE.HEAD, parentItem
                        .className, null, null);
                data.add(headModel);

                for (final SceneList.List.ChildList child : parentItem.childList) {
                    SceneStatus status = new SceneStatus();
                    // The status comes from the child's flags. isUsing gives USING. A non-system
                    // child that is not downloaded gives UN_DOWNLOAD. Everything else, including a
                    // system scene that is not in use, gives UN_USING.
                    if (child.isUsing) {
                        status.status = SceneStatus.SCENE_STATUS.USING;
                    } else {
                        if ((!child.system && !child.isDownloaded)) {
                            status.status = SceneStatus.SCENE_STATUS.UN_DOWNLOAD;
                        } else {
                            status.status = SceneStatus.SCENE_STATUS.UN_USING;
                        }
                    }

                    // An update is flagged only for downloaded children whose missingFileList is
                    // non-empty; otherwise the default NO_NEED_UPDATE stays.
                    if (child.missingFileList != null && child.missingFileList.size() > 0 && child
                            .isDownloaded) {
                        status.updateStatus = SceneStatus.UPDATE_STATUS.NEED_UPDATE;
                    }
                    BgStoreModel itemModel = new BgStoreModel(BgStoreModel.DATA_TYPE.ITEM, null
                            , child, status);
                    data.add(itemModel);
                }
            }
        }
        // The footer reuses a fresh ChildList purely as a carrier, placing list.url in its cover
        // field.
        if (!TextUtils.isEmpty(list.url)) {
            SceneList.List.ChildList childList = new SceneList.List.ChildList();
            childList.cover = list.url;
            BgStoreModel footModel = new BgStoreModel(BgStoreModel.DATA_TYPE.FOOT, null, childList,
                    null);
            data.add(footModel);
        }
        return data;
    }

    public enum DATA_TYPE {
        HEAD, ITEM, FOOT
    }


}
