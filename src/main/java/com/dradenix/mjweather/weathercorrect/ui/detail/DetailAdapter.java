/*
 * Binds each feedback record to a list row. The row shows the adoption status with an icon, the
 * location, a relative creation time, a thumbnail, and icons for the "from" and "to" weather.
 * onCreateViewHolder saves the parent context and builds an icon model. onBindViewHolder depends
 * on both, and RecyclerView always creates a holder before binding it. Tapping a thumbnail that
 * has an artwork URL opens DetailImagePreview over the activity.
 */
package com.dradenix.mjweather.weathercorrect.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.sfc.entity.WeatherCorrectDetailResp;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.feed.utils.DateUtils;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;

import java.util.List;

class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailHolder> {
    private Context context;
    private List<WeatherCorrectDetailResp.CorrectDetail> details;
    private WeatherCorrectModel model;

    public DetailAdapter(List<WeatherCorrectDetailResp.CorrectDetail> details) {
        this.details = details;
    }

    /**
     * Status 1 maps to unadopted and status 2 maps to computing. Every other value, including 0,
     * keeps the adopted drawable and label set in the declarations.
     */
    private void bindStatus(TextView tvStatus, int status) {
        int adopted = R.drawable.wc_detail_adopt;
        String label = AppDelegate.getAppContext().getString(R.string.weather_feedback_adopted);
        switch (status) {
            case 1:
                adopted = R.drawable.wc_detail_unadopt;
                label = AppDelegate.getAppContext().getString(R.string.weather_feedback_unadopted);
                break;
            case 2:
                adopted = R.drawable.wc_detail_computing;
                label = AppDelegate.getAppContext().getString(R.string.weather_feedback_caculate);
                break;
            default:
                break;
        }
        Drawable drawable = AppDelegate.getAppContext().getResources().getDrawable(adopted);
        // setCompoundDrawables draws the drawable at its existing bounds, so the bounds are set to
        // the drawable's minimum size first. Without this step, the icon would have empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvStatus.setCompoundDrawables(drawable, null, null, null);
        tvStatus.setText(label);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows no rows.
        return details == null ? 0 : details.size();
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, final int position) {
        final WeatherCorrectDetailResp.CorrectDetail detail = details.get(position);
        bindStatus(holder.statusView, detail.is_adopt);
        holder.locationView.setText(detail.location);
        holder.timeView.setText(DateUtils.formatRelativeTime(detail.create_time));

        if (!TextUtils.isEmpty(detail.photo_thumb_url)) {
            Picasso.with(context).load(detail.photo_thumb_url).into(holder.photoView);
        }

        // The model returns a negative id when it has no icon for a code. In that case the image
        // view is left unchanged.
        int id = model.getIconDrawableRes(detail.from);
        if (id >= 0) {
            holder.fromView.setImageResource(id);
        }

        id = model.getIconDrawableRes(detail.to);
        if (id >= 0) {
            holder.toView.setImageResource(id);
        }

        if (!TextUtils.isEmpty(detail.photo_thumb_url)) {
            Picasso.with(AppDelegate.getAppContext()).load(detail.photo_thumb_url).into(holder.photoView);
        }
        if (!TextUtils.isEmpty(detail.photo_artwork_url)) {
            // The listener is only set when there is an artwork URL; otherwise it is cleared below.
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context comes from the RecyclerView's parent context, and it is cast to
                    // Activity because the preview adds its view through the activity's window
                    // manager.
                    new DetailImagePreview((Activity) context).show(detail.photo_artwork_url);
                }
            });
        } else {
            holder.photoView.setOnClickListener(null);
        }

        // Only the last row gets new margins: 15dp on the left and right and 10dp on the top and
        // bottom.
        if (position == details.size() - 1) {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemLayout.getLayoutParams();
            params.setMargins(DeviceTool.dpToPx(15), DeviceTool.dpToPx(10), DeviceTool.dpToPx(15), DeviceTool.dpToPx(10));
            holder.itemLayout.setLayoutParams(params);
        }
    }

    @Override
    public DetailAdapter.DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call saves the parent context and replaces the icon model with a new one. The icon
        // list is loaded right away so that binding can look up icons.
        context = parent.getContext();
        model = new WeatherCorrectModel(context);
        model.getAllIcons();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_correct_detail_item, parent, false);
        return new DetailHolder(itemView);
    }

    /**
     * Looks up the row's child views once, so that each bind reuses them instead of searching the
     * layout again.
     */
    static class DetailHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private ImageView fromView;
        private ImageView toView;
        private TextView statusView;
        private TextView locationView;
        private TextView timeView;
        private RelativeLayout itemLayout;

        public DetailHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_wc_image);
            fromView = itemView.findViewById(R.id.iv_wcb_from);
            toView = itemView.findViewById(R.id.iv_wcb_to);
            statusView = itemView.findViewById(R.id.tv_wcd_status);
            locationView = itemView.findViewById(R.id.tv_wcd_location);
            timeView = itemView.findViewById(R.id.tv_wcd_time);
            itemLayout = itemView.findViewById(R.id.rl_correct_detail);
        }
    }
}
