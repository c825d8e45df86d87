/*
 * Shows the full list of subjects: it sets the layout, titles the bar and puts a
 * SubjectCountryListFragment into the container that does the listing.
 */
package com.dradenix.newliveview.subject.ui;

import android.os.Bundle;

import com.dradenix.base.MJActivity;
import com.dradenix.newliveview.R;
import com.dradenix.titlebar.MJTitleBar;

/**
 * All subjects (router newlive/subjectList), opened from the "more" of a subject's recommended
 * subjects.
 */
public class SubjectListActivity extends MJActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);
        ((MJTitleBar) findViewById(R.id.title_bar)).setTitleText(R.string.subject_list_title);
        // A fresh start is the only case that adds the fragment. After recreation the fragment
        // manager restores the one it already holds, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new SubjectCountryListFragment())
                    .commit();
        }
    }
}
