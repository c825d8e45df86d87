/*
 * Shows the photos picked for upload as rows, each with a thumbnail, a delete control and a
 * tap-to-preview action. The adapter keeps the list it is given rather than a copy, so deletions
 * made here also change the caller's list. Preview turns the whole current list into ImageItem
 * objects and opens ImagePreviewActivity at the tapped photo's index. The context must be an
 * Activity, because the transition animation is applied through a cast.
 */
package com.dradenix.newliveview.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.multiselector.activity.ImagePreviewActivity;
import com.dradenix.multiselector.bean.ImageItem;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.camera.model.LiveViewItem;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private ArrayList<LiveViewItem> mDatas = new ArrayList<>();
	private LayoutInflater mInflater;
	/**
	 * Maps each adapter position to the photo view most recently bound there; a rebind at the same
	 * position overwrites the entry.
	 */
	private HashMap<Integer, View> mHolders = new HashMap<>();
	public UploadPhotoAdapter(Context context, ArrayList<LiveViewItem> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	/**
	 * Builds one fresh, unselected ImageItem per photo in list order, so the indexes match mDatas;
	 * every item needs a non-null originalUri.
	 */
	private ArrayList<ImageItem> toImageItems(ArrayList<LiveViewItem> liveViewItems) {
		ArrayList<ImageItem> imageItems = new ArrayList<>();
		for (LiveViewItem liveViewItem : liveViewItems) {
			ImageItem imageItem = new ImageItem();
			imageItem.path = liveViewItem.originalUri.toString();
			imageItem.isCamera = liveViewItem.isCamera;
			imageItem.selected = false;
			imageItems.add(imageItem);
		}
		return imageItems;
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (mDatas == null || position < 0 || position >= mDatas.size()) return;
		LiveViewItem item = mDatas.get(position);
		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		mHolders.put(position, itemViewHolder.photoView);
		//删除
		itemViewHolder.deleteView.setTag(item);
		itemViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 至少要有一张
				if (mDatas.size() <= 1) {
					ToastTool.showToast(R.string.at_least_one_picture);
					return;
				}
				LiveViewItem item = (LiveViewItem) v.getTag();
				// LiveViewItem does not override equals, so this is an identity search for the
				// current index, and it stays correct after earlier deletions have shifted rows.
				final int index = mDatas.indexOf(item);
				if (index < 0) {
					return;
				}
				// notifyItemRemoved does not rebind the rows after this one, so their bound
				// positions go stale, which is why both click handlers read the item from the view
				// tag.
				mDatas.remove(item);
				notifyItemRemoved(index);
			}
		});
		//预览
		itemViewHolder.photoView.setTag(item);
		itemViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.canClick()) {
					return;
				} 
				LiveViewItem tag = (LiveViewItem) v.getTag();
				Intent intent = new Intent(mContext, ImagePreviewActivity.class);
				Bundle bundle = new Bundle(5);
				bundle.putInt("extra_image_position", mDatas.indexOf(tag));
				bundle.putParcelableArrayList("extra_image_items", toImageItems(mDatas));
				bundle.putBoolean("extra_show_title",false);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.alpha_enter,
						R.anim.alpha_exit);
			}
		});
		
		ViewGroup.LayoutParams layoutParams = itemViewHolder.photoView.getLayoutParams();
		if(layoutParams != null){
			// Only existing layout params are changed. The height is the portrait width minus
			// 41dp, split three ways; e.g. a width of 1080px at density 3 gives (1080 - 123) / 3 =
			// 319px.
			layoutParams.height = (DeviceTool.getPortraitWidth() - DeviceTool.dpToPx(41))/3;
		}
		RequestCreator creator = Picasso.with(mContext).load("file://" + item.originalUri);
		creator.config(Bitmap.Config.RGB_565);
		creator.centerCrop();
		creator.fit();
		creator.into(itemViewHolder.photoView);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the layout params of the XML root are not applied.
		return new ItemViewHolder(mInflater.inflate(R.layout.item_upload_photo_pic, null));
	}

	private class ItemViewHolder extends RecyclerView.ViewHolder {
		private View deleteView;
		private ImageView photoView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
			deleteView = itemView.findViewById(R.id.rl_delete);
		}
	}
}
