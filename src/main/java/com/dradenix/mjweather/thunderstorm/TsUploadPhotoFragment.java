/*
 * Lets the user preview a captured photo, pick one color tag and one distance tag, and publish it
 * through a presenter that reports progress and the result. Tag callbacks record in a two-slot
 * array whether each group has a selection. The publish text is recolored and enabled only when
 * both slots are set. A successful upload logs an event, passes the file URI and new photo id to
 * the hosting activity, and finishes it. A failed upload shows a toast and re-enables the publish
 * action.
 */
package com.dradenix.mjweather.thunderstorm;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradenix.ArcProcess;
import com.dradenix.base.MJFragment;
import com.dradenix.camera.model.Image;
import com.dradenix.mjweather.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class TsUploadPhotoFragment extends MJFragment implements PhotoTagChooseLayout.onSelectedCallback, UpLoadCallback {

    private View contentView;
    private PhotoTagChooseLayout colorTagLayout;
    private PhotoTagChooseLayout distanceTagLayout;
    private View processLayout;
    private ArcProcess uploadProgress;
    private ImageView previewImage;
    private TsUploadPhotoPresenter presenter;
    private Image image;
    private TextView publishText;
    private View publishActionView;
    private View tagChooseLayout;
    /**
     * Key 0 is the color group and key 1 the distance group; a key not yet set reads as false.
     */
    private SparseBooleanArray tagSelected = new SparseBooleanArray(2);

    /**
     * Needs an attached context for the color lookups. For example, with a color chosen but no
     * distance, get(0) is true and get(1) false, so the second color is applied and the text is
     * disabled.
     */
    private void updateSubmitState() {
        if (tagSelected.get(0) && tagSelected.get(1)) {
            publishText.setTextColor(ContextCompat.getColor(getContext(), R.color.red_leaves_span_text_color));
            publishText.setEnabled(true);
        } else {
            publishText.setTextColor(ContextCompat.getColor(getContext(), R.color.activity_center_item_type_moji_tran));
            publishText.setEnabled(false);
        }
    }

    public static TsUploadPhotoFragment newInstance() {

        // The bundle holds no arguments; the capacity of 1 only presizes it.
        Bundle args = new Bundle(1);
        TsUploadPhotoFragment fragment = new TsUploadPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires onCreateView to have run, because it uses contentView, previewImage and
     * tagChooseLayout. The image is stored for the upload and for the result URI. The tag chooser
     * appears only after the preview loads; on error it stays hidden.
     */
    public void showPreview(final Image image) {
        contentView.setVisibility(View.VISIBLE);
        this.image = image;
        RequestCreator requestCreator = Picasso.with(getContext())
                .load("file://" + image.originalUri);
        // RGB_565 uses two bytes per pixel instead of four for the preview bitmap, and the view
        // shows a white placeholder while the file loads.
        requestCreator.config(Bitmap.Config.RGB_565).placeholder(R.color.white);
        requestCreator.into(previewImage, new Callback() {
            @Override
            public void onError() {
                MJLogger.d("ts_upload", "onError: ");
            }

            @Override
            public void onSuccess() {
                tagChooseLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onUploadResult(boolean success, String errorMsg, long photoId) {
        // The progress overlay is hidden for both outcomes.
        processLayout.setVisibility(View.GONE);
        if (success) {
            EventManager.getInstance().onEvent(EVENT_TAG.THUNDERSTORM_PICTURE_SUBMIT);
            // This cast requires the hosting activity to be ThunderStormTakePhotoActivity.
            ThunderStormTakePhotoActivity activity = (ThunderStormTakePhotoActivity) getActivity();
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check only
            // for null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity != null && !activity.isDestroyed()) {
                    activity.setUploadSuccess("file://" + image.originalUri, photoId);
                    activity.finish();
                }
            } else {
                if (activity != null) {
                    activity.setUploadSuccess("file://" + image.originalUri, photoId);
                    activity.finish();
                }
            }
        } else {
            ToastTool.showToast(R.string.new_live_view_publish_failed_retry);
            // publishActionView was saved by the publish click that started this upload, and it
            // was disabled at that point.
            publishActionView.setEnabled(true);
        }
    }

    @Override
    public void onTagSelected(PhotoTagChooseLayout view, boolean selected, String text) {
        // Views are matched by identity against the two layouts. A callback from any other layout
        // changes no slot and only refreshes the submit state.
        if (view == colorTagLayout) {
            tagSelected.put(0, selected);
        } else if (view == distanceTagLayout) {
            tagSelected.put(1, selected);
        }
        updateSubmitState();
    }

    @Override
    public void onProgressUpdate(int value) {
        // The value is passed to the arc as an angle without any scaling here.
        uploadProgress.setAngle(value);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_thunder_storm_take_photo, container, false);
        colorTagLayout = contentView.findViewById(R.id.tag_choose_color);
        distanceTagLayout = contentView.findViewById(R.id.tag_choose_distance);
        tagChooseLayout = contentView.findViewById(R.id.ts_choose_tag_layout);
        colorTagLayout.setOnSelectedCallback(TsUploadPhotoFragment.this);
        distanceTagLayout.setOnSelectedCallback(TsUploadPhotoFragment.this);
        // Each chooser gets three option labels, and publish reads the chosen one back with
        // getChoose.
        colorTagLayout.setText("\u767d", "\u9ed1", "\u7070");
        distanceTagLayout.setText("\u5934\u9876", "\u8f83\u8fd1", "\u8f83\u8fdc");
        colorTagLayout.setClipChildren(false);
        distanceTagLayout.setClipChildren(false);
        processLayout = contentView.findViewById(R.id.ts_process_layout);
        uploadProgress = contentView.findViewById(R.id.ts_arcprocess);
        previewImage = contentView.findViewById(R.id.ts_photo_preview);

        MJTitleBar title = contentView.findViewById(R.id.ts_thunder_title);
        MJTitleBar.ActionText action = new MJTitleBar.ActionText(R.string.publish) {
            @Override
            public void onClick(View view) {
                // The upload starts only when both tags are chosen, and the overlay shows only
                // then. The action is disabled after every click; within this code, only a failed
                // upload re-enables it.
                if (tagSelected.get(0) && tagSelected.get(1)) {
                    presenter.uploadPhoto(image, colorTagLayout.getChoose(), distanceTagLayout.getChoose());
                    processLayout.setVisibility(View.VISIBLE);
                }
                publishActionView = view;
                publishActionView.setEnabled(false);
            }
        };
        title.addActionAt(action, 0);
        // The action was inserted at index 0, so the view at index 0 is its text, which
        // updateSubmitState recolors and enables.
        publishText = (TextView) title.getActionView(0);

        // The presenter is created after the views, and its upload is reached only through the
        // publish click.
        presenter = new TsUploadPhotoPresenter(this, getContext());
        return contentView;
    }
}
