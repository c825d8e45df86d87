/*
 * Backs a grid of picked images for a post. A type-1 item is the "add image" tile; any other item
 * shows its image with a delete button. Tapping an image opens DelPictureActivity with the full
 * list and that item's index, using startActivityForResult with request code 679, so the context
 * must be an Activity. Delete removes the item and restores a trailing add tile if needed, then
 * tells the listener. sourceType chooses which analytics events the taps log.
 */
package com.dradenix.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.UiUtil;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.ArrayList;

public class ImageAdapter extends WrapAdapter<ImageInfo> {

    /**
     * Side length applied to the three image views once, when a cell is inflated.
     */
    private int imageSize;

    private ImageAdapterListener listener;
    /**
     * Values 1, 2 and 3 select analytics events in the click handlers; any other value logs
     * nothing.
     */
    private final int sourceType;

    public ImageAdapter(Context context, ArrayList<ImageInfo> images, int spanImageSize, int sourceType) {
        super(context, images);
        imageSize = spanImageSize;
        this.sourceType = sourceType;

    }

    public static class ViewHolder {
        public ImageView addImageView;
        public ImageView invisibleImageView;
        public ImageView imageView;
        public ImageView deleteView;
        public FrameLayout frameLayout;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.topic_image_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.addImageView = (ImageView) convertView.findViewById(R.id.iv_topic_add_image);
            viewHolder.invisibleImageView = (ImageView) convertView.findViewById(R.id.iv_topic_image_invisible);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_topic_image);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.topic_delete_comment_pic);
            viewHolder.frameLayout = (FrameLayout) convertView.findViewById(R.id.fl_topic_image);

            UiUtil.setImageSize(viewHolder.addImageView, imageSize, imageSize);
            UiUtil.setImageSize(viewHolder.invisibleImageView, imageSize, imageSize);
            UiUtil.setImageSize(viewHolder.imageView, imageSize, imageSize);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // type 1 is the "add image" placeholder item
        if (items.get(position).type == 1) {
            viewHolder.frameLayout.setVisibility(View.GONE);
            viewHolder.deleteView.setVisibility(View.GONE);
            viewHolder.addImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.frameLayout.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.addImageView.setVisibility(View.GONE);
            // The imageView tag holds the item last bound to it, so the image is reloaded only
            // when the file path differs and rebinding the same item skips the load.
            if (viewHolder.imageView.getTag() == null ||
                    !((ImageInfo) viewHolder.imageView.getTag()).filePath.equals(items.get(position).filePath)) {
                ForumUtil.loadImage(viewHolder.imageView, "file://" + items.get(position).filePath);
            }
        }
        // The invisible overlay's tag is read in its click handler to find which item was tapped.
        viewHolder.invisibleImageView.setTag(items.get(position));
        viewHolder.imageView.setTag(items.get(position));
        viewHolder.addImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!ForumUtil.isClickAllowed()){
                    return;
                }
                // Adding an image requires mounted external storage; otherwise a toast is shown
                // and the listener is not called.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(ForumUtil.appContext, ForumUtil.appContext.getString(R.string.rc_nosdcardOrProtocted), Toast.LENGTH_LONG).show();
                    return;
                }
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        });

        viewHolder.invisibleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ForumUtil.isClickAllowed()){
                    return;
                }
                switch (sourceType) {
                    case 1:
                        EventManager.getInstance().onEvent(EVENT_TAG.POSTING_PIC_CLICK);
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.PIC_CLICK, "1");
                        break;
                    case 2:
                        EventManager.getInstance().onEvent(EVENT_TAG.FOLLOW_PIC_CLICK);
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.PIC_CLICK, "2");
                        break;
                    case 3:
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.PIC_CLICK, "4");
                        break;
                    default:
                        break;
                }
                ImageInfo temp = (ImageInfo) view.getTag();
                Intent intent = new Intent(context, DelPictureActivity.class);
                intent.putExtra("total_iamge_id", items);
                // Index of the tapped item matched by file path, staying 0 when no path matches.
                int currentPos = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (temp.filePath.equals(items.get(i).filePath)) {
                        currentPos = i;
                        break;
                    }
                }
                intent.putExtra("current_pos", currentPos);
                ((Activity) context).startActivityForResult(intent, 679);
            }
        });
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ForumUtil.isClickAllowed()){
                    return;
                }
                switch (sourceType) {
                    case 1:
                        EventManager.getInstance().onEvent(EVENT_TAG.POSTING_DELETE_PIC_CLICK);
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.DELETE_PIC_CLICK, "1");
                        break;
                    case 2:
                        EventManager.getInstance().onEvent(EVENT_TAG.FOLLOW_DELETE_PIC_CLICK);
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.DELETE_PIC_CLICK, "2");
                        break;
                    case 3:
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.DELETE_PIC_CLICK, "5");
                        break;
                    default:
                        break;
                }
                // Removes by the position captured at bind time. If the new last item is not the
                // add tile, one is appended: [a,b,c] without a tile becomes [a,c,add] after
                // deleting b.
                items.remove(position);
                if (items.get(items.size() - 1).type != 1){
                    items.add(new ImageInfo(1));
                }
                if (listener != null) {
                    listener.onDeleteClick();
                }
                // The listener is told before the grid refreshes.
                ImageAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public interface ImageAdapterListener {
        public void onAddClick();

        public void onDeleteClick();

    }

    public void setListener(ImageAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for the grid to
     * show the new images.
     */
    public void setImages(ArrayList<ImageInfo> images) {
        items = images;
    }

}
