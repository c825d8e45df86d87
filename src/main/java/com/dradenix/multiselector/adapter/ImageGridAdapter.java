/*
 * Grid adapter for picking images: each cell shows a thumbnail and a checkbox, and a tap opens
 * ImagePreviewActivity on a slice of at most 21 images around the tapped one. Each tick or untick
 * is reported to the listener, and the total it returns is compared with limit, both to revert
 * ticks over the limit and to redraw the grid when the limit is reached or left. updateData
 * supplies the image list, the selected list and availableImages. When availableImages holds
 * exactly limit items, only those cells keep a checkbox and the rest are shaded. limit is 0 until
 * setLimit is called.
 */
package com.dradenix.multiselector.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dradenix.camera.R;
import com.dradenix.multiselector.activity.ImageGridActivity;
import com.dradenix.multiselector.activity.ImagePreviewActivity;
import com.dradenix.multiselector.bean.ImageItem;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

  private Activity activity;
  private ArrayList<ImageItem> images = new ArrayList<ImageItem>();
  private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
  private ArrayList<ImageItem> availableImages = new ArrayList<>();
  private int limit;
  private OnSelectedImageListener listener;
  private int itemSize;

  public ImageGridAdapter(Activity activity, OnSelectedImageListener listener) {
    this.activity = activity;
    this.listener = listener;

    // Cell height is the screen width less 20dp, split in three; e.g. a width of 1080 px with
    // dp2px(20) returning 60 gives (1080-60)/3 = 340 px.
    itemSize = (DeviceTool.getScreenWidth() - DeviceTool.dp2px(20.0F)) / 3;
  }

  /**
   * The loop reads the adapter's own selectedImages field and counts entries still flagged
   * selected that the passed slice does not contain (by contains), so the preview can add them to
   * its limit count.
   */
  private int countSelectedOutside(ArrayList<ImageItem> selectedImages) {
    if (null == this.selectedImages || this.selectedImages.size() < 1) {
      return 0;
    }

    int count = 0;
    for (ImageItem image : this.selectedImages) {
      if (image.selected == true && !selectedImages.contains(image)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Gathers up to 10 images before preViewPosition, then the image at it and up to 10 after,
   * clipped to the list bounds. For example, position 3 among 50 images yields indices 0–13, with
   * the tapped image at slice index 3. Returns null for a null or empty list.
   */
  private ArrayList<ImageItem> getNeighborImages(ArrayList<ImageItem> allImages, int preViewPosition) {
    if (null == allImages || allImages.size() < 1) {
      return null;
    }

    final int gap = 10;
    ArrayList<ImageItem> disPlayImages = new ArrayList<>();
    int imageSize = allImages.size();
    for (int i = gap; i > 0; i--) {
      int index = preViewPosition - i;
      if (index < 0 || index >= imageSize) {
        continue;
      }
      disPlayImages.add(allImages.get(index));
    }

    for (int i = 0; i <= gap; i++) {
      int index = preViewPosition + i;
      if (index < 0 || index >= imageSize) {
        continue;
      }
      disPlayImages.add(allImages.get(index));
    }
    return disPlayImages;
  }

  @Override
  public int getCount() {
    return images == null ? 0 : images.size();
  }

  @Override
  public ImageItem getItem(int i) {
    return images.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  public class ViewHolder {
    public ImageView image;
    public View shade;
    public CheckBox checkBox;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {

    ViewHolder holder = null;
    final ImageItem item = getItem(position);

    if (convertView == null) {
      convertView =
          LayoutInflater.from(activity).inflate(R.layout.adapter_image_list_item, viewGroup, false);
      convertView.setLayoutParams(new AbsListView.LayoutParams(-1, itemSize));
      holder = new ViewHolder();
      holder.image = (ImageView) convertView.findViewById(R.id.iv_imageview);
      holder.shade = convertView.findViewById(R.id.shade);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // The position goes on the view's tag because the click handler reads the tapped index from
    // there rather than capturing it.
    holder.image.setTag(position);
    holder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Utils.isFastClick() == false) {
          return;
        }
        int index = (Integer) v.getTag();
        ArrayList<ImageItem> displayImages = getNeighborImages(images, index);
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        Bundle bundle = new Bundle(5);
        // Slice index of the tapped image: 10 images precede it unless its index is below 10. For
        // example, index 25 gives slice 15..35 and position 10, while index 3 gives position 3.
        bundle.putInt(ImagePreviewActivity.EXTRA_IMAGE_POSITION, index > 10 ? 10 : index);
        bundle.putInt(ImagePreviewActivity.EXTRA_LIMIT, limit);
        bundle.putParcelableArrayList(ImagePreviewActivity.EXTRA_IMAGE_ITEMS, displayImages);
        bundle.putInt(ImagePreviewActivity.EXTRA_EXTRA_COUNT_OF_LIMIT,
            countSelectedOutside(displayImages));
        bundle.putBoolean(ImagePreviewActivity.EXTRA_SHOW_COMPLETE, true);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, ImageGridActivity.REQUEST_CODE);
        activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
      }
    });

    holder.checkBox.setTag(item);
    holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        CheckBox cb = (CheckBox) compoundButton;
        ImageItem item = (ImageItem) cb.getTag();
        // The setChecked call below and the revert through cb.setChecked(false) fire this listener
        // with a value equal to item.selected, so this early return keeps them from reporting to
        // the listener again.
        if (item.selected == check) {
          return;
        }
        if (check) {
          item.selected = true;
          int selectedCount = listener.onSelected(item);
          // Reaching exactly limit redraws every cell so the availableImages shading can apply,
          // while going over reverts the tick.
          if (selectedCount == limit) {
            notifyDataSetChanged();
          } else if (selectedCount > limit) {
            item.selected = false;
            cb.setChecked(false);
            notifyDataSetChanged();
          }
        } else {
          item.selected = false;
          int selectedCount = listener.onCancel(item);
          // Cancelling from a full selection drops the total to limit-1, so the grid redraws to
          // lift the shading; a lower total needs no redraw.
          if (selectedCount >= limit - 1) {
            notifyDataSetChanged();
          }
        }
      }
    });

    RequestCreator creator =
        Picasso.with(activity).load("file://" + item.path).config(Bitmap.Config.RGB_565).centerCrop().fit();
    // isCamera 1 skips Picasso's memory cache for both reading and storing.
    if (item.isCamera == 1) {
      creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.image);
    } else {
      creator.into(holder.image);
    }

    // Runs after the listener is attached, and that listener then returns early because
    // item.selected already matches.
    holder.checkBox.setChecked(item.selected);

    // Unless availableImages has exactly limit entries, every cell shows its checkbox and no
    // shade.
    if (null == availableImages || availableImages.size() != limit) {
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.shade.setVisibility(View.GONE);
      return convertView;
    }

    // At the limit, only images in availableImages keep a checkbox, and all others get the shade.
    holder.checkBox.setVisibility(availableImages.contains(item) ? View.VISIBLE : View.GONE);
    holder.shade.setVisibility(availableImages.contains(item) ? View.GONE : View.VISIBLE);
    return convertView;
  }

  public void updateData(ArrayList<ImageItem> selectedImages, ArrayList<ImageItem> images,
      ArrayList<ImageItem> availableImages) {
    // Stores the caller's lists as passed and redraws the grid.
    this.selectedImages = selectedImages;
    this.images = images;
    this.availableImages = availableImages;
    notifyDataSetChanged();
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public interface OnSelectedImageListener {
    int onSelected(ImageItem image);

    int onCancel(ImageItem image);
  }
}
