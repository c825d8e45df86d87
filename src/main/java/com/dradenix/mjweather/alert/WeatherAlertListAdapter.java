/*
 * Feeds a list view of weather alerts, one row per alert, plus a promo panel inside the first row.
 * setAlerts sorts the alerts newest first and must run before rows are bound. getView delegates to
 * bindItemView, which reuses row views through a ViewHodler stored as a tag and fills each row's
 * icon, title, cleaned text and a grid of notices built from two id-keyed resource maps. Binding
 * row 0 captures its panel container in optLayout and replays the promo JSON stored in preferences
 * through showPhotoAlert, which does nothing until that container exists.
 */
package com.dradenix.mjweather.alert;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.AlertInfo;
import com.dradenix.http.snsforum.entity.PhotoAlertResult;
import com.dradenix.mjweather.R;
import com.dradenix.open.OpenNewPage;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.webview.BrowserActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherAlertListAdapter extends BaseAdapter {
    private Context context;
    private List<AlertList.Alert> alerts;
    private LayoutInflater inflater;
    /**
     * Maps notice ids 1 to 30 to the drawable shown in the notices grid; textResMap uses the same
     * keys for the caption string.
     */
    private ArrayMap<Integer, Integer> iconMap;
    private ArrayMap<Integer, Integer> textResMap;
    /**
     * Starts as the constructor's city id; if it is empty when the promo panel is shown, it is
     * filled from the current area's city id and kept for later events.
     */
    private String cityIdText;
    /**
     * Container of the promo panel in the row bound at position 0; it stays null until that row is
     * bound, and showPhotoAlert checks it.
     */
    private LinearLayout optLayout;
    /**
     * Group 1 is the optional carriage return and group 2 the line feed, so a match with no group
     * 1 is a line feed standing alone.
     */
    String lineBreakRegex = "(\\r)?(\\n)";

    public WeatherAlertListAdapter(Context context, String cityId) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.cityIdText = cityId;
        initResourceMaps();
    }

    private void initResourceMaps() {
        iconMap = new ArrayMap<>(30);
        iconMap.put(1, R.drawable.alert_1);
        iconMap.put(2, R.drawable.alert_2);
        iconMap.put(3, R.drawable.alert_3);
        iconMap.put(4, R.drawable.alert_4);
        iconMap.put(5, R.drawable.alert_5);
        iconMap.put(6, R.drawable.alert_6);
        iconMap.put(7, R.drawable.alert_7);
        iconMap.put(8, R.drawable.alert_8);
        iconMap.put(9, R.drawable.alert_9);
        iconMap.put(10, R.drawable.alert_10);
        iconMap.put(11, R.drawable.alert_11);
        iconMap.put(12, R.drawable.alert_12);
        iconMap.put(13, R.drawable.alert_13);
        iconMap.put(14, R.drawable.alert_14);
        iconMap.put(15, R.drawable.alert_15);
        iconMap.put(16, R.drawable.alert_16);
        iconMap.put(17, R.drawable.alert_17);
        iconMap.put(18, R.drawable.alert_18);
        iconMap.put(19, R.drawable.alert_19);
        iconMap.put(20, R.drawable.alert_20);
        iconMap.put(21, R.drawable.alert_21);
        iconMap.put(22, R.drawable.alert_22);
        iconMap.put(23, R.drawable.alert_23);
        iconMap.put(24, R.drawable.alert_24);
        iconMap.put(25, R.drawable.alert_25);
        iconMap.put(26, R.drawable.alert_26);
        iconMap.put(27, R.drawable.alert_27);
        iconMap.put(28, R.drawable.alert_28);
        iconMap.put(29, R.drawable.alert_29);
        iconMap.put(30, R.drawable.alert_30);

        textResMap = new ArrayMap<>(30);
        textResMap.put(1, R.string.weather_alert_1);
        textResMap.put(2, R.string.weather_alert_2);
        textResMap.put(3, R.string.weather_alert_3);
        textResMap.put(4, R.string.weather_alert_4);
        textResMap.put(5, R.string.weather_alert_5);
        textResMap.put(6, R.string.weather_alert_6);
        textResMap.put(7, R.string.weather_alert_7);
        textResMap.put(8, R.string.weather_alert_8);
        textResMap.put(9, R.string.weather_alert_9);
        textResMap.put(10, R.string.weather_alert_10);
        textResMap.put(11, R.string.weather_alert_11);
        textResMap.put(12, R.string.weather_alert_12);
        textResMap.put(13, R.string.weather_alert_13);
        textResMap.put(14, R.string.weather_alert_14);
        textResMap.put(15, R.string.weather_alert_15);
        textResMap.put(16, R.string.weather_alert_16);
        textResMap.put(17, R.string.weather_alert_17);
        textResMap.put(18, R.string.weather_alert_18);
        textResMap.put(19, R.string.weather_alert_19);
        textResMap.put(20, R.string.weather_alert_20);
        textResMap.put(21, R.string.weather_alert_21);
        textResMap.put(22, R.string.weather_alert_22);
        textResMap.put(23, R.string.weather_alert_23);
        textResMap.put(24, R.string.weather_alert_24);
        textResMap.put(25, R.string.weather_alert_25);
        textResMap.put(26, R.string.weather_alert_26);
        textResMap.put(27, R.string.weather_alert_27);
        textResMap.put(28, R.string.weather_alert_28);
        textResMap.put(29, R.string.weather_alert_29);
        textResMap.put(30, R.string.weather_alert_30);
    }

    /**
     * 把部分换行符(\n)直接过滤掉
     */
    public String stripLineBreaks(final String original) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }
        // Matching runs over the unchanged original, so edits to ret do not affect which matches
        // are found.
        String ret = original;
        Pattern pattern = Pattern.compile(lineBreakRegex);
        Matcher matcher = pattern.matcher(ret);
        while (matcher.find()) {
            // Only a bare line feed triggers a removal; for "a\r\nb" the one match has group 1
            // set, so the text comes back unchanged.
            if (matcher.group(1) == null) {
                ret = ret.replace(matcher.group(), "");
            }
        }
        return ret;
    }

    /**
     * Each notice id must be a key in both maps (1 to 30); an id outside that range gives a null
     * resource id, and getString on it throws when unboxing. A null mNotices gives an empty
     * adapter.
     */
    public SimpleAdapter buildNoticeAdapter(AlertList.Alert alert) {
        // The keys "image" and "text" in each map are bound, in that order, to the icon image and
        // title views of the grid item layout.
        List<Map<String, Object>> data = new ArrayList<>();
        final List<Integer> notices = alert.mNotices;

        for (int i = 0; notices != null && i < notices.size(); ++i) {
            int id = notices.get(i);
            Map<String, Object> item = new HashMap<>();
            item.put("image", iconMap.get(id));
            item.put("text", context.getString(textResMap.get(id)));
            data.add(item);
        }
        return new SimpleAdapter(context, data,
                R.layout.activity_weather_alert_pager_guide_icon_item, new String[]{"image", "text"}, new int[]{
                R.id.iv_weather_alert_guide_icon_image, R.id.tv_weather_alert_guide_icon_title});
    }

    public View bindItemView(int position, View convertView, boolean matchParent) {
        ViewHodler viewhodler;
        // New rows are inflated and their child views looked up once; recycled rows fetch the
        // cached holder from the tag keyed by the row id.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_weather_alert_list_item, null);
            // The full-width layout params are applied only when a row is inflated, so a recycled
            // row keeps the params it was created with; getView always passes false.
            if (matchParent) {
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            viewhodler = new ViewHodler();
            LinearLayout alertLayout = (LinearLayout) convertView.findViewById(R.id.ll_alert_detail);
            viewhodler.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_title);
            viewhodler.iconImage = (ImageView) convertView.findViewById(R.id.iv_alert_icon_image);
            viewhodler.iconTitle = (TextView) convertView.findViewById(R.id.tv_alert_icon_title);
            viewhodler.defenseView = (TextView) convertView.findViewById(R.id.tv_alert_defense);
            viewhodler.contentView = (TextView) convertView.findViewById(R.id.tv_alert_content);
            viewhodler.guidesGrid = (GridView) convertView.findViewById(R.id.gv_alert_defense_guides);
            viewhodler.optContainer = (LinearLayout) convertView.findViewById(R.id.ll_opt);

            convertView.setTag(R.id.rl_item_alert, viewhodler);
        } else {
            viewhodler = (ViewHodler) convertView.getTag(R.id.rl_item_alert);
        }

        // The first row hosts the promo panel; the stored JSON is read and parsed each time row 0
        // is bound, and nothing is shown when the preference is empty.
        if (position == 0) {
            optLayout = viewhodler.optContainer;
            String jsonAlertResult = new DefaultPrefer().getAlertOptInfo();
            if (!TextUtils.isEmpty(jsonAlertResult)) {
                Gson gson = new Gson();
                PhotoAlertResult result = gson.fromJson(jsonAlertResult, PhotoAlertResult.class);
                showPhotoAlert(result);
            }
        }
        // Requires setAlerts to have been called with a list covering this position; mIcon must be
        // numeric text, or parseInt throws NumberFormatException.
        final AlertList.Alert alert = this.alerts.get(position);
        final AlertInfo info = new AlertInfo(Integer.parseInt(alert.mIcon), alert.mName);
        // The AlertInfo flag picks between its fallback icon and the icon resolved for this alert.
        if (info.useDefaultIcon) {
            viewhodler.iconImage.setImageResource(info.defaultIconId);
        } else {
            viewhodler.iconImage.setImageResource(info.iconId);
        }
        viewhodler.iconTitle.setText(alert.mName);

        // Null or empty content becomes "" before trimming and line-break stripping.
        final String alertText = TextUtils.isEmpty(alert.mContent) ? "" : alert.mContent.trim();
        viewhodler.contentView.setText(stripLineBreaks(alertText));

        viewhodler.guidesGrid.setAdapter(buildNoticeAdapter(alert));

        // The defense label is hidden when there are no notices, matching the empty grid built
        // above.
        final List<Integer> alertNotices = alert.mNotices;
        if ((alertNotices == null) || alertNotices.isEmpty()) {
            viewhodler.defenseView.setVisibility(View.GONE);
        } else {
            viewhodler.defenseView.setVisibility(View.VISIBLE);
        }
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewhodler.titleLayout.getLayoutParams();
        // Both branches set the margin because recycled rows carry over the margin set for their
        // previous position; only the first row gets a 5dp top gap.
        if (position > 0) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(0, DeviceTool.dpToPx(5.0F), 0, 0);
        }
        viewhodler.titleLayout.setLayoutParams(layoutParams);
        return convertView;
    }

    /**
     * The given list is sorted in place, so the caller's list order changes as well; a null list
     * makes Collections.sort throw.
     */
    public void setAlerts(List<AlertList.Alert> list) {
        this.alerts = list;
        Collections.sort(alerts, new ComparatorAlert());
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return (this.alerts != null && !this.alerts.isEmpty()) ? this.alerts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null, rather than throwing, while no alerts are set.
        return (this.alerts != null && !this.alerts.isEmpty()) ? this.alerts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return bindItemView(position, convertView, false);
    }

    /**
     * Holds the row's child views so rebinding avoids repeated lookups; optContainer is used only
     * when the row is at position 0.
     */
    class ViewHodler {
        public LinearLayout titleLayout;
        public ImageView iconImage;
        public TextView iconTitle;
        public TextView defenseView;
        public TextView contentView;
        public GridView guidesGrid;
        public LinearLayout optContainer;
    }

    /**
     * Orders alerts newest first: with left published at 100 and right at 200, compare returns 1,
     * so left sorts after right.
     */
    public class ComparatorAlert implements Comparator<AlertList.Alert> {

        @Override
        public int compare(AlertList.Alert lieft, AlertList.Alert right) {
            return lieft.mPublishTime < right.mPublishTime ? 1 : -1;
        }

    }

    /**
     * The result must be non-null. It is ignored until row 0 has been bound, and the panel appears
     * only when show_flag is 1; showing it also records a display event with the city id.
     */
    public void showPhotoAlert(final PhotoAlertResult alertResult) {
        if (optLayout != null) {
            if (alertResult.show_flag == 1) {
                if (TextUtils.isEmpty(cityIdText)) {
                    cityIdText = String.valueOf(MJAreaManager.getCurrentArea().cityId);
                }
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_ALARM_CAMERA, cityIdText);
                optLayout.setVisibility(View.VISIBLE);
                ImageView optImage = (ImageView) optLayout.findViewById(R.id.iv_opt_icon);
                TextView optTextView = (TextView) optLayout.findViewById(R.id.tv_opt_content);
                Picasso.with(context).load(alertResult.show_img).into(optImage);
                optTextView.setText(alertResult.show_msg);
                // Each call replaces any earlier listener. A click always records an event, then
                // opens the web page when jump_type is 1 and a URL is set, or the in-app page when
                // jump_type is 0 and a parameter is set; any other combination does nothing more.
                optLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_ALARM_CAMERA_CLICK, cityIdText);

                        if (alertResult.jump_type == 1 && !TextUtils.isEmpty(alertResult.h5_url)) {
                            Intent intent = new Intent(context, BrowserActivity.class);
                            intent.putExtra("target_url", alertResult.h5_url);
                            context.startActivity(intent);
                        } else if (alertResult.jump_type == 0 && !TextUtils.isEmpty(alertResult.native_param)) {
                            OpenNewPage openLink = new OpenNewPage(v.getContext());
                            openLink.jumpToNewPage(alertResult.native_param);
                        }
                    }
                });
            }
        }

    }


}
