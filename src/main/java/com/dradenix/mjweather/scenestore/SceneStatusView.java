/*
 * Drives one scene's status panel. bindStatus maps a SceneStatus to a label, a progress bar width
 * and whether the icon, label and action are enabled.
 */
package com.dradenix.mjweather.scenestore;

import android.view.View;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.model.SceneStatus;

/**
 * 场景状态控制面板
 */

public class SceneStatusView {
    private View iconView;
    private TextView statusText;
    private View progressView;
    private View actionView;

    public SceneStatusView(View iconView,
                           TextView statusText,
                           View progressView,
                           View actionView) {
        this.iconView = iconView;
        this.statusText = statusText;
        this.progressView = progressView;
        this.actionView = actionView;
    }

    private void setControlsEnabled(boolean enabled) {
        statusText.setEnabled(enabled);
        iconView.setEnabled(enabled);
        actionView.setEnabled(enabled);
    }

    public void hide() {
        // Only the action view is hidden; the icon, label and progress stay as they are.
        actionView.setVisibility(View.GONE);
    }

    public void bindStatus(SceneStatus status) {
        switch (status.status) {
            case DOWNLOADING:
                statusText.setText(R.string.scene_status_downloading);
                // The progress becomes the bar's horizontal scale, so 0.5 draws it at half its
                // width. The other states reset the scale to 0, which collapses the bar.
                progressView.setScaleX(status.downloadProgress);
                setControlsEnabled(true);
                break;
            case UN_DOWNLOAD:
                statusText.setText(R.string.scene_status_undownload);
                progressView.setScaleX(0f);
                setControlsEnabled(true);
                break;
            case UN_USING:
                statusText.setText(R.string.scene_status_downloaded);
                progressView.setScaleX(0f);
                setControlsEnabled(true);
                break;
            case USING:
                statusText.setText(R.string.scene_status_using);
                progressView.setScaleX(0f);
                // The scene in use is the only state that disables the controls.
                setControlsEnabled(false);
                break;
        }
        // Requested after the label changes, so a text of a different length is measured again.
        statusText.requestLayout();
    }
}
