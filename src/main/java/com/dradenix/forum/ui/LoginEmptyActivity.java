/*
 * Displays the activity_login_empty layout and nothing else; the activity holds no state or logic
 * of its own.
 */
package com.dradenix.forum.ui;

import android.os.Bundle;

import com.dradenix.base.MJActivity;
import com.dradenix.forum.R;

public class LoginEmptyActivity extends MJActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_empty);
    }
}
