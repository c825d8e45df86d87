/*
 * Fills a spot's description card from a SakuraDetailInfo: tree count and varieties, introduction,
 * door state, opening time, address and transport lines. bindInfo formats each part with a string
 * resource. It hides the tree-description row and its divider when both count and varieties are
 * empty, and hides the transport row when either route is missing.
 */
package com.dradenix.sakura.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradenix.http.sakura.entity.SakuraDetailInfo;
import com.dradenix.sakura.R;
import com.dradenix.tool.AppDelegate;

import java.util.List;

public class SakuraDetailSpotSakuraPresenter {
    private TextView introduceText;
    private DetailInfomationView informationView;
    private DetailInfomationView busView;
    private DetailInfomationView sakuraDescView;
    private View sakuraDescDivider;

    public SakuraDetailSpotSakuraPresenter(View rootView) {
        sakuraDescView = rootView.findViewById(R.id.sakura_spot_sakura_desc);
        informationView = rootView.findViewById(R.id.sakura_spot_information);
        busView = rootView.findViewById(R.id.sakura_spot_bus);
        introduceText = rootView.findViewById(R.id.spot_introduce);
        sakuraDescDivider = rootView.findViewById(R.id.sakura_spot_sakura_desc_divider);
    }

    /**
     * Joins the names with the ideographic comma, so ["A", "B", "C"] gives "A、B、C"; a null or
     * empty list returns an empty string.
     */
    private String joinVarieties(List<String> varieties) {
        if (varieties == null || varieties.isEmpty()) {
            return "";
        }

        StringBuilder s = new StringBuilder();
        if (varieties.size() > 0) {
            s.append(varieties.get(0));
            for (int i = 1; i < varieties.size(); i++) {
                s.append("、").append(varieties.get(i));
            }
        }

        return s.toString();
    }

    public void bindInfo(SakuraDetailInfo info) {
        // An empty string marks a missing part, so the visibility check below can test both parts
        // with TextUtils.isEmpty.
        String sakuraNum = "";
        if (!TextUtils.isEmpty(info.sakura_num)) {
            sakuraNum = AppDelegate.getAppContext().getString(R.string.sakura_num, info.sakura_num);
        }

        String sakuraVariety = "";
        if (info.spot_sakura_variety != null && !info.spot_sakura_variety.isEmpty()) {
            sakuraVariety = AppDelegate.getAppContext().getString(R.string.sakura_variety,
                    joinVarieties(info.spot_sakura_variety));
        }

        if (TextUtils.isEmpty(sakuraNum) && TextUtils.isEmpty(sakuraVariety)) {
            sakuraDescView.setVisibility(View.GONE);
            sakuraDescDivider.setVisibility(View.GONE);
        } else {
            // The third line of the row is left blank because only two facts go here.
            sakuraDescView.setDetailText(sakuraNum, sakuraVariety, "");
        }

        introduceText.setText(info.spot_desc);

        // The information row is filled on every bind, with no emptiness check on these three
        // fields.
        String doorState = AppDelegate.getAppContext().getString(R.string.spot_door_state, info.spot_door_state);
        String openTime = AppDelegate.getAppContext().getString(R.string.spot_open_time, info.spot_open_time);
        String address = AppDelegate.getAppContext().getString(R.string.spot_address, info.spot_address);
        informationView.setDetailText(doorState, openTime, address);

        // Both the bus and the drive line are required; if either is empty, the whole row is
        // hidden instead of being shown half-filled.
        if (TextUtils.isEmpty(info.drive_line) || TextUtils.isEmpty(info.bus_line)) {
            busView.setVisibility(View.GONE);
        } else {
            String bus = AppDelegate.getAppContext().getString(R.string.spot_bus, info.bus_line);
            String drive = AppDelegate.getAppContext().getString(R.string.spot_drive, info.drive_line);
            busView.setDetailText(bus, drive, "");
        }
    }
}
