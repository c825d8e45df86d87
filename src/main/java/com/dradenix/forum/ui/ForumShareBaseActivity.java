/*
 * Builds a share payload from a forum post's title, content and optional image URL and hands it to
 * the share manager, plus a "load more" footer and a translucent status bar for subclasses.
 * shareForum picks one of two text layouts based on squareShare and sets per-channel titles and
 * bodies. With an image URL it first downloads the image to a cache file, then shares once the
 * download reports done or fails. Subclasses supply the link through getShareUrl.
 * initLoadMoreViews must run before any footer method, because those methods dereference the
 * fields it fills.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;

public abstract class ForumShareBaseActivity extends ForumBaseActivity {

    /**
     * Reassigned on every shareForum call; the download callbacks read this field when they fire,
     * so they use whichever manager the latest call created.
     */
    private MJThirdShareManager shareManager;

    protected LinearLayout loadMoreLayout;
    protected TextView loadMoreText;
    protected ProgressBar loadMoreProgress;
    /**
     * Selects the square text layout in shareForum instead of the default one; subclasses set it
     * before sharing.
     */
    protected boolean squareShare = false;

    /**
     * Null or empty title and content become "", so the builder and the string concatenation below
     * never see null; QQ and the WeChat timeline are forced to the webpage type and the MESSAGE
     * channel is removed from the share types.
     */
    protected void shareForum(final String title, final String content, final String imgUrl) {
        shareManager = new MJThirdShareManager(this, null);
        final String textContent = TextUtils.isEmpty(content) ? "" : content;
        final String textTitle = TextUtils.isEmpty(title) ? "" : title;
        final ShareContentConfig.Builder builder = new ShareContentConfig.Builder(textTitle, textContent);
        String shareUrl = getShareUrl();

        builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        builder.removeShareType(ShareChannelType.MESSAGE);
        builder.shareUrl(shareUrl);
        if (squareShare) {
            // Square text is the title plus the share-title string with spaces and newlines
            // stripped, capped at 140 characters: a 200-character result keeps its first 137
            // characters plus "...", exactly 140.
            String shareText = (textTitle + ResUtil.getString(R.string.wechat_forum_share_title)).replace(" ", "").replace("\n", "");
            shareText = shareText.length() > 140 ? shareText.substring(0, 137) + "..." : shareText;
            builder.shareContent(textTitle);
            builder.qqTitle(ResUtil.getString(R.string.square_share_title));
            builder.qqContent(textTitle);
            builder.wxTimelineTitle(ResUtil.getString(R.string.square_share_title));
            builder.wxTimelineContent(textTitle);
            builder.wxFriendContent(textTitle);
            builder.wxFriendTitle(ResUtil.getString(R.string.square_share_title) + textTitle);
            builder.messageContent(shareText);
        } else {
            // A title is followed by "。" before the content; without a title only the content is
            // used. It is then stripped and capped to 140 characters like the square variant.
            String shareText = (TextUtils.isEmpty(title) ? "" : title + "。") + textContent;
            shareText = shareText.replace(" ", "").replace("\n", "");
            shareText = shareText.length() > 140 ? shareText.substring(0, 137) + "..." : shareText;
            builder.shareContent(textContent);
            // QQ needs a title, so the content stands in when the title is empty.
            builder.qqTitle(TextUtils.isEmpty(textTitle) ? textContent : textTitle);
            builder.qqContent(textContent);
            builder.wxTimelineTitle(ResUtil.getString(R.string.wechat_forum_share_title) + textTitle);
            builder.wxTimelineContent(textContent);
            builder.wxFriendContent(textContent);
            builder.wxFriendTitle(ResUtil.getString(R.string.wechat_forum_share_title) + textTitle);
            builder.messageContent(shareText);
        }
        // With no image the share fires immediately; otherwise it waits for the download below.
        if (TextUtils.isEmpty(imgUrl)) {
            shareManager.doShare(ShareFromType.Forum, builder.build(), false);
        } else {
            // The millisecond timestamp gives each share its own cache file name, and the parent
            // directories are created before the download writes there.
            String filePath = FilePathUtil.getCacheDir() + "share_forum_pic" + System.currentTimeMillis() + ".png";
            // The path is set before download, but build() is only called inside the callbacks,
            // after the download has either completed or failed.
            builder.localImagePath(filePath);
            FileTool.createParentDirs(filePath);
            DownloadRequest downloadRequest = new DownloadRequest(filePath, imgUrl, new ProgressListener() {
                @Override
                public void onProgress(long currentBytes, long totalBytes, boolean done) {
                    // Only the final progress report triggers the share; runOnUiThread puts
                    // doShare on the UI thread whichever thread reports progress.
                    if (done) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareManager.doShare(ShareFromType.Forum, builder.build(), false);
                            }
                        });
                    }
                }
            });
            downloadRequest.download(new DownloadRequest.DownloadCallback() {
                // Left empty because the progress listener's done branch already shares; sharing
                // here as well would share twice.
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    // A failed download still shares, so the user gets the text and link even
                    // without the image.
                    shareManager.doShare(ShareFromType.Forum, builder.build(), false);
                }

            });
        }
    }
    /**
     * Link attached to every channel through builder.shareUrl.
     */
    protected abstract String getShareUrl();

    /**
     * Inflated with no parent, so the subclass must attach loadMoreLayout to its list itself.
     */
    protected void initLoadMoreViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        loadMoreLayout = (LinearLayout) inflater.inflate(R.layout.bottom_loading_more, null);
        loadMoreText = (TextView) loadMoreLayout.findViewById(R.id.tv_loading_info);
        loadMoreProgress = (ProgressBar) loadMoreLayout.findViewById(R.id.pb_loading_info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on the status bar is made translucent; on Lollipop and later
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is cleared first.
        if (DeviceTool.isKitKatOrLater()) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Footer with text and spinner; showFooterMessage is the same without the spinner.
     */
    protected void showLoadingMore(@StringRes int textRes) {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreText.setText(textRes);
        loadMoreProgress.setVisibility(View.VISIBLE);
    }

    protected void showLoadingMoreState() {
        showLoadingMore(R.string.forum_loading_more);
        // Drops any compound drawable left on the footer text by other states.
        loadMoreText.setCompoundDrawables(null, null, null, null);
    }

    protected void showFooterMessage(@StringRes int textRes) {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreText.setText(textRes);
        loadMoreProgress.setVisibility(View.GONE);
    }

    protected void hideFooterLoading() {
        loadMoreLayout.setVisibility(View.GONE);
    }

    protected void showNoMore() {
        showFooterMessage(R.string.no_more);
        // Same drawable reset as showLoadingMoreState, so the "no more" message shows as text
        // only.
        loadMoreText.setCompoundDrawables(null, null, null, null);
    }

}
