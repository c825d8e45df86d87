/*
 * Sets up the storm page: the map fragment, a horizontal list of nearby photos, an operation
 * banner, and a button that opens the system picker for images. A picked image goes to
 * ThunderStormTakePhotoActivity. When that activity returns a path, the uploaded photo is appended
 * to the same list as the nearby photos loaded at start. TsEventPresenter reports the banner event
 * back through showOperationEvent.
 */
package com.dradenix.mjweather.thunderstorm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.camera.model.Image;
import com.dradenix.http.snsforum.entity.NearByPhoto;
import com.dradenix.http.thunderstorm.TsNearbyPhotoRequest;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.R;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The thunderstorm page: the storm map around the user, the storm photos taken nearby, and a
 * button that picks a photo and opens its upload page.
 */
public class ThunderStormActivity extends MJActivity implements TsEventCallback {

    /**
     * These request codes let onActivityResult tell a picked image from a finished upload.
     */
    static final int REQUEST_PICK = 1;
    static final int REQUEST_UPLOAD = 2;
    private TsNearByPhotoAdapter photoAdapter;
    private ImageView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thunder_storm);
        // After recreation the fragment manager restores the map fragment itself, so it is added
        // only on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.ts_map_container, new TsMapFragment()).commit();
        }
        bannerView = (ImageView) findViewById(R.id.ts_operation_banner);
        RecyclerView photoList = (RecyclerView) findViewById(R.id.rv_ts_nearby_photo);
        photoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts empty; nearby photos and uploads are both appended to it later.
        photoAdapter = new TsNearByPhotoAdapter(new ArrayList<NearByPhoto.ListBean>(), this);
        photoList.setAdapter(photoAdapter);
        findViewById(R.id.ts_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK);
            }
        });
        new TsEventPresenter(this).loadThunderEvent();
        loadNearbyPhotos();
    }

    private void loadNearbyPhotos() {
        MJLocation location = HistoryLocationHelper.getHistoryLocation(this, MJLocationSource.AMAP_LOCATION);
        // With no remembered location, the request is sent for latitude and longitude 0.
        double lat = location == null ? 0 : location.getLatitude();
        double lon = location == null ? 0 : location.getLongitude();
        new TsNearbyPhotoRequest(lat, lon).execute(new MJHttpCallback<NearByPhoto>() {
            @Override
            protected void onSuccess(NearByPhoto resp) {
                // Photos are appended rather than replacing the list, so an upload already added
                // stays. A failed request leaves the list unchanged.
                if (resp.list != null) {
                    for (NearByPhoto.ListBean photo : resp.list) {
                        photoAdapter.addPhoto(photo);
                    }
                    photoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or missing data ends here for both request codes.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK && data.getData() != null) {
            // the upload screen reads the original as a bare path, as the camera's pictures keep it
            Uri picked = data.getData();
            // Uri.parse of a bare path gives a uri with no scheme, which
            // TsUploadPhotoPresenter.toFile reads as a file path.
            Uri original = Uri.parse("file".equals(picked.getScheme()) ? picked.getPath()
                    : com.dradenix.camera.utils.FileUtils.getImagePath(getContentResolver(), picked));
            Image image = new Image(picked.getLastPathSegment(), original, picked);
            Intent upload = new Intent(this, ThunderStormTakePhotoActivity.class);
            upload.putExtra(ThunderStormTakePhotoActivity.EXTRA_IMAGE, image);
            startActivityForResult(upload, REQUEST_UPLOAD);
        } else if (requestCode == REQUEST_UPLOAD) {
            String path = data.getStringExtra(ThunderStormTakePhotoActivity.EXTRA_PATH);
            if (!TextUtils.isEmpty(path)) {
                NearByPhoto.ListBean photo = new NearByPhoto.ListBean();
                photo.path = path;
                // The id arrives as a long and is narrowed to int; it is 0 when the extra is
                // absent.
                photo.id = (int) data.getLongExtra(ThunderStormTakePhotoActivity.EXTRA_PHOTO_ID, 0);
                photo.localPath = Uri.parse(path);
                // The new entry keeps a uri of the uploaded path as its local path and is flagged
                // isFromPhoto.
                photo.isFromPhoto = true;
                photoAdapter.addPhoto(photo);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showOperationEvent(final OperationEvent event) {
        // Without a picture, the banner is left as the layout has it.
        if (TextUtils.isEmpty(event.picturePath)) {
            return;
        }
        bannerView.setVisibility(View.VISIBLE);
        Picasso.with(this).load(event.picturePath).into(bannerView);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click passes the event's link type, subtype and parameter to EventJumpTool.
                EventJumpTool.dispatchEvent(event.linkType, event.linkSubType, event.linkParam);
            }
        });
    }
}
