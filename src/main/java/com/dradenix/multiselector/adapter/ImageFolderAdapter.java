/*
 * List adapter for image folders that shows each folder's name, its image count and a cover image
 * that Picasso loads from the cover's file path. setFolders replaces the list, and a stored
 * selected position triggers a refresh only when it changes. getView recycles rows through a
 * ViewHolder kept in each row's tag.
 */
package com.dradenix.multiselector.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.camera.R;
import com.dradenix.multiselector.bean.ImageFolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private int selectedPosition;
  private Activity activity;
  private List<ImageFolder> folders;

  public ImageFolderAdapter(Activity activity, List<ImageFolder> folders) {
    this.activity = activity;
    // A null or empty list is swapped for a private empty list, so getCount and setFolders never
    // see null.
    if (folders == null || folders.size() <= 0) {
      this.folders = new ArrayList<ImageFolder>();
    } else {
      this.folders = folders;
    }
    inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return folders.size();
  }

  @Override
  public ImageFolder getItem(int i) {
    return folders.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder = null;
    // A new row builds its holder, which tags itself onto the view, so a recycled row only reads
    // the tag.
    if (view == null) {
      view = inflater.inflate(R.layout.adapter_folder_list_item, viewGroup, false);
      holder = new ViewHolder(view);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    ImageFolder folder = getItem(i);
    holder.name.setText(folder.name);
    // The count is the size of the folder's image list, formatted through the folder_image_count
    // string resource.
    holder.count.setText(activity.getString(R.string.folder_image_count, folder.images.size()));

    RequestCreator creator = Picasso.with(activity).load("file://" + folder.cover.path);
    creator.centerCrop().fit().into(holder.cover);

    return view;
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  public void setFolders(List<ImageFolder> folders) {
    if (folders != null && folders.size() > 0) {
      this.folders = folders;
    } else {
      // An empty or null argument clears the list currently held instead of replacing it, and that
      // list is the caller's own if one was stored earlier.
      this.folders.clear();
    }
    notifyDataSetChanged();
  }

  public void setSelectedPosition(int selectedPosition) {
    // Redraws only when the position actually changes.
    if (this.selectedPosition == selectedPosition) {
      return;
    }
    this.selectedPosition = selectedPosition;
    notifyDataSetChanged();
  }

  private class ViewHolder {
    ImageView cover;
    TextView name;
    TextView count;

    public ViewHolder(View view) {
      cover = (ImageView) view.findViewById(R.id.iv_image);
      name = (TextView) view.findViewById(R.id.tv_name);
      count = (TextView) view.findViewById(R.id.tv_count);
      view.setTag(this);
    }
  }
}
