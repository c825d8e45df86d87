/*
 * Shows a list of app comments in a given ListView through an inner BaseAdapter. The constructor
 * creates the adapter with the activity as context, attaches it to the list and sets the list's
 * look. Callers fill the shared comments list through getComments and set the header text through
 * setTitle, and getView reads both for each row. Each row is bound from one CommentInfo: the
 * avatar is loaded by Picasso, the time is reformatted, the nickname and content are rendered with
 * emotion images, and the stars go on a rating bar.
 */
package com.dradenix.mjappstore.engine;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.http.appmoji001.data.CommentResult.CommentInfo;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.mjappstore.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Date;

public class AppCommentListWrap {
    /**
     * The row count follows the outer comments list, and rows reuse inflated views through a
     * ViewHolder kept as the view tag.
     */
    public  class CommentsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public CommentsAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an object, not the CommentInfo at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A fresh view is inflated and its children are looked up once. A recycled view hands
            // back its holder from the tag, so those lookups are skipped.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.layout_appstore_comment_piclist,
                        parent, false);
                holder.icon = (RemoteImageView) view.findViewById(R.id.iv_passerby_icon);
                holder.nickname = (TextView) view.findViewById(R.id.tv_listName);
                RelativeLayout content = (RelativeLayout) view.findViewById(R.id.comment_content);
                holder.time = (TextView) view.findViewById(R.id.tv_listTime);
                holder.ratingBar = (RatingBar) view.findViewById(R.id.skin_comment_item_rating);
                holder.commentCount = (TextView) view.findViewById(R.id.commentCount);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            CommentInfo comment = comments.get(position);
            // Only the first row shows the header text. The else branch is needed because a
            // recycled view that was once row 0 would otherwise still show it.
            if (position == 0) {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.commentCount.setText("" + headerTitle);
            } else {
                holder.commentCount.setVisibility(View.GONE);
            }

            // bind faceurl
            //特殊处理
            if (comment.getFaceurl() != null && comment.getFaceurl().trim().equals("/120")) {
                comment.setFaceurl("");
            }
            bindFace(position, holder);
            if (!Utils.isEmptyOrNull(comment.getTime())) {
                bindTime(position, holder);
            }
            // binding nickname and content
            holder.nickname.setText(AppUtil.buildEmojiText(comment.getNickname() + "： " + comment.getContent()));

            // bind stars
            bindRating(holder, comment);
            return view;
        }

        /**
         * Parses the stars string as a float, so "4.5" gives 4.5 stars. A parse failure is only
         * logged, and a bar whose rating reads 0 is hidden.
         */
        private void bindRating(ViewHolder holder, CommentInfo comment) {
            if (comment != null) {
                try {
                    holder.ratingBar.setRating(Float.parseFloat(comment.getStars()));
                } catch (Exception e) {
                    MJLogger.logError("e", "");
                }
                if (holder != null) {
                    if (holder.ratingBar.getRating() != 0) {
                        holder.ratingBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.ratingBar.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }
        }
    }

    public interface CommentListener {
    }

    /**
     * Builds the adapter with the activity as context and attaches it. It then sets a cache color
     * hint of 0 and the transparent color as a selector drawn above the rows.
     */
    public AppCommentListWrap(ListView listView, Activity activity) {
        this.listView = listView;
        this.activity = activity;

        this.adapter = new CommentsAdapter(activity);
        listView.setAdapter(this.adapter);
        listView.setCacheColorHint(0);
        listView.setSelector(R.color.transparent);
        listView.setDrawSelectorOnTop(true);
    }


    public void release() {
    }

    public CommentsAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<CommentInfo> getComments() {
        return comments;
    }

    public void setTitle(String title) {
        headerTitle = title;
    }

    /**
     * Compares the month and day of the given millis with today's. A time from earlier today shows
     * as hours and minutes, such as "14:05", and any other day shows in the "M月d日" pattern. On an
     * exception an empty string is returned.
     */
    private String formatTime(long time) {
        String formatTime = "";
        try {
            String today = DateFormatTool.formatDate(new Date(System.currentTimeMillis()),
                    "M月d日");
            String thatDay = DateFormatTool.formatDate(new Date(time),
                    "M月d日");
            if (today.equals(thatDay)) {
                formatTime = DateFormatTool.formatDate(new Date(time), "HH:mm");
            } else {
                formatTime = thatDay;
            }
        } catch (Exception e) {
            MJLogger.logException("AppCommentListWrap", e);
        }
        return formatTime;
    }

    @SuppressWarnings("unused")
	private final ListView listView;
    // 内容
    private final ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
    private final Activity activity;
    public final CommentsAdapter adapter;

    public String headerTitle;
    
    /**
     * Parses the stored "yyyy-MM-dd HH:mm" string to millis and passes it to formatTime. If
     * parsing fails, the raw string is shown unchanged.
     */
    private void bindTime(int position, ViewHolder holder) {
        CommentInfo comment = comments.get(position);
        String date = comment.getTime();
        try {
            long time = DateFormatTool.parseDate(date, "yyyy-MM-dd HH:mm")
                    .getTime();

            date = formatTime(time);

        } catch (Exception e) {
            MJLogger.logException("AppCommentListWrap", e);
        }
        holder.time.setText(date);
    }
    
    /**
     * Sets the URL as the icon tag. An empty or null URL shows the default face; otherwise Picasso
     * loads the URL with that face as placeholder.
     */
    private void bindFace(int position, ViewHolder holder) {
        holder.icon.setTag(comments.get(position).getFaceurl());
        if (Utils.isEmptyOrNull(comments.get(position).getFaceurl())) {
            holder.icon.setImageResource(R.drawable.sns_face_default);
        } else {
            RequestCreator creator = Picasso.with(AppDelegate.getAppContext()).load(comments.get(position).getFaceurl());
            creator.placeholder(R.drawable.sns_face_default);
            creator.into(holder.icon);
        }
        // Clicks are debounced through AppUtil.canClick, so taps within 500 ms of any earlier
        // accepted click do nothing.
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppUtil.canClick()) {
                    return;
                }
                Toast.makeText(activity, "去个人主页", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the child views of one row plus the position it was last bound to, and is stored as
     * the row view's tag.
     */
    public static class ViewHolder {
        public int position;
        public RemoteImageView icon;
        public TextView nickname;
        public TextView time;
        public RatingBar ratingBar;
        public TextView commentCount;
    }
}
