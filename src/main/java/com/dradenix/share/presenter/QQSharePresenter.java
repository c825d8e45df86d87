/*
 * Assembles the parameter Bundle for a QQ share from a ShareRealContent. buildParams picks an
 * image or webpage builder by content type, then adds the title, summary, target URL and app name
 * that both types share. Text-only and any other content types throw
 * UnsupportedOperationException. For image shares a network image is downloaded first through
 * ShareImageManager, so that path can block on I/O.
 */
package com.dradenix.share.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareRealContent;

/**
 * 供QQ分享请求参数组装
 */
public class QQSharePresenter {

    /**
     * 构建QQ图片分享参数
     */
    private Bundle buildImageBundle(ShareRealContent shareRealContent) {
        Bundle params = new Bundle();
        // req_type 5 is the image-share request type; the webpage builder uses 1.
        params.putInt("req_type", 5);
        String imageUrl = (TextUtils.isEmpty(shareRealContent.mShareLocalImage)) ? shareRealContent.mShareNetImage : shareRealContent.mShareLocalImage;
        if (!TextUtils.isEmpty(imageUrl)) {
            //有图片的情况下，才分享图片
            //网络图片先保存到本地，再以本地地址分享
            if (imageUrl.startsWith("http")) {
                // Only values starting with "http" are downloaded. The saved local path replaces
                // them, because this key expects a local file.
                imageUrl = ShareImageManager.saveNetImage(imageUrl, shareRealContent);
            }
            params.putString("imageLocalUrl", imageUrl);
        }
        return params;
    }


    private Bundle addCommonParams(Bundle params, ShareRealContent shareRealContent) {
        params.putString("title", shareRealContent.mShareTitle);
        params.putString("summary", shareRealContent.mShareSummary);
        params.putString("targetUrl", shareRealContent.mShareURL);
        // A fixed app name is sent with every QQ share, whatever the content.
        params.putString("appName", "返回天气");
        return params;
    }

    /**
     * 构造网页分享参数
     */

    private Bundle buildWebpageBundle(ShareRealContent shareRealContent) {
        Bundle params = new Bundle();
        params.putInt("req_type",
                1);
        String imageUrl = (TextUtils.isEmpty(shareRealContent.mShareLocalImage)) ? shareRealContent.mShareNetImage : shareRealContent.mShareLocalImage;
        if (!TextUtils.isEmpty(imageUrl)) {
            // Unlike image shares, the network URL is passed through as is, without downloading.
            params.putString("imageUrl", imageUrl);
        }
        return params;
    }


    public Bundle buildParams(ShareRealContent shareRealContent) {
        //按分享内容类型组装参数
        Bundle bundle;
        switch (shareRealContent.mShareContentType) {
            case TEXT:
                throw new UnsupportedOperationException("QQ目前不支持纯文本形式的分享");
            case PIC:
                bundle = buildImageBundle(shareRealContent);
                break;
            case WEBPAGE:
                bundle = buildWebpageBundle(shareRealContent);
                break;
            default:
                throw new UnsupportedOperationException("不支持的分享内容");
        }
        // Runs after the type-specific builders so both bundle types receive the shared keys. Any
        // null field is put into the bundle as null.
        addCommonParams(bundle, shareRealContent);
        return bundle;
    }
}
