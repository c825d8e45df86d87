/*
 * Shows the widget system dialog with two buttons: one simply closes it, the other opens the
 * widget help page in BrowserActivity and then closes it. The back key also closes it.
 */
package com.dradenix.skinshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dradenix.base.MJActivity;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.DeviceTool;
import com.dradenix.webview.BrowserActivity;

/**
 * Widget system dialog offering a link to the widget help page
 * 
 */
public class WidgetAlertActivity extends MJActivity {
	Button dismissButton;
	Button openWebButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_system_dialog);
		dismissButton = (Button) findViewById(R.id.widget_dialog_dismiss);
		openWebButton = (Button) findViewById(R.id.widget_dialog_openweb);
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		openWebButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the tap when Util.isClickIntervalPassed() returns false.
				if (!Util.isClickIntervalPassed()) {
					return;
				}
				Intent intent = new Intent(WidgetAlertActivity.this, BrowserActivity.class);
				// setFlags replaces any existing flags: FLAG_ACTIVITY_NEW_TASK starts the browser
				// in a new task, and FLAG_ACTIVITY_NO_USER_ACTION suppresses this activity's
				// onUserLeaveHint.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("target_url", "http://share.example/clockhelp/index.html");
				// The target_url and title extras carry the page address and the localized help
				// title.
				intent.putExtra("title", DeviceTool.getString(R.string.skin_widget_help));
				startActivity(intent);
				// The dialog finishes right after the launch so it does not stay under the
				// browser.
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) after finishing; other keys get the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
