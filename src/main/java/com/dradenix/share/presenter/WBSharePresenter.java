/*
 * Converts a ShareRealContent into a Weibo WeiboMultiMessage. Depending on the content type it
 * fills image lists, text and webpage objects. Images are resolved to Uris, copied through a
 * FileProvider on Android N and later, and URLs are shortened with ShortUrlRequest.executeSync, so
 * building a message can involve file copies and network calls on the caller's thread. Failures
 * are logged and swallowed, so callers get empty or partial messages rather than exceptions.
 */
package com.dradenix.share.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.share.R;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.ThumbBitmapManager;
import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.share.entity.ShortUrlResp;
import com.dradenix.share.http.ShortUrlRequest;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.sina.weibo.sdk.api.MediaObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

public class WBSharePresenter {

    public WeiboMultiMessage buildMultiMessage(ShareRealContent shareRealContent) {
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        // PIC and PICANDTEXT share image-list building; PICANDTEXT also adds the text with the URL
        // appended. Unhandled types return an empty message.
        switch (shareRealContent.mShareContentType) {
            case PIC: {
                MultiImageObject imageObject = new MultiImageObject();
                imageObject.imageList = buildImageList(shareRealContent);
                multiMessage.multiImageObject = imageObject;
                break;
            }
            case TEXT: {
                multiMessage.textObject = buildTextObject(shareRealContent, true);
                break;
            }
            case PICANDTEXT: {
                MultiImageObject imageObject = new MultiImageObject();
                imageObject.imageList = buildImageList(shareRealContent);
                multiMessage.multiImageObject = imageObject;
                multiMessage.textObject = buildTextObject(shareRealContent, true);
                break;
            }
            // With no URL, nothing is attached and the returned message is empty.
            case WEBPAGE:
                if (!TextUtils.isEmpty(shareRealContent.mShareURL)) {
                    multiMessage.mediaObject = buildWebpageObject(shareRealContent);
                    multiMessage.textObject = buildTextObject(shareRealContent, false);
                }
                break;
            default:
                break;
        }
        return multiMessage;
    }


    private void fillMediaObject(MediaObject object, ShareRealContent shareRealContent) {

        // A fresh random identify is generated on every call, so two builds of the same content
        // never share an id.
        object.identify = UUID.randomUUID().toString();

        object.title = shareRealContent.mShareTitle;

        object.description = shareRealContent.mShareSummary;

        // The thumbnail is optional; without a bitmap, thumbData stays unset.
        if (shareRealContent.getThumbBitmap() != null) {

            object.thumbData = new ThumbBitmapManager().createThumbnailBytes(shareRealContent.getThumbBitmap());
        }

    }


    private WebpageObject buildWebpageObject(ShareRealContent shareRealContent) {

        WebpageObject mediaObject = new WebpageObject();

        fillMediaObject(mediaObject, shareRealContent);

        mediaObject.defaultText = shareRealContent.mShareSummary;

        // shortenUrl falls back to the original URL, so actionUrl is never replaced by an empty
        // string unless the URL itself was empty.
        mediaObject.actionUrl = shortenUrl(shareRealContent.mShareURL);

        return mediaObject;

    }


    private TextObject buildTextObject(ShareRealContent shareRealContent, boolean append) {

        TextObject textObject = new TextObject();

        String text;


        // Fallback order is summary, then title, then a string resource, so the text is never
        // empty.
        if (!TextUtils.isEmpty(shareRealContent.mShareSummary)) {

            text = shareRealContent.mShareSummary;

        } else if (!TextUtils.isEmpty(shareRealContent.mShareTitle)) {

            text = shareRealContent.mShareTitle;

        } else {

            text = DeviceTool.getStringById(R.string.mojitalk);

        }


        textObject.text = append ? text + shortenUrl(shareRealContent.mShareURL) : text;

        return textObject;

    }


    /**
     * Image sources in priority order: local path, network image saved locally, then the thumb
     * bitmap written to "save_bitmap.png" in the "share" files directory. Returns null if none
     * exists or a step throws.
     */
    private ArrayList<Uri> buildImageList(ShareRealContent shareRealContent) {

        try {

            //优先使用本地图片地址

            if (!TextUtils.isEmpty(shareRealContent.mShareLocalImage)) {


                return toUriList(shareRealContent.mShareLocalImage);

            } else if (!TextUtils.isEmpty(shareRealContent.mShareNetImage)) {


                return toUriList(ShareImageManager.saveNetImage(shareRealContent.mShareNetImage, shareRealContent));

            } else {

                Bitmap bitmap = shareRealContent.getThumbBitmap();

                if (bitmap != null) {


                    String path = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath();

                    String fullPath = path + File.separator + "save_bitmap.png";

                    // The fixed file name means each share overwrites the previous bitmap file.
                    BitmapTool.saveBitmapAsPng(bitmap, fullPath);

                    return toUriList(fullPath);

                }

            }

        } catch (Exception e) {

            MJLogger.logException("WBSharePresenter", e);

        }

        return null;

    }


    /**
     * Returns a single-item list, or an empty list when the path is empty or copying fails.
     */
    private ArrayList<Uri> toUriList(String path) {

        ArrayList<Uri> uriList = new ArrayList<>();

        try {


            if (!TextUtils.isEmpty(path)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Context appContext = AppDelegate.getAppContext();

                    String authority = appContext.getPackageName() + ".fileprovider";

                    // Every image shared on N and later is copied to this one fixed name,
                    // replacing the previous copy. If getExternalFilesDir returns null, the
                    // exception is caught and the list comes back empty.
                    String targetPath = appContext.getExternalFilesDir(null).getPath() + "/wb_share.png";

                    FileTool.copyFile(path, targetPath);

                    Uri uri = FileProvider.getUriForFile(appContext, authority, new File(targetPath));

                    uriList.add(uri);

                } else {

                    Uri uri = Uri.fromFile(new File(path));

                    uriList.add(uri);

                }

            }

        } catch (Exception e) {

            MJLogger.logException("WBSharePresenter", e);

        }

        return uriList;

    }


    private String shortenUrl(String url) {

        if (TextUtils.isEmpty(url)) return "";

        try {


            // Encoded here because ShortUrlRequest appends the value to its query string
            // unchanged.
            String encodedUrl = URLEncoder.encode(url, "utf-8");

            // The callback bodies are empty; the result is read from the value executeSync
            // returns.
            ShortUrlResp shortUrlResp = new ShortUrlRequest(encodedUrl).executeSync(new MJBaseHttpCallback<ShortUrlResp>() {
                @Override
                protected void onSuccess(ShortUrlResp response) {

                }


                @Override
                protected void onFailed(MJException e) {

                }
            });
            // Only the first entry's url_short is used. A missing response, an empty list or a
            // blank short URL all fall through to returning the original URL.
            if (shortUrlResp != null) {

                if (shortUrlResp.urls != null && !shortUrlResp.urls.isEmpty()) {

                    String urlShort = shortUrlResp.urls.get(0).url_short;

                    if (!TextUtils.isEmpty(urlShort)) {

                        return urlShort;

                    }

                }

            }

        } catch (Exception e) {

            MJLogger.logException("WBSharePresenter", e);

        }

        return url;

    }


}
