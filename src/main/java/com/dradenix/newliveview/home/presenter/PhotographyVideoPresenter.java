/*
 * Shows a title row and a grid of up to four photography videos for the home list. The title's
 * change button requests a new batch using the last page cursor, replaces the video list and
 * rebinds the most recently created picture holder. bindViewHolder and createTitleHolder both mark
 * the presenter loaded. Clicking a video opens it with the constructor's context and logs its feed
 * id.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.orientation.OrientationViewHolder;
import com.dradenix.http.snsforum.PhotographyViewChangeRequest;
import com.dradenix.http.snsforum.entity.HomeVideo;
import com.dradenix.http.snsforum.entity.PhotographyVideoChangeResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.home.view.VideoItemView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class PhotographyVideoPresenter extends AbsHomePresenter {

    /**
     * Read by bindVideos. It is cleared on refresh and replaced wholesale by setVideos or a
     * successful change response.
     */
    private List<HomeVideo> videos = new ArrayList<>();
    /**
     * Sent with each change request and overwritten by the cursor in every non-null response. It
     * is null before the first response.
     */
    private String pageCursor;
    private Context playerContext;
    /**
     * Only the last holder made by createPicViewHolder is kept, and only it is rebound when a
     * change succeeds.
     */
    private PicViewHolder picViewHolder;

    public PhotographyVideoPresenter(Context context) {
        super(context, null);
        this.playerContext = context;
    }

    @Override
    public void requestRefresh() {
        super.requestRefresh();
        // 刷新时清空视频集合
        videos.clear();
    }

    /**
     * The cast requires a holder built by createPicViewHolder. Any other ViewHolder type throws
     * ClassCastException.
     */
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        PicViewHolder picHolder = (PicViewHolder) holder;
        picHolder.bindVideos();

        markLoaded();
    }

    public void requestChangeVideos() {
        // With no network only a toast is shown: no request is sent and the change-click event is
        // not logged.
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_exception);
            return;
        }

        PhotographyViewChangeRequest request = new PhotographyViewChangeRequest(pageCursor);
        request.execute(new MJHttpCallback<PhotographyVideoChangeResult>() {
            @Override
            protected void onSuccess(PhotographyVideoChangeResult result) {
                // A null result leaves both the cursor and the videos untouched and shows no
                // toast.
                if (result != null) {
                    pageCursor = result.page_cursor;
                    // A list of exactly one video, for example, counts as a failure: the toast is
                    // shown and the current videos stay. The cursor has still been advanced above.
                    if (result.video_list != null && result.video_list.size() >= 2) {
                        videos = result.video_list;
                        //videos 的个数不少于两个，才能换
                        if (picViewHolder != null) {
                            picViewHolder.bindVideos();
                        }
                    } else {
                        ToastTool.showStringRes(R.string.photography_change_fail);
                    }
                }
            }

            @Override
            protected void onFailed(final MJException e) {
                ToastTool.showStringRes(R.string.photography_change_fail);
            }
        });

        // Logged as soon as the request is sent, whatever the later outcome.
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PHOTOGRAPH_CHANGE_CLICK);
    }

    public RecyclerView.ViewHolder createPicViewHolder(LayoutInflater inflater, ViewGroup parent) {
        picViewHolder = new PicViewHolder(inflater.inflate(R.layout.item_photography_video, parent, false));
        return picViewHolder;
    }

    public RecyclerView.ViewHolder createTitleHolder(LayoutInflater inflater, ViewGroup parent) {
        // The show event is logged only while isNeedsLoad() reports true, so a presenter already
        // marked loaded by bindViewHolder skips it.
        if (isNeedsLoad()) {
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PHOTOGRAPH_SHOW);
            markLoaded();
        }
        return new TitleHolder(inflater.inflate(R.layout.item_photodraphy_title, parent, false));
    }

    public class TitleHolder extends OrientationViewHolder {
        private TextView changeButton;

        TitleHolder(View itemView) {
            super(itemView);
            changeButton = (TextView) itemView.findViewById(R.id.tv_change);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestChangeVideos();
                }
            });
        }
    }

    public class PicViewHolder extends OrientationViewHolder {
        private View contentLayout1;
        private View contentLayout2;

        private VideoItemView videoView1;
        private VideoItemView videoView2;
        private VideoItemView videoView3;
        private VideoItemView videoView4;

        PicViewHolder(View itemView) {
            super(itemView);
            contentLayout1 = itemView.findViewById(R.id.ll_content1);
            contentLayout2 = itemView.findViewById(R.id.ll_content2);
            videoView1 = (VideoItemView) itemView.findViewById(R.id.viv_1);
            videoView2 = (VideoItemView) itemView.findViewById(R.id.viv_2);
            videoView3 = (VideoItemView) itemView.findViewById(R.id.viv_3);
            videoView4 = (VideoItemView) itemView.findViewById(R.id.viv_4);

            // Both rows start hidden and are revealed only by bindVideos once enough videos exist.
            contentLayout1.setVisibility(View.GONE);
            contentLayout2.setVisibility(View.GONE);

            videoView1.setOnClickListener(itemClickListener);
            videoView2.setOnClickListener(itemClickListener);
            videoView3.setOnClickListener(itemClickListener);
            videoView4.setOnClickListener(itemClickListener);
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof VideoItemView) {
                    // Reads the video from the clicked view's tag. The tag must already hold a
                    // HomeVideo, or the cast or the field reads fail.
                    HomeVideo bean = (HomeVideo) v.getTag();
                    GlobalUtils.openVideo(playerContext, bean.feed_id, bean.video_url, bean.width, bean.height);
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_PHOTOGRAPH_SINGLE_CLICK, "" + bean.feed_id);
                }
            }
        };

        /**
         * Shows rows in pairs. With 1 video both rows stay hidden. With 3 only row one shows
         * videos 0 and 1, and video 2 is not displayed. With 5 both rows show videos 0 to 3, and
         * the fifth is unused.
         */
        public void bindVideos() {
            if (videos == null) {
                return;
            }
            // Hiding both rows first clears rows left visible by a longer earlier list.
            contentLayout1.setVisibility(View.GONE);
            contentLayout2.setVisibility(View.GONE);
            if (videos.size() >= 2) {
                contentLayout1.setVisibility(View.VISIBLE);
                videoView1.setData(videos.get(0));
                videoView2.setData(videos.get(1));
            }
            if (videos.size() >= 4) {
                contentLayout2.setVisibility(View.VISIBLE);
                videoView3.setData(videos.get(2));
                videoView4.setData(videos.get(3));
            }
        }
    }

    /**
     * Only swaps the list reference. Nothing is rebound until bindViewHolder or bindVideos runs.
     */
    public void setVideos(List<HomeVideo> videos) {
        this.videos = videos;
    }

}
