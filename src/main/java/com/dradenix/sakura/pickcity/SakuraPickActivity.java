/*
 * Screen with a wheel picker that lets the user choose one value from a list and returns it as the
 * "first" extra. onCreate styles the wheels, wires the buttons and then passes the launching
 * intent to SakuraPickPresenter. The presenter calls back showSakuraCountry or showSakuraTime to
 * fill the first wheel, or loadFailed to close the screen with a toast. selectedValue follows the
 * wheel through onItemSelected, and the confirm click reads the wheel's current item again before
 * it builds the result.
 */
package com.dradenix.sakura.pickcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dradenix.pickerview.lib.WheelView;
import com.dradenix.pickerview.listener.OnItemSelectedListener;
import com.dradenix.sakura.R;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SakuraPickActivity extends FragmentActivity implements View.OnClickListener,
        SakuraPickPresenter.SakuraPickCallback, OnItemSelectedListener {

    private SakuraPickPresenter presenter;
    /**
     * The wheel adapter holds this same list, so wheel position i is items.get(i). The show
     * methods append to it.
     */
    private List<String> items = new ArrayList<>();
    private String selectedValue;
    private WheelView firstWheel;
    private WheelView secondWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sakura_pick_);
        firstWheel = findViewById(R.id.pick_first);
        secondWheel = findViewById(R.id.pick_second);
        // Only the first wheel reports selections to this activity.
        firstWheel.setOnItemSelectedListener(this);

        firstWheel.setCenterTextSize(18f);
        secondWheel.setCenterTextSize(18f);
        firstWheel.setOuterTextSize(17f);
        secondWheel.setOuterTextSize(17f);
        View btnCancel = findViewById(R.id.btn_cancel);
        View btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // Created after the wheels are found, because handleIntent calls straight back into the
        // show methods, and those use firstWheel.
        presenter = new SakuraPickPresenter(this);
        presenter.handleIntent(getIntent());

    }

    @Override
    public void onClick(View v) {
        // Cancel ends with RESULT_CANCELED and no data. Any other view using this listener counts
        // as confirm.
        if (v.getId() == R.id.btn_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            Intent resultIntent = new Intent();
            // The wheel's current position takes precedence over selectedValue. The size check
            // keeps get in range: with an empty list, selectedValue stays as it was.
            if (firstWheel != null && items != null && firstWheel.getCurrentItem() < items.size()) {
                selectedValue = items.get(firstWheel.getCurrentItem());
            }
            // A null or empty pick returns RESULT_CANCELED instead of an OK result without data.
            if (!TextUtils.isEmpty(selectedValue)) {
                resultIntent.putExtra("first", selectedValue);
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void pickType(int type) {
    }

    @Override
    public void loadFailed() {
        // Called when the intent is missing, or when pick_type is absent or unknown; the toast is
        // shown and the screen closes.
        ToastTool.showToast("查询条件获取失败");
        finish();
    }

    @Override
    public void showSakuraCountry(List<String> citys, String selectedCity) {
        // A null or empty list leaves the wheel without an adapter and selectedValue null, so
        // confirm then returns RESULT_CANCELED.
        if (citys == null || citys.isEmpty()) {
            return;
        }
        items.addAll(citys);
        SakuraWheelAdapter wheelAdapter = new SakuraWheelAdapter(items);
        firstWheel.setAdapter(wheelAdapter);
        // Falls back to index 0 when selectedCity is empty or not found. With [A, B, C], "B"
        // scrolls to 1 and selects B; "D" leaves the wheel unmoved and selects A.
        int selectedIndex = 0;
        if (!TextUtils.isEmpty(selectedCity)) {
            int index = items.indexOf(selectedCity);
            if (-1 != index) {
                firstWheel.setCurrentItem(index);
                selectedIndex = index;
            }
        }
        selectedValue = items.get(selectedIndex);
    }

    @Override
    public void showSakuraTime(String[] timeArrays, String selectedTime) {
        if (timeArrays == null || timeArrays.length <= 0) {
            return;
        }
        items.addAll(Arrays.asList(timeArrays));
        SakuraWheelAdapter wheelAdapter = new SakuraWheelAdapter(items);
        firstWheel.setAdapter(wheelAdapter);
        // Same preselection as showSakuraCountry, except the time array is copied into items
        // through Arrays.asList.
        int selectedIndex = 0;
        if (!TextUtils.isEmpty(selectedTime)) {
            int index = items.indexOf(selectedTime);
            if (-1 != index) {
                firstWheel.setCurrentItem(index);
                selectedIndex = index;
            }
        }
        selectedValue = items.get(selectedIndex);
    }

    @Override
    public void onItemSelected(int index) {
        // The wheel's index is used directly on items, the same list that the adapter reads from.
        selectedValue = items.get(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
