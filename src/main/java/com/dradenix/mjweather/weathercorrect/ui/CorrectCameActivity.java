/*
 * Full-screen step that takes a weather-correction photo and opens the label editor on it. open
 * starts it directly for logged-in users; otherwise a dialog asks first, and continuing still
 * starts it. onCreate calls openCamera, which sends a logged-out user to login (request 3456) or
 * asks for camera permission before taking a photo. onActivityResult resumes after login, and
 * after a photo result (request 123) it adds EditLableFragment over the content. Cancelled or
 * empty results finish the activity.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.Image;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.newliveview.camera.activity.EditLableFragment;
import com.dradenix.newliveview.camera.model.LiveViewItem;
import com.dradenix.tool.permission.EasyPermissions;

import java.util.ArrayList;

public class CorrectCameActivity extends MJActivity {

    /**
     * Opening with a bottom-in transition is paired with the bottom-out transition in finish.
     */
    public static void open(final Activity activity) {
        if (AccountProvider.getInstance().isLoggedIn()) {
            activity.startActivity(new Intent(activity, CorrectCameActivity.class));
            activity.overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.anim_empty_instead);
        } else {
            MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(activity);
            builder.setTitleRes(R.string.login_hint);
            builder.setMessageRes(R.string.login_camera_hint);
            builder.setPositiveTextRes(R.string.login_continue);
            builder.setNegativeTextRes(R.string.login_give_up);
            // Continuing opens the activity even while logged out, and openCamera then starts the
            // login flow.
            builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                    activity.startActivity(new Intent(activity, CorrectCameActivity.class));
                    activity.overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.anim_empty_instead);
                }
            });
            builder.build().show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every exit, including a cancelled login or photo, slides
        // out downward.
        overridePendingTransition(R.anim.anim_empty_instead, R.anim.activity_close_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3456: returned from login
        if (requestCode == 3456) {
            // A login that does not succeed closes the screen rather than leaving it empty.
            if (AccountProvider.getInstance().isLoggedIn()) {
                openCamera();
            } else {
                finish();
            }
        }
        // 123: returned from taking a photo
        if (123 == requestCode) {
            if (RESULT_OK == resultCode) {
                // Only the first returned image is used. A null or empty list closes the screen.
                ArrayList<Image> images = data.getParcelableArrayListExtra("result_extra_data");
                if (images == null || images.isEmpty()) {
                    finish();
                    return;
                }
                Bundle bundle = new Bundle(3);
                LiveViewItem item = new LiveViewItem();
                item.originalUri = images.get(0).originalUri;
                // The editor fragment reads the image from the "extra_image_item" argument,
                // holding only the photo's original uri.
                bundle.putParcelable("extra_image_item", item);
                Fragment fragment = new EditLableFragment();
                fragment.setArguments(bundle);
                // Commits at once and allows state loss because this runs from a result callback,
                // where the activity's state may already be saved.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                        .commitNowAllowingStateLoss();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openCamera();
    }

    public void openCamera() {
        if (AccountProvider.getInstance().isLoggedIn()) {
            // Without camera permission, the request goes out with code 2000 and a default
            // explanation dialog, and no photo is taken on this call.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                PhotoActivity.takePhoto(this, 1);
            } else {
                EasyPermissions.requestPermissionsWithDefaultDialog(this,
                        getString(R.string.camera_permission_content), 2000, Manifest.permission.CAMERA);
            }
        } else {
            AccountProvider.getInstance().startLoginActivityForResult(this, 3456);
        }
    }
}
