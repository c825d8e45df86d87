/*
 * Fetches a map response and shows its picture as a bitmap, moving a status layout between
 * loading, content and error states. onCreateView binds the views and calls loadMap. The retry
 * listener and the error state's click listener each call loadMap again. loadMap shows the loading
 * view and runs the request. On success it hands the picture URL to Picasso, whose Target either
 * shows the content or falls back to showNoData.
 */
package com.dradenix.redleaves.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.http.redleaves.RLMapRequest;
import com.dradenix.http.redleaves.entity.RLMapResponse;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.redleaves.R;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ForecastMapFragment extends MJFragment {
    private MJMultipleStatusLayout statusLayout;
    private ImageView forecastImage;
    /**
     * Kept in a field because Picasso holds targets only weakly; a target held only locally could
     * be collected before any callback fires.
     */
    private Target forecastTarget;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_forecast_map, container, false);
        forecastImage = (ImageView) view.findViewById(R.id.forecast_img);
        statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.status_layout);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMap();
            }
        });
        // Starts the first load before the view is returned, so statusLayout must already be bound
        // above or showLoadingView would fail.
        loadMap();

        return view;
    }

    private void showNoData() {

        statusLayout.applyErrorState(DeviceTool.getString(R.string.red_leaves_no_data), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMap();
            }
        }, 1);
    }

    private void loadMap() {
        statusLayout.showLoadingView();
        new RLMapRequest(2).execute(new MJHttpCallback<RLMapResponse>() {
            @Override
            protected void onSuccess(RLMapResponse rlMapResponse) {
                // The response can arrive after the fragment has left its activity; returning here
                // avoids touching views or Picasso with no activity.
                if (!isAdded() || isDetached() || getActivity() == null) {
                    return;
                }
                // A null response or an empty picture URL is treated the same as a failed request.
                if (rlMapResponse == null || TextUtils.isEmpty(rlMapResponse.maple_leaf_dye_pic) || getActivity() == null) {
                    showNoData();
                    return;
                }

                Picasso.with(getActivity()).load(rlMapResponse.maple_leaf_dye_pic).into(forecastTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The loading view is replaced only once the bitmap has actually arrived.
                        statusLayout.showContentView();
                        forecastImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        forecastImage.setImageDrawable(drawable);
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        // A failed image download shows the same error state as a failed request,
                        // so a retry reruns the whole request, not just the image load.
                        showNoData();
                    }
                });
            }

            @Override
            protected void onFailed(MJException e) {
                showNoData();
            }
        });
    }
}
