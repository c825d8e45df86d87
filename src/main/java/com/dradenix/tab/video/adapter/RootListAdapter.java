/*
 * Adapts a list of video items into a grid of cover cards, followed by one footer row. The footer
 * is always the last position, and onAttachedToRecyclerView makes it span the full grid width
 * while each card takes one span. Card size is derived from the portrait screen width, and a tap
 * on a card's cover passes that item and the whole list to the click listener. The last created
 * footer holder is kept so setFooterText can change its text later.
 */
package com.dradenix.tab.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.tab.video.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class RootListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<VideoListResult.VideoItem> videos;
	private LayoutInflater inflater;
	private OnItemClickListener itemClickListener;
	/**
	 * Points to the most recently created footer holder; setFooterText updates only this one.
	 */
	private FooterViewHolder footerHolder;

	private class VideoListItemHolder extends RecyclerView.ViewHolder {
		private ImageView coverImage;
		private TextView titleView;
		private GridLayoutManager.LayoutParams layoutParams;

		public VideoListItemHolder(View itemView) {
			super(itemView);
			coverImage = itemView.findViewById(R.id.iv_video_item_cover);
			titleView = itemView.findViewById(R.id.tv_title);
			coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click goes on only when Utils.isFastClick returns true.
					if (!Utils.isFastClick()) {
						return;
					}
					// The tag holds the item bound most recently, so a recycled card reports its
					// current video.
					Object object = v.getTag();
					if (object != null && object instanceof VideoListResult.VideoItem) {
						VideoListResult.VideoItem videoItem = (VideoListResult.VideoItem) object;
						if (itemClickListener != null) {
							itemClickListener.onItemClick(v, videoItem, videos);
						}
					}
				}
			});
		}

		public void bind(VideoListResult.VideoItem item) {
			// Size is worked out once per holder: width is half the portrait width minus 1 dp,
			// height keeps a 187:302 ratio; for a 1080 px width with 1 dp = 3 px, width is 537 and
			// height 867.
			if (layoutParams == null) {
				layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				int width = DeviceTool.getPortraitWidth() / 2 - DeviceTool.dpToPx(1.0F);
				layoutParams.width = width;
				layoutParams.height = (int) (width / 187f * 302f);
				itemView.setLayoutParams(layoutParams);
			}

			titleView.setText(item.video_desc);
			coverImage.setTag(item);

			// This resource id serves as both the Picasso placeholder and the error image.
			int screenWidth = ImageUtils.getPlaceholderResId();
			RequestCreator creator = Picasso.with(context).load(item.cover_url);
			// RGB_565 decodes with no alpha and fewer bytes per pixel, and centerCrop with fit
			// scales the image to fill the card.
			creator.config(Bitmap.Config.RGB_565);
			creator.centerCrop();
			creator.fit();
			creator.error(screenWidth);
			creator.placeholder(screenWidth);
			creator.into(coverImage);
		}

	}

	private class FooterViewHolder extends RecyclerView.ViewHolder {
		private TextView footerText;

		public FooterViewHolder(View itemView) {
			super(itemView);
			footerText = itemView.findViewById(R.id.tv_footer_text);
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			if (params == null) {
				params = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(30.0F));
			}
			// The footer is always full width and 30 dp tall, whatever the layout file says.
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = DeviceTool.dpToPx(30.0F);
			itemView.setLayoutParams(params);
		}

	}

	public int getItemCount() {
		// No list gives no rows, not even the footer; otherwise the count is one row more than the
		// videos.
		if (videos == null) {
			return 0;
		}
		return videos.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is a video card; every position past the list, in practice the last one, is type
		// 2, the footer.
		if (position >= 0 && position < videos.size()) {
			return 1;
		}
		return 2;
	}

	public RootListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setVideos(ArrayList<VideoListResult.VideoItem> videos) {
		this.videos = videos;
	}

	public void setFooterText(int resId) {
		if (footerHolder != null && footerHolder.footerText != null) {
			footerHolder.footerText.setText(resId);
		}
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			final int spanCount = gridLayoutManager.getSpanCount();

			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With span count 2 and three videos, positions 0 to 2 take one span each and
					// the footer at position 3 takes both.
					return getItemViewType(position) == 1 ? 1 : spanCount;
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		VideoListResult.VideoItem item = null;
		// For the footer position item stays null, and the footer is not bound here.
		if (position >= 0 && position < videos.size()) {
			item = videos.get(position);
		}
		if (getItemViewType(position) == 1) {
			((VideoListItemHolder) holder).bind(item);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == 1) {
			holder = new VideoListItemHolder(inflater.inflate(R.layout.mjvideotab_rv_item_root_video, parent, false));
		} else {
			// Each new footer holder replaces the one kept in footerHolder.
			holder = footerHolder = new FooterViewHolder(inflater.inflate(R.layout.mjvideotab_rv_item_root_footer,
					parent, false));
		}
		return holder;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, VideoListResult.VideoItem videoItem, ArrayList<VideoListResult.VideoItem> videos);
	}
}
