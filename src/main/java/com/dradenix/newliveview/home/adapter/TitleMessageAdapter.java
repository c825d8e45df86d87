/*
 * Supplies pager pages that each show one 26dp image centred in a RelativeLayout and react to a
 * shared click listener. The entry "default_message_icon" shows a bundled icon with square
 * corners. Any other entry is loaded as an image with a 13dp radius, half the image size, which
 * rounds it into a circle. In loop mode the pager is told there are 10000 pages, and
 * getRealPosition folds each page back onto a message.
 */
package com.dradenix.newliveview.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.newliveview.R;
import com.dradenix.recyclehelper.RecyclingPagerAdapter;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.util.List;

public class TitleMessageAdapter extends RecyclingPagerAdapter {
    private Context context;
    private boolean infiniteLoop;
    private List<String> messages;
    private View.OnClickListener clickListener;

    /**
     * Without loop mode, the position is the index. In loop mode, position 0 and position 1 both
     * map to item 0. After that, positions cycle with (position-1) % size. With 3 messages,
     * position 4 gives index 0.
     */
    private int getRealPosition(int position) {

        if (!infiniteLoop) {
            return position;
        }

        if (0 == position) {
            return 0;
        }

        return (position - 1) % messages.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // A page is built only when no recycled view is given, so the click listener is set once
        // per view. Recycled views only have their image replaced.
        if (null == view) {
            view = new RelativeLayout(context);
            RoundCornerImageView iv = new RoundCornerImageView(context);
            int size = DeviceTool.dp2px(26.0F);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout) view).addView(iv, layoutParams);
            view.setOnClickListener(clickListener);
        }

        int realPosition = getRealPosition(position);
        // Positions outside the message list leave the view's previous image unchanged.
        if (realPosition >= 0 && realPosition < messages.size()) {
            String message = messages.get(realPosition);
            RoundCornerImageView roundCornerImageView = (RoundCornerImageView) ((RelativeLayout) view).getChildAt(0);
            if ("default_message_icon".equals(message)) {
                roundCornerImageView.setRadius(0);
                roundCornerImageView.setImageResource(R.drawable.title_message_icon);
            } else {
                roundCornerImageView.setRadius(DeviceTool.dp2px(13.0F));
                ImageUtils.loadImage(context, message, roundCornerImageView, R.drawable.default_user_face_male);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // A null or empty list yields no pages, which keeps getRealPosition from taking a modulo
        // by zero.
        if (messages != null && !messages.isEmpty()) {
            return infiniteLoop ? 10000 : messages.size();
        } else {
            return 0;
        }
    }
}
