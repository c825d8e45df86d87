/*
 * Feeds a RecyclerView with a page-by-page list of subjects and one footer row after them that
 * shows the loading state. Callers add pages with appendSubjects, which also sets the footer state
 * from the hasMore flag; setFooterState changes only the footer row. Each subject row is sized
 * from its banner's aspect ratio and loads the banner through Picasso into a per-holder target.
 * Tapping a poster opens SubjectActivity for that subject and logs a click event whose property
 * depends on the sourceType given to the constructor.
 */
package com.dradenix.newliveview.subject.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.FooterView;
import com.dradenix.http.snsforum.entity.SubjectListResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStatePicassoTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListAdapter extends AbsRecyclerAdapter {

    /**
     * Backing data for the subject rows; the footer has no entry here and sits at index
     * subjects.size().
     */
    private List<SubjectListResult.Subject> subjects = new ArrayList<>();

    // footer status passed to FooterView: 3 = load failed, 4 = no more data
    private int footerState = 1;

    /**
     * Only read in onClick, where 0 is logged as property1 = 1 and any other value as 2.
     */
    private int sourceType;

    public SubjectListAdapter(Context context, int sourceType) {
        super(context);
        this.sourceType = sourceType;
    }

    // view type 1 is the footer, 0 a subject item
    @Override
    public int getItemViewType(int position) {
        // With 5 subjects, positions 0–4 are subject rows (type 0) and position 5 is the footer
        // (type 1).
        return position == subjects.size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer; otherwise the count is one more than
        // the subjects, so it is either 0 or at least 2.
        return subjects.size() == 0 ? 0 : subjects.size() + 1;
    }


    public void appendSubjects(List<SubjectListResult.Subject> subjects, boolean hasMore) {
        this.subjects.addAll(subjects);
        // State 1 when more pages exist, 4 (no more data) otherwise, so the footer is re-rendered
        // by the full refresh below.
        footerState = hasMore ? 1 : 4;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so the rows on screen stay until a later refresh such as
     * appendSubjects.
     */
    public void clearSubjects() {
        if(subjects != null){
            subjects.clear();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            FooterViewHolder footerViewholder = (FooterViewHolder) holder;
            // Only the no-more-data state gets custom text; every other state uses FooterView's
            // own rendering for that status.
            if(footerState == 4){
                footerViewholder.footerView.updateStatusWithText(footerState, R.string.liveview_no_more_comment);
            }else{
                footerViewholder.footerView.updateStatus(footerState);
            }
        } else {
            SubjectHolder subjectHolder = (SubjectHolder) holder;
            SubjectListResult.Subject subject = this.subjects.get(position);
            subjectHolder.bindSubject(subject);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_piclist_footer, null));
        }
        return new SubjectHolder(inflater.inflate(R.layout.rv_item_subject_list, null));
    }


    /**
     * Returns the adapter's own list, not a copy, so changes by the caller alter what is bound.
     */
    public List<SubjectListResult.Subject> getSubjects() {
        return this.subjects;
    }

    public boolean isFooterError() {
        return footerState == 3;
    }

    public void setFooterState(int status) {
        this.footerState = status;
        // getItemCount() is 0 or at least 2, so this holds whenever subjects exist; the last
        // position is then the footer row.
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final FooterView footerView;

        public FooterViewHolder(View view) {
            super(view);
            footerView = (FooterView) view.findViewById(R.id.v_footer);
            footerView.setTextColor(R.color.c_999999);
            footerView.setTextSize(14);
            // New footers start in state 1 until onBindViewHolder applies the adapter's current
            // state.
            footerView.updateStatus(1);
        }
    }

    class SubjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView poster;
        private TextView title;
        private TextView commentCount;
        private TextView praiseCount;

        /**
         * Created once per holder and reused on each bind, so each new load goes to the same
         * target wrapping this poster.
         */
        private Target posterTarget;

        public SubjectHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.iv_poster);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_num);
            praiseCount = (TextView) itemView.findViewById(R.id.tv_praise_num);
            posterTarget = new MJStatePicassoTarget(poster);
            poster.setOnClickListener(this);
        }

        /**
         * Counts under 1,000,000 are shown as plain digits, counts above 99,990,000 are capped at
         * "9999万＋", and the rest are shown in units of 10,000 with at most one decimal.
         */
        private String formatCount(int count) {
            String countStr;
            if (count < 1000000) {
                countStr = "" + count;
            } else {
                if (count > 99990000) {
                    countStr = "9999万＋";
                } else {
                    String wanStr;
                    float x = (float) count / 10000;
                    // Rounds to one decimal: 1,234,567 gives x = 123.4567, Math.round(1234.567) =
                    // 1235, 1235 / 10f = 123.5, so "123.5万＋".
                    wanStr = "" + Math.round(x * 10) / (float) 10;
                    // A float in this range prints as digits plus ".d", so a trailing "0" means
                    // ".0" and the last two characters are cut: 2,000,000 gives "200.0", then
                    // "200万＋".
                    if (wanStr.endsWith("0")) {
                        wanStr = wanStr.substring(0, wanStr.length() - 2);
                    }
                    countStr = wanStr + "万＋";
                }
            }
            return countStr;
        }

        public void bindSubject(SubjectListResult.Subject data) {
            int posterW = DeviceTool.getPortraitWidth();
            // Default height is 189/375 of the portrait width; for 1080 px that is 1080 * 189 /
            // 375 = 544 in integer arithmetic, multiplying first so precision is kept.
            int posterH = posterW * 189 / 375;
            // The banner's own ratio is used only when its width is non-zero, which avoids
            // dividing by zero.
            if(data.banner_width != 0){
                posterH = posterW * data.banner_height / data.banner_width;
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(posterW, posterH);
            itemView.setLayoutParams(lp);
            // 15 dp left and right, 10 dp top and no bottom padding.
            itemView.setPadding(DeviceTool.dpToPx(15), DeviceTool.dpToPx(10), DeviceTool.dpToPx(15), 0);
            // Despite its name, this holds a drawable resource used as both the placeholder and
            // the error image.
            int width = ImageUtils.getDefaultDrawableRes();
            RequestCreator creator = Picasso.with(context).load(data.banner_url);
            // RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
            creator.config(Bitmap.Config.RGB_565);
            creator.error(width);
            creator.placeholder(width);
            creator.into(posterTarget);
            // The tag carries the bound Subject to onClick, which reads its id from there.
            poster.setTag(data);
            title.setText(data.title);
            // Zero counts hide the view; the explicit VISIBLE in the other branch matters because
            // recycled holders may have been hidden by an earlier bind.
            if (data.comment_num == 0) {
                commentCount.setVisibility(View.GONE);
            } else {
                commentCount.setVisibility(View.VISIBLE);
                commentCount.setText(formatCount(data.comment_num));
            }
            if (data.praise_num == 0) {
                praiseCount.setVisibility(View.GONE);
            } else {
                praiseCount.setVisibility(View.VISIBLE);
                praiseCount.setText(formatCount(data.praise_num));
            }
        }

        @Override
        public void onClick(View view) {
            // Continues only when Utils.isFastClick() returns true.
            if (!Utils.isFastClick())
                return;
            if (view.getId() == R.id.iv_poster) {
                SubjectListResult.Subject tag = (SubjectListResult.Subject) view.getTag();
                Intent intent = new Intent(context, SubjectActivity.class);
                intent.putExtra("extra_data_subject_id", tag.id);
                context.startActivity(intent);
                JSONObject jsonObject = new JSONObject();
                try {
                    // A JSONException is ignored, and the event is still logged with whatever the
                    // object holds.
                    jsonObject.put("property1",sourceType == 0 ? 1 : 2);
                } catch (JSONException e) {
                }
                // The subject id is passed as a string.
                EventManager.getInstance().logEventWithJson(EVENT_TAG.NEWLIVEVIEW_SUBJECTLIST_CLICK, tag.id + "",jsonObject);
            }
        }
    }
}
