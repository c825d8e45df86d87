/*
 * Full-screen pager of images started through start() with a URL list and an initial index.
 * onCreate reads those extras, sets a negative page margin so neighbouring pages overlap the
 * current one, then attaches the adapter, the scaling transformer and a page indicator that
 * follows the selected page. A touch reaching the window's decor view finishes the activity, and
 * start and finish pair custom enter and exit animations.
 */
package com.dradenix.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.MJActivity;
import com.dradenix.emotion.CityIndexControlView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewpager.SimpleOnPageChangeListener;

import java.util.ArrayList;

public class LargeImageActivity extends MJActivity implements View.OnClickListener {
    private ViewPager pager;
    private CityIndexControlView indicator;
    public final static String URLS = "URLS";
    public final static String SELECT_ID = "select_id";

    /**
     * overridePendingTransition runs after startActivity so the caller plays activity_in as the
     * enter animation with no exit animation of its own.
     */
    public static void start(Activity activity, ArrayList<String> urls,int select_id) {
        Intent intent = new Intent(activity, LargeImageActivity.class);
        intent.putStringArrayListExtra(URLS, urls);
        intent.putExtra(SELECT_ID,select_id);
        activity.startActivity(intent);
        MJLogger.logError("LargeImageActivity","start: "+select_id );
        activity.overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so activity_out replaces the default close animation.
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_image);
        // Returning false lets the touch continue to other handlers after finish has been
        // requested.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        Intent intent = getIntent();
        // With no intent or no URL list the layout stays on screen with no adapter set.
        if (intent == null) {
            return;
        }
       final ArrayList<String> urls = intent.getStringArrayListExtra(URLS);
        if (urls == null) {
            return;
        }
        final int select_id=intent.getIntExtra(SELECT_ID,0);
        MJLogger.logError("LargeImageActivity","onCreate: "+select_id );
        pager = findViewById(R.id.images);
        float width = getResources().getDimension(R.dimen.large_image_w);
        // For example, a 1080px screen and a 900px image width give 1080 - 900 + 45 = 225;
        // subtracting 12dp (36px at density 3) leaves 189, so the margin is -189 and neighbouring
        // pages slide under the current one.
        float w = DeviceTool.getScreenWidth() - width + width * 0.05f;
        w -= DeviceTool.dpToPx(12f);
        pager.setPageMargin((int) -w);
        pager.setOnClickListener(this);
        // Keeps up to three pages on each side attached, which suits the adapter's prebuilt page
        // views.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, new NormalPageTransformer());
        indicator = findViewById(R.id.indicator);
        indicator.setIcons(R.drawable.indicator_normal, R.drawable.indicator_selected);
        pager.setAdapter(new LargeImageAdapter(urls));
        // select_id defaults to 0 when the extra is absent; the indicator is seeded with the same
        // index before any page change fires.
        pager.setCurrentItem(select_id);
        indicator.setIndex(urls.size(), select_id);
        pager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setIndex(urls.size(), position);
            }
        });
        // This listener replaces the earlier setOnClickListener(this), so the pager's clicks no
        // longer reach the activity's onClick.
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MJLogger.logError("LargeImageActivity","onClick: sssss");
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

}
