/*
 * Shows a plain list of choices and returns the tapped one to the caller as a string in the result
 * intent, closing at once.
 */
package com.dradenix.newliveview.adminapply.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradenix.base.MJActivity;
import com.dradenix.newliveview.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the admin applicant pick a value: "typ_key" 10 picks an age, 11 a job. The pick goes back
 * in "typ_key_content"; back leaves the field as it was.
 */
public class SelectInputActivity extends MJActivity {

    public static final String TYPE_KEY = "typ_key";
    public static final String TYPE_KEY_CONTENT = "typ_key_content";
    public static final int TYPE_AGE = 10;
    public static final int TYPE_JOB = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so that the click listener reads the same list the adapter shows.
        final List<String> items = new ArrayList<>();
        // A missing extra counts as an age pick, and any value other than TYPE_JOB also lists
        // ages.
        if (getIntent().getIntExtra(TYPE_KEY, TYPE_AGE) == TYPE_JOB) {
            items.addAll(Arrays.asList(getResources().getStringArray(R.array.admin_apply_jobs)));
        } else {
            // Ages 16 to 70 inclusive make 55 rows; position 0 returns "16" and position 54
            // returns "70".
            for (int age = 16; age <= 70; age++) {
                items.add(String.valueOf(age));
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(TYPE_KEY_CONTENT, items.get(position));
                // Leaving with back sets no result, so the caller sees RESULT_CANCELED and no
                // data.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
