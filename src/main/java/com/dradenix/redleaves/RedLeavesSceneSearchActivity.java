/*
 * Search screen for red-leaf scenic spots in one city: start packs the city id and location flag
 * into the intent, and onCreate reads them back and hands them to the presenter that owns the
 * list. It then makes a first load with an empty query. Each edit to the search box is forwarded
 * to the presenter, which reports back through the callback methods that switch the status layout
 * between loading, content, empty and error. A tap-to-search overlay hides the real input until it
 * is touched, and subscription events from the event bus are passed to the presenter on the main
 * thread.
 */
package com.dradenix.redleaves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.redleaves.callback.RedLeavesSceneSearchCallback;
import com.dradenix.redleaves.event.SubscribeEvent;
import com.dradenix.redleaves.presenter.RedLeavesSceneSearchPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedLeavesSceneSearchActivity extends LeafBaseActivity implements RedLeavesSceneSearchCallback, TextWatcher, View.OnClickListener {

    private RedLeavesSceneSearchPresenter presenter;

    private MJTitleBar titleBar;
    private RecyclerView recyclerView;
    private MJMultipleStatusLayout statusLayout;
    private EditText searchInput;
    private RelativeLayout fakeInputLayout;
    private ImageView clearIcon;
    private int cityId;
    private boolean isLocation;

    private void initTitle() {
        titleBar.setTitleText(R.string.view_spot_search_title);
    }


    /**
     * Opens the screen. The extra keys must match those read in onCreate, where a missing city_id
     * becomes 0 and a missing is_location becomes true.
     */
    public static void start(Context context, int cityId, boolean isLocation) {
        Intent it = new Intent(context, RedLeavesSceneSearchActivity.class);
        it.putExtra("city_id", cityId);
        it.putExtra("is_location", isLocation);
        context.startActivity(it);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the clear icon only while there is text. Clearing through the icon calls
        // setText(""), which comes back here with an empty string, hides the icon and still
        // notifies the presenter.
        if (!TextUtils.isEmpty(s)) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
        presenter.onSearchTextChanged(s.toString());
    }

    @Override
    public void createView() {
        setContentView(R.layout.layout_scene_search);
        titleBar = (MJTitleBar) findViewById(R.id.view_spot_search_title);
        recyclerView = (RecyclerView) findViewById(R.id.red_leaves_search_recycler_view);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        searchInput = (EditText) findViewById(R.id.view_spot_search);
        fakeInputLayout = (RelativeLayout) findViewById(R.id.fake_input_layout);
        // Taps on the overlay are handled in this activity's onClick, which swaps the overlay for
        // the real input.
        fakeInputLayout.setOnClickListener(this);
        clearIcon = (ImageView) findViewById(R.id.clear_input);
        clearIcon.setImageDrawable(new MJStateDrawable(R.drawable.activity_upload_photo_search_clear));
        searchInput.addTextChangedListener(this);
        // Retry repeats the load with whatever query is currently typed, so an error during a
        // search retries that same search.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadSpots(searchInput.getText().toString());
            }
        });
        // The title bar has no back arrow; its finish action simply closes the activity.
        titleBar.hideBackIcon();
        titleBar.setActionTextColor(DeviceTool.getColor(R.color.moji_theme_blue));
        titleBar.addAction(new MJTitleBar.ActionText(R.string.finish) {
            @Override
            public void onClick(View v) {
                RedLeavesSceneSearchActivity.this.finish();
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
    }

    @Override
    public void hideLoading() {
        // Ends a load by hiding the spinner and switching the status layout back to the list
        // content.
        statusLayout.hideLoadingView();
        statusLayout.showContentView();
    }

    @Override
    public void onClick(View v) {
        // Disabling and hiding the overlay stops it from catching further taps. Focus is requested
        // before the keyboard is shown so the keyboard attaches to the search field.
        if (v.getId() == R.id.fake_input_layout) {
            fakeInputLayout.setEnabled(false);
            fakeInputLayout.setVisibility(View.GONE);
            searchInput.requestFocus();
            DeviceTool.showSoftInput(searchInput);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RedLeavesSceneSearchPresenter(this);
        // Reads the extras written by start. recyclerView must already be assigned by createView
        // at this point, because the presenter receives it right away.
        if (getIntent() != null) {
            cityId = getIntent().getIntExtra("city_id", 0);
            isLocation = getIntent().getBooleanExtra("is_location", true);
        }
        presenter.initRecyclerView(recyclerView, isLocation, cityId);
        initTitle();
        // The empty query is the initial load, made before anything is typed.
        presenter.loadSpots("");
        EventManager.getInstance().onEvent(EVENT_TAG.LEAF_VIP_ADDLIST_SHOW);
    }

    @Override
    public void showEmptyView() {
        statusLayout.showStatusRes(R.drawable.view_icon_empty, R.string.very_sorry, R.string.no_search_data);
    }

    @Override
    public void showErrorView() {
        statusLayout.showError();
    }

    @Override
    public void showLoading() {
        statusLayout.showLoadingView();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribe(SubscribeEvent event) {
        presenter.onSubscribeEvent(event);
    }

}
