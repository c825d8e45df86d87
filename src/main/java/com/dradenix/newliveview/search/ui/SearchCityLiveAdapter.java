/*
 * Shows city search results as one text line per row: the city, province and country names joined
 * together. The line can end with the first city label, drawn as a colored badge image, and the
 * search keyword is tinted inside it. The fragment passes results and the keyword in through
 * addCities, which appends and refreshes, and calls clearCities before a new query. Binding builds
 * the badge as an off-screen CircleBoundTextView, captures it as a bitmap and embeds that as an
 * image span, then runs keyword highlighting over the finished text. Each row's item view carries
 * its CitySearchResultData as tag for the shared click listener.
 */
package com.dradenix.newliveview.search.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.circlebound.CircleBoundTextView;
import com.dradenix.http.ugc.bean.CitySearchResultData;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.tool.DeviceTool;
import com.garvenia.area.VerticalImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCityLiveAdapter extends AbsRecyclerAdapter
{
    /**
     * Backing list: addCities appends to it and clearCities empties it, and its size is the item
     * count.
     */
    private List<CitySearchResultData> cities = new ArrayList<>();
    /**
     * Each holder copies this listener in its constructor, so it must be set before the
     * RecyclerView creates holders; later changes do not reach existing holders.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Keyword from the most recent addCities call, applied to every row that is bound afterwards.
     */
    private String keyword;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView localCountryView;
        /**
         * Replaced by a new badge view on each bind that has a named label; it is only rendered to
         * a bitmap and is never added to the row layout.
         */
        CircleBoundTextView labelView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            localCountryView = itemView.findViewById(com.garvenia.area.R.id.tv_search_result_local_name);
            itemView.setOnClickListener(itemClickListener);
        }

    }

    public SearchCityLiveAdapter(Context pContext) {
        super(pContext);
    }

    /**
     * Measures the view with unconstrained specs so it takes its natural size, lays it out at
     * exactly that size, then returns its drawing cache. Any exception gives null, which the
     * caller treats as having no badge.
     */
    private static Bitmap captureViewBitmap(View view) {
        try {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
            return view.getDrawingCache();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Colors every match of keyWord in the view's current text. Backslashes are doubled first so
     * they match literally; otherwise the keyword is compiled as a case-sensitive regular
     * expression. If compiling or matching throws, the text is set back with whatever spans were
     * added before the failure. Example: "an" in "Anshan" colors only characters 4 to 6, because
     * "An" differs in case.
     */
    private void highlightKeyword(TextView textView, String keyWord) {
        keyWord = keyWord.replaceAll("\\\\", "\\\\\\\\");
        Spannable spannable = new SpannableString(textView.getText());
        try {
            Pattern pattern = Pattern.compile(keyWord);
            Matcher matcher = pattern.matcher(spannable);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan span = new ForegroundColorSpan(DeviceTool.getColor(R.color.c_4294ea));
                spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception ex) {
        }
        textView.setText(spannable);
    }

    /**
     * A value containing "#" goes through Color.parseColor. Any other non-empty value is read as a
     * bare hex number and forced opaque, so "ff8800" parses to 0xFF8800 and becomes 0xFFFF8800.
     * Null, empty or unparseable values keep defaultColor. The same color is passed as both
     * setColors arguments.
     */
    private void applyLabelColor(int defaultColor, String color, CircleBoundTextView textView) {
        int mColor = defaultColor;
        if (color != null && !color.equals("")) {
            if (color.contains("#")) {
                try {
                    mColor = Color.parseColor(color);
                } catch (Exception e) {
                    /* Nothing to do */
                }
            } else {
                try {
                    mColor = Integer.parseInt(color, 16);
                } catch (Exception e) {
                    /* Nothing to do */
                }
                // Setting the alpha byte keeps a six-digit value from being fully transparent; the
                // default color already has this byte set, so it is unchanged.
                mColor |= 0x00000000ff000000;
            }
        }
        textView.setColors(mColor,mColor);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * Appends rather than replaces. The new keyword then applies to earlier rows too, because
     * notifyDataSetChanged rebinds them all.
     */
    public void addCities(List<CitySearchResultData> cities, String keyWord) {
        this.keyword = keyWord;
        this.cities.addAll(cities);
        notifyDataSetChanged();
    }

    public void clearCities() {
        if (cities != null) {
            cities.clear();
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Only the first label in this list is ever shown.
        final  List<CitySearchResultData.CityLable> mCityLabels = cities.get(position).city_lable;
        CitySearchResultData resultData = cities.get(position);

        // Prefers the local name and falls back to the plain name.
        String cityName = null;
        if (!TextUtils.isEmpty(resultData.localName)) {
            cityName = resultData.localName;
        } else {
            cityName = resultData.name;
        }
        //获取本地信息
        String province = resultData.localPname;
        String country = resultData.localCounname;


        if (TextUtils.isEmpty(cityName)) {
            cityName = "";
        }
        // Each level is prefixed with the part built so far, but only when that part is non-empty.
        // City "Hangzhou", province "Zhejiang" and country "China" give "Hangzhou, Zhejiang,
        // China"; with an empty city and province, the country stands alone.
        if (!TextUtils.isEmpty(cityName)) {
            if (TextUtils.isEmpty(province)) {
                province = cityName;
            } else {
                province = cityName + ", " + province;
            }
        }

        if (!TextUtils.isEmpty(province)) {
            if (TextUtils.isEmpty(country)) {
                country = province;
            } else {
                country = province + ", " + country;
            }
        }
        // The row line is hidden only when there is neither text nor any label.
        if (TextUtils.isEmpty(country) && (mCityLabels == null || mCityLabels.size() <= 0)) {
            itemViewHolder.localCountryView.setVisibility(View.GONE);
        } else {
            if (country == null) {
                country = "";
            }
            if (mCityLabels != null && mCityLabels.size() > 0) {
                CitySearchResultData.CityLable label = mCityLabels.get(0);
                // A label with a null or empty name is treated as if there were no label.
                if (label != null && label.name != null && !label.name.equals("")) {
                    itemViewHolder.labelView = new CircleBoundTextView(context);
                    itemViewHolder.labelView.setTextSize(11);
                    itemViewHolder.labelView.setTextColor(ContextCompat.getColor(context, com.garvenia.area.R.color.white));
                    // The dimension resource is converted to whole pixels for horizontal padding;
                    // vertical padding stays zero.
                    int padding_5 = (int) context.getResources().getDimension(com.garvenia.area.R.dimen.margin_5dp);
                    itemViewHolder.labelView.setPadding(padding_5, 0, padding_5, 0);
                    itemViewHolder.labelView.setGravity(Gravity.CENTER);
                    itemViewHolder.labelView.setIncludeFontPadding(false);

                    itemViewHolder.labelView.setText(label.name);
                    //设置颜色
                    applyLabelColor(0xFF0097E0, label.color, itemViewHolder.labelView);

                    // The text becomes the country string, two spaces, then the label name, and
                    // the image span covers exactly the label-name characters, so the badge bitmap
                    // is drawn in their place. Example: "Rome, Italy" has 11 characters, so the
                    // span starts at 13 and runs for the length of the name.
                    if (captureViewBitmap(itemViewHolder.labelView) != null) {
                        VerticalImageSpan imageSpan = new VerticalImageSpan(context, captureViewBitmap(itemViewHolder.labelView));
                        SpannableString ss = new SpannableString(country + "  " + label.name);
                        ss.setSpan(imageSpan, (country + "  ").length(), (country + "  ").length() + label.name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        itemViewHolder.localCountryView.setText(ss);
                        itemViewHolder.localCountryView.setVisibility(View.VISIBLE);
                    } else {
                        // If the badge could not be captured, the row shows plain text, or hides
                        // when that text is empty.
                        if (!TextUtils.isEmpty(country)) {
                            itemViewHolder.localCountryView.setVisibility(View.VISIBLE);
                            itemViewHolder.localCountryView.setText(country);
                        } else {
                            itemViewHolder.localCountryView.setVisibility(View.GONE);
                            itemViewHolder.localCountryView.setText("");
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(country)) {
                        itemViewHolder.localCountryView.setVisibility(View.VISIBLE);
                        itemViewHolder.localCountryView.setText(country);
                    } else {
                        itemViewHolder.localCountryView.setVisibility(View.GONE);
                        itemViewHolder.localCountryView.setText("");
                    }
                }
            } else {
                // Reached only when there are no labels, so the country text is non-empty here.
                itemViewHolder.localCountryView.setVisibility(View.VISIBLE);
                itemViewHolder.localCountryView.setText(country);
            }
        }
        //高亮搜索关键词
        if (itemViewHolder.localCountryView != null) {
            // Highlighting runs after the text is final, so the label-name characters under the
            // badge are matched as well.
            highlightKeyword(itemViewHolder.localCountryView, keyword);
        }
        // Read back by the fragment's click listener to find which city was tapped.
        itemViewHolder.itemView.setTag(resultData);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; the RecyclerView
        // attaches it.
        View view = inflater.inflate(R.layout.rv_item_search_live, parent, false);
        return new ItemViewHolder(view);
    }
}
