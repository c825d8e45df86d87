package com.dradenix.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogInputControl;
import com.dradenix.dialog.control.MJDialogListControl;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.dialog.control.MJDialogPickTimeControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.pickerview.ETypePick;
import com.dradenix.pickerview.lib.WheelView;
import com.dradenix.tool.AppDelegate;
import com.dradenix.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MJDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        AppDelegate.init(activity.getApplicationContext(), false);
    }

    @Test
    public void defaultDialogShowsItsTextsAndCallsBackThePressedButton() {
        final List<ETypeAction> pressed = new ArrayList<>();
        MJDialog dialog = new MJDialogDefaultControl.Builder(activity)
                .setTitle("提示").setMessage("确定删除这条评论吗？")
                .setPositiveText("删除").setNegativeText("取消")
                .setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @Override
                    public void onClick(MJDialog d, ETypeAction which) {
                        pressed.add(which);
                    }
                }).show();
        View view = dialog.getControl().getView();
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("确定删除这条评论吗？", ((TextView) view.findViewById(R.id.content)).getText().toString());

        view.findViewById(R.id.buttonDefaultPositive).performClick();

        assertEquals(1, pressed.size());
        assertEquals(ETypeAction.POSITIVE, pressed.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingTitleAndNegativeTextHideTheirViews() {
        MJDialog dialog = new MJDialogDefaultControl.Builder(activity)
                .setMessage("只有确定按钮").setPositiveText("知道了").show();
        View view = dialog.getControl().getView();
        assertEquals(View.GONE, view.findViewById(R.id.titleFrame).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.buttonDefaultNegative).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.view_center_line).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_dialog_bottom).getVisibility());
    }

    @Test
    public void inputDialogKeepsConfirmOffWhileEmptyOrTooLongAndReportsTheText() {
        final List<CharSequence> inputs = new ArrayList<>();
        MJDialogInputControl.Builder builder = new MJDialogInputControl.Builder(activity);
        builder.setMaxLength(6).configureInput("昵称", null, false, new MJDialogInputControl.InputCallback() {
            @Override
            public void onInput(MJDialog d, CharSequence input) {
                inputs.add(input.toString());
            }
        });
        MJDialog dialog = builder.setPositiveText("确定").setNegativeText("取消").show();
        View view = dialog.getControl().getView();
        EditText input = view.findViewById(android.R.id.input);
        View positive = view.findViewById(R.id.buttonDefaultPositive);
        assertFalse(positive.isEnabled());

        input.setText("sunnyday");
        assertFalse(positive.isEnabled());
        assertEquals("8/6", ((TextView) view.findViewById(R.id.minMax)).getText().toString());

        input.setText("sunny");
        assertTrue(positive.isEnabled());
        positive.performClick();
        assertEquals(1, inputs.size());
        assertEquals("sunny", inputs.get(0));
    }

    @Test
    public void listDialogReportsThePickedItem() {
        final int[] picked = {-1};
        MJDialogListControl.Builder builder = new MJDialogListControl.Builder(activity);
        builder.setItems(new String[]{"摄氏度", "华氏度"}, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface d, int which) {
                picked[0] = which;
            }
        });
        MJDialog dialog = builder.setTitle("温度单位").show();
        ListView list = dialog.getControl().getView().findViewById(R.id.mj_dialog_list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(1, picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogWithoutMessageShowsOnlyTheProgress() {
        MJDialog dialog = new MJDialogLoadingControl.Builder(activity).show();
        View view = dialog.getControl().getView();
        assertEquals(View.GONE, view.findViewById(R.id.tv_loading_message).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.space).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.pb_progress).getVisibility());
    }

    @Test
    public void pickTimeGivesTheShownDateAndFollowsMonthLengths() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(2020, Calendar.FEBRUARY, 29, 0, 0);
        MJDialogPickTimeControl.Builder builder = new MJDialogPickTimeControl.Builder(activity);
        builder.setPickType(ETypePick.YEAR_MONTH_DAY).setCurrentDate(date.getTime());
        MJDialog dialog = builder.show();
        MJDialogPickTimeControl control = (MJDialogPickTimeControl) dialog.getControl();
        View view = control.getView();
        WheelView year = view.findViewById(R.id.year);
        WheelView day = view.findViewById(R.id.day);

        assertEquals(date.getTimeInMillis(), control.getSelectedTimeMillis());
        assertEquals(29, day.getAdapter().getItemsCount());
        assertEquals(View.GONE, view.findViewById(R.id.hour).getVisibility());

        // 2021 is no leap year: the 29th of February is pulled back to the 28th.
        dragOneItemUp(year);
        assertEquals(2021 - 1990, year.getCurrentItem());
        assertEquals(28, day.getAdapter().getItemsCount());
        assertEquals(27, day.getCurrentItem());
    }

    @Test
    public void validatedPickTimeIsUnsetWhileAWheelShowsTheBlankItem() {
        MJDialogPickTimeControl.Builder builder = new MJDialogPickTimeControl.Builder(activity);
        builder.setValidate(true).setEndYear(2030);
        MJDialog dialog = builder.show();
        MJDialogPickTimeControl control = (MJDialogPickTimeControl) dialog.getControl();
        WheelView year = control.getView().findViewById(R.id.year);
        year.setCurrentItem(year.getAdapter().getItemsCount() - 1);
        assertEquals(-1, control.getSelectedTimeMillis());
    }

    /** A drag of one item height upwards brings the next item into the middle. */
    private static void dragOneItemUp(WheelView wheel) {
        float itemHeight = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                wheel.getResources().getDisplayMetrics());
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 500 - itemHeight, 0));
    }
}
