package com.igexin.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Getui dynamic-page activity: it opens the page a push names in its "url"
 * extra in the browser and closes; with no such extra it just closes.
 */
public class GTBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent() == null ? null : getIntent().getStringExtra("url");
        if (url != null) {
            android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
            view.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(view);
            } catch (Exception ignored) {
            }
        }
        finish();
    }
}
