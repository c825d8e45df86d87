/*
 * Backs an auto-complete dropdown with a list of MJTip suggestions, drawing each tip's name and
 * coloring the first occurrence of the current keyword. updateTips replaces the keyword and the
 * list together and redraws, so highlighting matches the query that produced the tips. Its filter
 * does no filtering: it returns the current list unchanged and publishes nothing, leaving the data
 * as updateTips set it. Tapping a row passes that tip to the OnDataChangedListener, if one is set.
 */
package com.dradenix.mjsnowmodule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dradenix.location.poi.MJTip;
import com.dradenix.mjsnowmodule.R;

import java.util.List;

public class SnowAutoTextAdapter extends BaseAdapter implements Filterable {

    /**
     * Held by reference and never copied; getCount, getItem and the filter results read it
     * directly.
     */
    private List<MJTip> tips;

    private String keyword;

    private final LayoutInflater inflater;

    private OnDataChangedListener dataChangedListener;

    public SnowAutoTextAdapter(String keyword, List<MJTip> tips, Context context) {
        this.keyword = keyword;
        this.tips = tips;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnDataChangedListener(OnDataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    public void updateTips(String keyword, List<MJTip> tips) {
        this.tips = tips;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    /**
     * Returns null when there are no tips, so a widget asking for the filter with an empty list
     * gets no filter object.
     */
    @Override
    public Filter getFilter() {
        if (tips != null && tips.size() > 0) {
            return new MyFilter();
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are reused: a view is inflated only when none is passed in, and its holder is
        // stored as the view's tag for later calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.route_inputs, parent, false);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.online_user_list_item_textview);
            holder.dividerView = convertView.findViewById(R.id.user_divide_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MJTip tip = tips.get(position);

        // With an empty keyword the plain tip name is shown without highlighting.
        if (!TextUtils.isEmpty(keyword)) {
            String tipName = tip.getName();
            // Only the first match is colored; for example, keyword "ab" in "abcab" colors
            // characters 0 to 2 and leaves the second "ab" plain. Matching is case-sensitive
            // because it uses contains and indexOf.
            if (tipName.contains(keyword)) {
                int index = tipName.indexOf(keyword);
                SpannableStringBuilder builder = new SpannableStringBuilder(tipName);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4294EA")), index, index
                        + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.textView.setText(builder);
            } else {
                holder.textView.setText(tipName);
            }
        } else {
            holder.textView.setText(tip.getName());
        }

        // A fresh listener is set on each getView call, so a reused view reports the position it
        // was last drawn for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataChangedListener != null) {
                    // Looks the tip up in the list current at click time, not the tip object drawn
                    // for the row.
                    dataChangedListener.onTipSelected(tips.get(position));
                }
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView textView;
        View dividerView;
    }

    class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Every call yields results built from the current tips, whatever the constraint.
            return new MyFilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }

        /**
         * Sets values and count in its constructor, so the results reflect tips at the moment
         * filtering runs.
         */
        class MyFilterResults extends FilterResults {
            public MyFilterResults() {
                this.values = tips;
                this.count = tips.size();
            }
        }
    }

    public interface OnDataChangedListener {
        void onTipSelected(MJTip mjTip);
    }
}
