/*
 * Builds the shortcut row as a horizontal LinearLayout of ImageTextVerView cells, one per module.
 * Cell width is the screen width split over at most four columns. A module goes to its ad control
 * when it is marked as an ad and the map has a control for its index. The row is rebuilt on every
 * bind, and init only asks for a rebind.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.home.view.ImageTextVerView;
import com.dradenix.tool.DeviceTool;

import java.util.List;
import java.util.Map;

/**
 * The row of shortcut modules under the banners; a module slot that an ad control holds shows the
 * ad instead.
 */
public class QuickNavigationItemPresenter extends AbsHomePresenter<Object> {

    /**
     * Caps the split, so with more than four modules each cell still takes a quarter of the
     * screen.
     */
    private static final int COLUMNS = 4;

    private List<HomePageInfo.Module> modules;
    private Map<Integer, CommonAdControl> adControlMap;
    private String backgroundUrl;

    public QuickNavigationItemPresenter(Context context, Object callback) {
        super(context, callback);
    }

    public void setModuleList(List<HomePageInfo.Module> modules, Map<Integer, CommonAdControl> adControlMap) {
        this.modules = modules;
        this.adControlMap = adControlMap;
    }

    /**
     * The row is built anew at its next bind.
     */
    public void init() {
        requestRefresh();
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Given the ll_content id, which the shared section layout also uses for its content.
        row.setId(R.id.ll_content);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // Cells are made anew on each bind, so old ones are cleared first or they would build up.
        row.removeAllViews();
        if (modules == null) {
            // With no modules the row stays empty and the section is not marked loaded.
            return;
        }
        // Math.max keeps an empty list from dividing by zero. For a 1080 px screen, 3 modules give
        // 360 px each and 6 modules give 270 px each.
        int width = DeviceTool.getScreenWidth() / Math.max(1, Math.min(COLUMNS, modules.size()));
        for (int i = 0; i < modules.size(); i++) {
            HomePageInfo.Module module = modules.get(i);
            ImageTextVerView itemView = new ImageTextVerView(context);
            itemView.setWidth(width);
            // The map is keyed by module index, so the ad for the third module sits under key 2.
            CommonAdControl adControl = adControlMap == null ? null : adControlMap.get(i);
            // A module marked as ad without a control falls back to being shown as a normal
            // module.
            if (module.isAd && adControl != null) {
                itemView.bindAd(module, adControl);
            } else {
                itemView.bindModule(module);
            }
            row.addView(itemView);
        }
        markLoaded();
    }
}
