/*
 * Confirmation screen that shows the image saved at CameraActivity.CAMERA_CROP_PATH. It returns
 * RESULT_OK only when the action button is pressed; the cancel button, or any other clicked view,
 * finishes with no result set. CameraActivity then maps that outcome to its own result.
 */
package com.dradenix.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dradenix.base.MJActivity;

/**
 * @Title: CameraResultActivity
 * @Package com.dradenix.camera
 */
public class CameraResultActivity extends MJActivity implements View.OnClickListener {
	public static final int REQ_CODE = 36;
	private View cancelButton;
	private View actionButton;
	private ImageView resultImage;

	private void initData() {
		actionButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Decodes the whole file on the main thread during onCreate; if the file is missing or
		// unreadable, decodeFile returns null and the image view stays empty.
		Bitmap bitmap = BitmapFactory.decodeFile(CameraActivity.CAMERA_CROP_PATH);
		resultImage.setImageBitmap(bitmap);
	}

	public static void start(Activity activity, int reqCode) {
		Intent intent = new Intent(activity, CameraResultActivity.class);
		activity.startActivityForResult(intent, reqCode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_result);
		actionButton = findViewById(R.id.action);
		cancelButton = findViewById(R.id.camera_cancel);
		resultImage = (ImageView) findViewById(R.id.img);
		initData();
	}
}
