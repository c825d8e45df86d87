/*
 * Builds each kind of MJDialog through its Builder, shows it, and works the control's view by id,
 * clicking buttons and dragging wheels. The kinds are default, input, list, loading, time picker,
 * two-button radio, custom and scene. The address picker is reached through
 * TopicLocationSelectActivity. Callbacks record into local lists or arrays, which are checked
 * after the clicks. setUp initialises AppDelegate before any dialog is built.
 */
package com.dradenix.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogInputControl;
import com.dradenix.dialog.control.MJDialogListControl;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.dialog.control.MJDialogPickAddressControl;
import com.dradenix.dialog.control.MJDialogPickTimeControl;
import com.dradenix.dialog.control.MJDialogRadioTwoControl;
import com.dradenix.dialog.control.MJDialogSceneControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.dialog.type.ETypeRadio;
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
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MJDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // AppDelegate is initialised before any builder runs.
        AppDelegate.init(activity.getApplicationContext(), false);
    }

    @Test
    public void defaultDialogShowsItsTextsAndCallsBackThePressedButton() {
        // Each callback adds to this list, so the test can check both how many calls were made and
        // which action each one carried.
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

        // One click on the positive button must both call back and dismiss the dialog.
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
        // No title hides its frame, and no negative text hides that button and the divider beside
        // it. The bottom bar stays for the single button.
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
        // An empty input keeps confirm disabled from the start.
        assertFalse(positive.isEnabled());

        input.setText("sunnyday");
        assertFalse(positive.isEnabled());
        // The counter reads "8/6": eight characters of "sunnyday" against the maximum of 6.
        assertEquals("8/6", ((TextView) view.findViewById(R.id.minMax)).getText().toString());

        input.setText("sunny");
        // Five characters fit within 6, so confirm turns on and reports the text.
        assertTrue(positive.isEnabled());
        positive.performClick();
        assertEquals(1, inputs.size());
        assertEquals("sunny", inputs.get(0));
    }

    @Test
    public void listDialogReportsThePickedItem() {
        // A one-element array lets the anonymous listener write the index. -1 means nothing has
        // been picked yet.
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
        // Position 1 is the second item.
        list.performItemClick(null, 1, 1);
        assertEquals(1, picked[0]);
        // Picking an item also closes the list.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogWithoutMessageShowsOnlyTheProgress() {
        MJDialog dialog = new MJDialogLoadingControl.Builder(activity).show();
        View view = dialog.getControl().getView();
        assertEquals(View.GONE, view.findViewById(R.id.tv_loading_message).getVisibility());
        // The spacer beside the message goes as well, leaving only the progress bar.
        assertEquals(View.GONE, view.findViewById(R.id.space).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.pb_progress).getVisibility());
    }

    @Test
    public void pickTimeGivesTheShownDateAndFollowsMonthLengths() {
        Calendar date = Calendar.getInstance();
        // clear zeroes every field first, so the seconds and milliseconds are 0 and the selected
        // time can be compared exactly.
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
        // February 2020 has 29 days, so the day wheel holds 29 items.
        assertEquals(29, day.getAdapter().getItemsCount());
        // YEAR_MONTH_DAY hides the hour wheel.
        assertEquals(View.GONE, view.findViewById(R.id.hour).getVisibility());

        // 2021 is no leap year: the 29th of February is pulled back to the 28th.
        dragOneItemUp(year);
        // Years count from 1990, so 2021 is item 2021 − 1990 = 31.
        assertEquals(2021 - 1990, year.getCurrentItem());
        assertEquals(28, day.getAdapter().getItemsCount());
        // The day index is zero-based, so 27 is the 28th.
        assertEquals(27, day.getCurrentItem());
    }

    @Test
    public void validatedPickTimeIsUnsetWhileAWheelShowsTheBlankItem() {
        MJDialogPickTimeControl.Builder builder = new MJDialogPickTimeControl.Builder(activity);
        // With validation on, the wheel's last item is the blank one, and selecting it gives -1 as
        // the time.
        builder.setValidate(true).setEndYear(2030);
        MJDialog dialog = builder.show();
        MJDialogPickTimeControl control = (MJDialogPickTimeControl) dialog.getControl();
        WheelView year = control.getView().findViewById(R.id.year);
        year.setCurrentItem(year.getAdapter().getItemsCount() - 1);
        assertEquals(-1, control.getSelectedTimeMillis());
    }

    @Test
    public void radioDialogCallsBackTheCheckedButtonAndNeedsTwoOfEach() {
        final List<ETypeRadio> picked = new ArrayList<>();
        MJDialogRadioTwoControl.Builder builder = new MJDialogRadioTwoControl.Builder(activity);
        // Texts, colours and backgrounds are passed as arrays of two, one entry for each button.
        builder.setTexts(new int[]{R.string.loading, R.string.refresh_pull_down})
                .setTextColorRes(new int[]{R.color.black_50p, R.color.black_50p})
                .setBackgroundRes(new int[]{R.drawable.loading_cn, R.drawable.loading_cn})
                .setTwoCallback(new MJDialogRadioTwoControl.SingleRadioButtonCallback() {
                    @Override
                    public void onSelected(MJDialog d, ETypeRadio which) {
                        picked.add(which);
                    }
                });
        MJDialog dialog = builder.show();
        TextView two = dialog.getControl().getView().findViewById(R.id.rb_select_two);
        assertEquals(activity.getText(R.string.refresh_pull_down).toString(), two.getText().toString());
        // A click on the second button calls back RADIO_TWO and dismisses the dialog.
        two.performClick();
        assertEquals(1, picked.size());
        assertEquals(ETypeRadio.RADIO_TWO, picked.get(0));
        assertFalse(dialog.isShowing());

        MJDialogRadioTwoControl.Builder one = new MJDialogRadioTwoControl.Builder(activity);
        // Arrays of a single entry make show throw IllegalStateException.
        one.setTexts(new int[]{R.string.loading}).setTextColorRes(new int[]{R.color.black_50p})
                .setBackgroundRes(new int[]{R.drawable.loading_cn});
        try {
            one.show();
            fail("a single radio button is refused");
        } catch (IllegalStateException expected) {
            // so far only two buttons are supported
        }
    }

    @Test
    public void theTopicLocationScreenPicksAProvinceAndCityAndReturnsThem() {
        com.dradenix.forum.ui.TopicLocationSelectActivity screen =
                Robolectric.setupActivity(com.dradenix.forum.ui.TopicLocationSelectActivity.class);
        ListView rows = screen.findViewById(com.dradenix.mjweather.R.id.lv_location);
        // the second row opens the picker
        rows.performItemClick(null, 1, 1);
        // Robolectric's latest dialog is the picker opened by that row.
        MJDialog dialog = (MJDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        MJDialogPickAddressControl control = (MJDialogPickAddressControl) dialog.getControl();
        WheelView province = control.getView().findViewById(R.id.wv_province);
        WheelView city = control.getView().findViewById(R.id.wv_city);
        assertTrue(province.getAdapter().getItemsCount() > 1);
        String first = control.getSelectedProvinceCity();
        // The city wheel is moved off its first item before the province changes, to show that the
        // change resets it to 0.
        city.setCurrentItem(city.getAdapter().getItemsCount() - 1);
        dragOneItemUp(province);
        // the next province's cities, from its first
        String picked = control.getSelectedProvinceCity();
        assertFalse(first.equals(picked));
        assertEquals(0, city.getCurrentItem());

        control.getView().findViewById(R.id.buttonDefaultPositive).performClick();
        // The activity's result carries the picked province and city text and the selected
        // address. The positive button also finishes the activity.
        android.content.Intent result = org.robolectric.Shadows.shadowOf(screen).getResultIntent();
        assertEquals(picked, result.getStringExtra(com.dradenix.forum.ui.TopicLocationSelectActivity.KEY_CITY));
        assertEquals(control.getSelectedAddress(), result.getStringExtra(com.dradenix.forum.ui.TopicLocationSelectActivity.KEY_CITY_ID));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customDialogHoldsTheGivenViewButNotBesideAMessage() {
        TextView own = new TextView(activity);
        MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(activity);
        builder.setCustomView(own).show();
        // The given view is placed inside customViewFrame.
        assertEquals(R.id.customViewFrame, ((View) own.getParent()).getId());

        MJDialogCustomControl.Builder withMessage = new MJDialogCustomControl.Builder(activity);
        withMessage.setMessage("正文");
        try {
            // The refusal comes when setCustomView is called, before show.
            withMessage.setCustomView(new TextView(activity));
            fail("a custom view beside a message is refused");
        } catch (IllegalStateException expected) {
            // content and custom view exclude each other
        }
    }

    @Test
    public void sceneDialogHandsItsTextButtonsToTheSceneCallbackAndCloseToTheNeutral() {
        final List<String> calls = new ArrayList<>();
        MJDialogSceneControl.Builder builder = new MJDialogSceneControl.Builder(activity);
        builder.setSceneVipOpenCallback(new MJDialogSceneControl.SceneVipOpenCallback() {
            public void onOpenMembership(MJDialog d) {
                calls.add("open");
            }

            public void onNoThanks(MJDialog d) {
                calls.add("no thanks");
            }
        }).setWarnTitle("会员专享").setOpenMembershipText("开通会员").setNoThanksText("暂不需要");
        builder.setNeutralCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            public void onClick(MJDialog d, ETypeAction which) {
                calls.add(which.name());
            }
        });
        MJDialog dialog = builder.show();
        View view = dialog.getControl().getView();
        assertEquals("会员专享", ((TextView) view.findViewById(R.id.tv_warn_title)).getText().toString());
        assertEquals("开通会员", ((TextView) view.findViewById(R.id.tv_open_membership)).getText().toString());
        view.findViewById(R.id.tv_open_membership).performClick();
        view.findViewById(R.id.tv_no_thanks).performClick();
        view.findViewById(R.id.iv_close_warn).performClick();
        // The calls follow the click order. The close icon goes to the neutral callback with
        // CLOSE.
        assertEquals(java.util.Arrays.asList("open", "no thanks", "CLOSE"), calls);
    }

    /** A drag of one item height upwards brings the next item into the middle. */
    private static void dragOneItemUp(WheelView wheel) {
        // The item height is taken as twice 18 sp in pixels. At a density and font scale of 1 that
        // is 36 px.
        float itemHeight = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                wheel.getResources().getDisplayMetrics());
        // A press at y 500 and a release one item height higher, 10 ms later, with no move events
        // in between.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 500 - itemHeight, 0));
    }
}
