/*
 * Screen between cropping and the background step. It fills a PostCardItem from the crop result,
 * the current city and (through an EXIF task) where the original photo was taken. Meanwhile it
 * uploads the cropped image, showing progress on the next button. The button stays disabled until
 * the upload returns a URL. A click then requires a non-empty location, passes the postcard and
 * the index activity class on to EditBackgroundActivity, and closes this screen.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.camera.model.Image;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.postcard.presenter.PostCardExifAsyncTask;
import com.dradenix.postcard.presenter.PostCardUploadAsyncTask;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

/**
 * Between cropping and the background: uploads the cropped picture, reads where it was taken from
 * its EXIF data, and takes the place written on the postmark; then opens EditBackgroundActivity
 * with the postcard.
 */
public class EditLocationActivity extends MJActivity implements View.OnClickListener,
        PostCardUploadAsyncTask.UploadCallback {
    /**
     * One postcard object is filled step by step: by onCreate, the EXIF task, the upload callback
     * and finally the click.
     */
    private final PostCardItem postCardItem = new PostCardItem();
    private EditText locationEdit;
    private TextView nextView;
    private PostCardUploadAsyncTask uploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_edit_location);
        locationEdit = (EditText) findViewById(R.id.et_location);
        nextView = (TextView) findViewById(R.id.tv_next);
        nextView.setOnClickListener(this);
        // Stays disabled until onUploadSuccess receives a non-empty URL, so the card cannot move
        // on without a front image.
        nextView.setEnabled(false);
        Image image = getIntent().getParcelableExtra(PostCardCropActivity.EXTRA_DATA);
        // Without a cropped image there is nothing to upload, so the screen closes at once.
        if (image == null || image.cropUri == null) {
            finish();
            return;
        }
        postCardItem.originalUri = image.originalUri;
        postCardItem.cropUri = image.cropUri;
        AreaInfo area = MJAreaManager.getCurrentArea();
        // Prefills the location field and the card's city from the current area, when one with a
        // city name exists.
        if (area != null && !TextUtils.isEmpty(area.cityName)) {
            postCardItem.city_name = area.cityName;
            locationEdit.setText(area.cityName);
        }
        if (image.originalUri != null) {
            // Runs only when there is an original photo to read EXIF data from. This task is not
            // kept, so onDestroy does not cancel it.
            new PostCardExifAsyncTask(ThreadPriority.NORMAL, postCardItem, this, null).execute(ThreadType.IO_THREAD);
        }
        uploadTask = new PostCardUploadAsyncTask(ThreadPriority.NORMAL, image, this);
        // The task is kept in a field, which lets onDestroy cancel it.
        uploadTask.execute(ThreadType.IO_THREAD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            // Cancels the upload when the screen goes away, which also interrupts it if it is
            // still running.
            uploadTask.cancel(true);
        }
    }

    @Override
    public void onUploadSuccess(String url) {
        // An empty URL counts as failure: the button shows the failure text and stays disabled.
        if (TextUtils.isEmpty(url)) {
            nextView.setText(R.string.mj_postcard_upload_fail);
            return;
        }
        postCardItem.postcard_front_url = url;
        nextView.setText(R.string.mj_postcard_next);
        nextView.setEnabled(true);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onProgressUpdate(int progress) {
        // The button label doubles as the upload progress, for example "40%", until the upload
        // finishes.
        nextView.setText(progress + "%");
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a location made only of spaces is rejected like an empty one.
        String location = locationEdit.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            ToastTool.showToast(R.string.mj_postcard_please_write_location);
            return;
        }
        postCardItem.location = location;
        Intent intent = new Intent(this, EditBackgroundActivity.class);
        intent.putExtra(EditBackgroundActivity.EXTRA_DATA, postCardItem);
        intent.putExtra(EditBackgroundActivity.EXTRA_DATA_INDEXACTIVITY_CLASS,
                getIntent().getSerializableExtra(PostCardCropActivity.EXTRA_DATA_INDEXACTIVITY_CLASS));
        startActivity(intent);
        // Closes this screen, so back from the background step goes to whatever was before it.
        finish();
    }
}
