/*
 * List adapter for city search results. getView builds two text lines for each result. The first
 * joins name, pname and counname with ", ". The second joins the local-language fields the same
 * way and can be followed by the first city label, drawn as a coloured badge image. Every
 * occurrence of AddAreaFragment.searchKeyword in both lines is then coloured blue. Tapping a row
 * sends message 112 when the city is already added and singleSelect is false. Otherwise it sends
 * 1122 with the id in arg1, logs two events, and sends 1002 carrying a CityItemRecord.
 */
package com.garvenia.area;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.areamanagement.entity.CityItemRecord;
import com.dradenix.circlebound.CircleBoundTextView;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.ugc.bean.CitySearchResultData;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：搜索结果列表Adapter
 */

public class CityListResultAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    private List<CitySearchResultData> results;
    /**
     * The constructor copies the caller's entries into this list, so later changes to the caller's
     * list do not affect isCityAdded.
     */
    private List<AreaInfo> addedAreas = new ArrayList<AreaInfo>();
    private Handler handler;
    /**是否是单选*/
    private boolean singleSelect;

    public CityListResultAdapter(final Context context, final List<CitySearchResultData> results,
                                 final List<AreaInfo> addedAreas, final Handler handler, final boolean singleSelect) {
        this.context = context;
        this.singleSelect = singleSelect;
        inflater = LayoutInflater.from(context);
        this.results = results;
        this.handler = handler;
        this.addedAreas.addAll(addedAreas);
    }

    /**
     * Cached in the row's tag. labelView is replaced with a new badge view on each bind that draws
     * a label.
     */
    class ResultViewHolder {
        /** 搜索结果，中文*/
        TextView nameView;
        /** 搜索结果，本地语言*/
        TextView localNameView;
        /** 卫星图标签*/
        CircleBoundTextView labelView;
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural size. It is then laid out at that
     * size, and its drawing cache is returned as the bitmap. Any exception is logged and yields
     * null, which the caller treats as "no badge".
     */
    private static Bitmap viewToBitmap(View view) {
        try {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
            view.buildDrawingCache();
            return view.getDrawingCache();
        } catch (Exception e) {
            MJLogger.e("CityListResultAdapter", e);
            return null;
        }

    }

    /**
     * Only non-location entries count, so a location entry with the same cityId does not mark the
     * result as added.
     */
    private boolean isCityAdded(int cityId) {
        MJLogger.log("MJCityId", "cityId = " + cityId);
        for (AreaInfo areaInfo : addedAreas) {
            if (areaInfo.cityId == cityId && !areaInfo.isLocation) {
                return true;
            }
        }
        return false;
    }

    /**
     * The CityItemRecord sent here carries only the id and name from the search result.
     */
    private void sendCityAddMessage(CitySearchResultData data) {
        final Bundle bundle;
        final Message msg = new Message();
        final int id = data.id;
        final String name = data.name;
        bundle = new Bundle();
        final CityItemRecord cityItem = new CityItemRecord();
        cityItem.cityID = id;
        cityItem.cityName = name;
        bundle.putParcelable("city", cityItem);
        msg.what = 1002;
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    private void highlightKeyword(final TextView textView, final String keyword) {
        // Pattern.quote makes the keyword match literally. For example, "St." matches only "St."
        // and not "Sta", because the dot is not treated as a wildcard.
        String search_keyword = Pattern.quote(keyword);
        // The SpannableString constructor copies existing spans from the text, so a label
        // ImageSpan set earlier stays in place while the highlights are added.
        SpannableString spannableString = new SpannableString(textView.getText());
        Pattern p = Pattern.compile(search_keyword);
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    /**
     * A colour containing '#' goes through Color.parseColor. Any other colour is read as hex
     * digits and forced opaque. Example: "FF5500" becomes 0xFF5500, then 0xFFFF5500 after the OR.
     * A null, empty or unparsable colour keeps defaultTextColor.
     */
    private void applyLabelColor(int defaultTextColor, String color, CircleBoundTextView labelView) {
        int colorInt = defaultTextColor;
        if (color != null && !color.equals("")) {
            if (color.contains("#")) {
                try {
                    colorInt = Color.parseColor(color);
                } catch (Exception e) {
                    MJLogger.e("CityListResultAdapter", e);
                    // 出现异常则使用默认
                }
            } else {
                try {
                    colorInt = Integer.parseInt(color, 16);
                } catch (Exception e) {
                    MJLogger.e("CityListResultAdapter", e);
                    //使用默认
                }
                // parseInt on six hex digits leaves the alpha byte at zero, which would draw
                // invisibly, so full alpha is ORed in. A default that is already opaque is
                // unaffected.
                colorInt |= 0xff000000;
            }
        }
        labelView.setColors(colorInt, colorInt);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(final int i) {
        // Positions past the end return null, which makes the click handler skip message 1002.
        if (i < results.size()) {
            return results.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row is disabled, so ListView item clicks never fire; taps go only through the listener
     * set on each row view.
     */
    @Override
    public boolean isEnabled(final int i) {
        return false;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        ResultViewHolder holder = null;
        if (view == null) {
            holder = new ResultViewHolder();
            view = inflater.inflate(R.layout.add_city_search_list_item, viewGroup, false);
            holder.nameView = view.findViewById(R.id.tv_search_result_name);
            holder.localNameView = view.findViewById(R.id.tv_search_result_local_name);
            view.setTag(holder);
        } else {
            holder = (ResultViewHolder) view.getTag();
        }
        if (results.size() > 0) {
            final List<CitySearchResultData.CityLable> city_lable = results.get(position).city_lable;
            final int id = results.get(position).id;
            String name = results.get(position).name;
            String pname = "";
            String counname = "";
            // Example: name "A", pname "B", counname "C" gives "A, B, C". With name empty, the
            // result is "B, C". With name and pname both empty, it is just "C", so empty parts
            // never leave stray commas.
            name = (TextUtils.isEmpty(name)) ? "" : name;
            pname = results.get(position).pname;
            counname = results.get(position).counname;
            if (!TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(pname)) {
                    pname = name + ", " + pname;
                } else {
                    pname = name;
                }

            }
            if (!TextUtils.isEmpty(pname)) {
                if (!TextUtils.isEmpty(counname)) {
                    counname = pname + ", " + counname;
                } else {
                    counname = pname;
                }
            }
            if (!TextUtils.isEmpty(counname)) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(counname);
            } else {
                // Hidden and cleared because a recycled row may still hold text from an earlier
                // result.
                holder.nameView.setVisibility(View.GONE);
                holder.nameView.setText("");

            }
            String localName = "";
            String localPName = "";
            String localCounName = "";

            localName = results.get(position).localName;
            localPName = results.get(position).localPname;
            localCounName = results.get(position).localCounname;
            localName = (TextUtils.isEmpty(localName)) ? "" : localName;
            if (!TextUtils.isEmpty(localName)) {
                if (!TextUtils.isEmpty(localPName)) {
                    localPName = localName + ", " + localPName;
                } else {
                    localPName = localName;
                }
            }
            if (!TextUtils.isEmpty(localPName)) {
                if (!TextUtils.isEmpty(localCounName)) {
                    localCounName = localPName + ", " + localCounName;
                } else {
                    localCounName = localPName;
                }
            }
            // 当前地区名字为空，并且卫星标签为空才隐藏本地语言区域
            if (TextUtils.isEmpty(localCounName) && (city_lable == null || city_lable.size() <= 0)) {
                holder.localNameView.setVisibility(View.GONE);
            } else {     //如果有一个不为空则显示本地语言
                // A null local line becomes "" so that concatenating it with the label does not
                // produce the text "null".
                localCounName = (localCounName == null) ? "" : localCounName;
                // 当卫星图标签大于0，需要显示内容
                if (city_lable != null && city_lable.size() > 0) {
                    final CitySearchResultData.CityLable lable = city_lable.get(0);
                    if (lable != null && lable.name != null && !lable.name.equals("")) {
                        // A new CircleBoundTextView is created only to be drawn into a bitmap; it
                        // is never added to the layout.
                        holder.labelView = new CircleBoundTextView(context);
                        holder.labelView.setTextSize(11);
                        holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        int padding = (int) context.getResources().getDimension(R.dimen.margin_5dp);
                        holder.labelView.setPadding(padding, 0, padding, 0);
                        holder.labelView.setGravity(Gravity.CENTER);
                        holder.labelView.setIncludeFontPadding(false);
                        holder.labelView.setText(lable.name);
                        // 0xFF0097E0 is used whenever the label colour is missing or cannot be
                        // parsed.
                        applyLabelColor(0xFF0097E0, lable.color, holder.labelView);
                        Bitmap bit = viewToBitmap(holder.labelView);
                        if (bit != null) {
                            VerticalImageSpan imageSpan = new VerticalImageSpan(context, viewToBitmap(holder.labelView));
                            SpannableString spannableString
                                    = new SpannableString(localCounName + "  " + lable.name);
                            // Example: localCounName "Ab" and label "Sat" give the text "Ab  Sat".
                            // The span covers offsets 4 to 7, so the badge image replaces the
                            // label characters after the two spaces.
                            spannableString.setSpan(imageSpan,
                                                    (localCounName + "  ").length(), (localCounName + "  ").length() + lable.name.length(),
                                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            holder.localNameView.setText(spannableString);
                            holder.localNameView.setVisibility(View.VISIBLE);
                        } else {
                            // 标签图片生成失败，不显示标签
                            if (!TextUtils.isEmpty(localCounName)) {
                                holder.localNameView.setVisibility(View.VISIBLE);
                                holder.localNameView.setText(localCounName);
                            } else {
                                holder.localNameView.setVisibility(View.GONE);
                                holder.localNameView.setText("");

                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(localCounName)) {
                            holder.localNameView.setVisibility(View.VISIBLE);
                            holder.localNameView.setText(localCounName);
                        } else {
                            holder.localNameView.setVisibility(View.GONE);
                            holder.localNameView.setText("");
                        }
                    }
                } else {
                    // Reached when there is no label and localCounName is non-empty, because the
                    // outer check already ruled out both being empty.
                    holder.localNameView.setVisibility(View.VISIBLE);
                    holder.localNameView.setText(localCounName);
                }
            }
            // Highlighting runs after all text is set, so it also covers the joined text that
            // includes the label.
            if (holder.nameView != null) {
                highlightKeyword(holder.nameView, AddAreaFragment.searchKeyword);
            }
            if (holder.localNameView != null) {
                highlightKeyword(holder.localNameView, AddAreaFragment.searchKeyword);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Message msg;
                    //非单选且城市已添加时，发送城市已存在的消息
                    if (!singleSelect && isCityAdded(id)) {
                        // Removing pending 112 messages first means rapid taps leave at most one
                        // of them queued.
                        handler.removeMessages(112);
                        handler.sendMessage(handler.obtainMessage(112));
                    } else {
                        msg = new Message();
                        msg.what = 1122;
                        msg.arg1 = id;
                        handler.sendMessage(msg);
                        EventManager.getInstance().onEvent(EVENT_TAG.CITY_ADD, "3");
                        EventManager.getInstance().onEvent(EVENT_TAG.NEW_LIVEVIEW_SEARCH_RESULT, "1");

                        // The record is fetched again through getItem with the captured position,
                        // so a position beyond the current results sends no 1002 message.
                        final CitySearchResultData resultData = (CitySearchResultData) getItem(position);
                        if (resultData != null) {
                            sendCityAddMessage(resultData);
                        }
                    }
                }
            });
        }
        return view;
    }

}
