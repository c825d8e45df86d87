/*
 * Binds a list of nearby photos into a RecyclerView, loading each image with Picasso and showing
 * its distance in meters or kilometres. addPhoto inserts new photos at the front of the list. A
 * photo flagged as just added plays a scale-in animation once after loading, then loses the flag,
 * so later binds load it plainly. Tapping a photo opens its detail screen by id.
 */
package com.dradenix.mjweather.thunderstorm;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.NearByPhoto;
import com.dradenix.mjweather.R;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class TsNearByPhotoAdapter extends RecyclerView.Adapter<TsNearByPhotoAdapter.PhotoViewHolder> {
    /**
     * Both unit strings are read once, when the class is initialized.
     */
    private static final String meterUnit = DeviceTool.getString(R.string.meter);
    private static final String kilometreUnit = DeviceTool.getString(R.string.kilometre);
    /**
     * The empty list is replaced by the one passed to the constructor. The adapter keeps that same
     * list object, so the caller and addPhoto change the same list.
     */
    private List<NearByPhoto.ListBean> photoList = new ArrayList<>();
    /**
     * Created on the first kilometre value and reused afterwards.
     */
    private DecimalFormat distanceFormat;
    private Context context;

    TsNearByPhotoAdapter(List<NearByPhoto.ListBean> photoList, Context context) {
        this.photoList = photoList;
        this.context = context;
    }

    /**
     * Values under 1000 print as whole meters: 850 gives "850" plus the meter unit. Larger values
     * are divided by 1000 and formatted to one decimal: 2345 becomes 2.345, printed as "2.3" plus
     * the kilometre unit. If formatting throws, the raw double is appended instead.
     */
    private String formatDistance(long distance) {
        StringBuilder sb = new StringBuilder();
        if (distance < 1000) {
            sb.append(distance).append(meterUnit);
        } else {
            double kiloMeterDistance = distance * 1.0 / 1000;
            try {
                if (distanceFormat == null) {
                    distanceFormat = new DecimalFormat("0.0");
                }
                String format = distanceFormat.format(kiloMeterDistance);
                sb.append(format).append(kilometreUnit);
            } catch (Exception e) {
                sb.append(kiloMeterDistance).append(kilometreUnit);
            }
        }
        return sb.toString();
    }

    private void openPhotoDetail(int photoId) {
        Intent intent = new Intent(context, PictureDetailActivity.class);
        // The int id is boxed to Long before it is put in the intent, so the extra is stored as a
        // long, not an int.
        intent.putExtra("extra_data_picture_id", Long.valueOf(photoId));
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    void addPhoto(NearByPhoto.ListBean listBean) {
        // This only inserts into the list; the caller must notify the adapter of the insertion
        // before RecyclerView shows it.
        photoList.add(0, listBean);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        NearByPhoto.ListBean photo = photoList.get(position);

        if (photo.isFromPhoto) {
            // Clearing the flag before loading means only the first bind animates; a rebind while
            // that load is still running loads without animation.
            photo.isFromPhoto = false;
            Picasso.with(AppDelegate.getAppContext()).load(photo.path)
                    .fit()
                    .centerCrop()
                    .into(holder.photoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The scale_in animator runs on the image view only after Picasso has
                            // placed the bitmap; a load error plays nothing.
                            Animator valueAnimator = AnimatorInflater.loadAnimator(context, R.animator.scale_in);
                            valueAnimator.setTarget(holder.photoView);
                            valueAnimator.start();
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else {
            Picasso.with(AppDelegate.getAppContext()).load(photo.path)
                    .fit()
                    .centerCrop()
                    .into(holder.photoView);
        }
        holder.distanceView.setText(formatDistance(photo.distance));

        // A new listener is set on every bind, replacing the one left on a recycled view.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearByPhoto.ListBean listBean = photoList.get(position);
                openPhotoDetail(listBean.id);
            }
        });

    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ts_nearphoto, parent, false);

        return new PhotoViewHolder(itemView);
    }

    /**
     * Holds the image and distance views, looked up once per inflated item.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;
        public TextView distanceView;

        PhotoViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.ts_iv_photo);
            distanceView = view.findViewById(R.id.ts_tv_distance);
        }

    }
}
