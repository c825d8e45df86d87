/*
 * Drives AdminApplyActivity under Robolectric against StubServer and checks what the server kept
 * by asking it directly with a synchronous status request, not through the screen. setUp grants
 * network permissions and starts the server before each test. open builds the activity for a city
 * id, fill types the form, and status reads back the server's record for that city. After each
 * click the tests idle the main looper so posted callbacks and dialogs run before anything is
 * asserted. Each test uses its own city id, and the server keeps the status per city.
 */
package com.dradenix.newliveview.adminapply.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.http.snsforum.GetCityAdminApplyStatusRequest;
import com.dradenix.http.snsforum.entity.GetCityAdminApplyStatusResult;
import com.dradenix.newliveview.R;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Applying to admin a city's channel: the form is sent to the stand-in, which then reports the
 * application as waiting for review and the app says so; a form with a wrong phone number is refused before sending.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminApplyActivityTest {

    /**
     * Shared by open, the permission grant and the string lookups in the assertions; reset in
     * setUp for every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric reports a permission as granted only after grantPermissions, so both network
        // permissions are granted for any code that checks them before sending.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Started here so the server is running before any activity is built or status is queried
        // in a test.
        StubServer.start();
    }

    private AdminApplyActivity open(long cityId) {
        // The city id goes in as a long extra under BUNDLE_KEY_CITY_ID; setup() then takes the
        // activity through create, start and resume.
        Intent intent = new Intent(app, AdminApplyActivity.class).putExtra(AdminApplyActivity.BUNDLE_KEY_CITY_ID, cityId);
        return Robolectric.buildActivity(AdminApplyActivity.class, intent).setup().get();
    }

    /**
     * Every field gets fixed valid text except the phone, so a test reaches or trips the phone
     * check by varying that one argument.
     */
    private void fill(AdminApplyActivity activity, String phone) {
        ((TextView) activity.findViewById(R.id.et_name)).setText("Li Lei");
        ((TextView) activity.findViewById(R.id.et_age)).setText("30");
        ((TextView) activity.findViewById(R.id.et_job)).setText("Photographer");
        ((TextView) activity.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) activity.findViewById(R.id.et_introduce)).setText("I shoot the city sky");
    }

    private int status(long cityId) {
        // executeSync blocks the test thread until the server answers, so the status can be
        // asserted right away.
        GetCityAdminApplyStatusResult result = new GetCityAdminApplyStatusRequest(cityId).executeSync();
        return result.status;
    }

    @Test
    public void anApplicationIsKeptAndThenWaitsForReview() {
        // -1 is the status for a city with no application yet; checking it first shows that the
        // later 1 comes from this click.
        assertEquals(-1, status(2001));
        AdminApplyActivity activity = open(2001);
        fill(activity, "13800138000");

        activity.findViewById(R.id.btn_apply).performClick();
        // Runs everything posted to the main thread, including the request's callback that shows
        // the success dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, status(2001));
        // A neighbouring city stays at -1, so the record is kept per city and not globally.
        assertEquals(-1, status(2002));
        // the success dialog says so; its button closes the form with the result
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's whole decor view is searched, so the message may sit in any child view.
        assertEquals(true, com.dradenix.ScreenText.of(dialog.getWindow().getDecorView()).contains(app.getString(R.string.admin_apply_success)));
        dialog.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result code set before the activity finishes is read from its shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongPhoneNumberIsRefusedBeforeSending() {
        AdminApplyActivity activity = open(2003);
        // "12345" has 5 digits where the valid number in the first test has 11, so the check must
        // refuse it.
        fill(activity, "12345");

        activity.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.input_11_phone_number), latestToast());
        // Status still -1 shows no request reached the server.
        assertEquals(-1, status(2003));
    }

    @Test
    public void theJobPickerFillsTheJobField() {
        AdminApplyActivity activity = open(2004);
        // a finger on the job field, where it shows
        android.graphics.Rect field = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when the view is not on screen, and a zero height
        // would give no point to touch; either way the tap below would miss the field.
        assertEquals(true, activity.findViewById(R.id.et_job).getGlobalVisibleRect(field) && field.height() > 0);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // Going through the decor view's touch dispatch reaches whatever touch handling the
            // field has, which performClick would skip.
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, field.centerX(), field.centerY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the intent instead of starting the picker, so the test builds that
        // activity itself below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectInputActivity.class.getName(), picker.getComponent().getClassName());

        // Built from the recorded intent so the picker gets the same extras the form sent.
        SelectInputActivity select = Robolectric.buildActivity(SelectInputActivity.class, picker).setup().get();
        // The list is taken as the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        // The expected text is item 2 of the same resource array, matching the position clicked
        // below.
        String job = app.getResources().getStringArray(R.array.admin_apply_jobs)[2];
        list.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Delivers the picker's result intent to the form as if the picker had finished.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        assertEquals(job, ((TextView) activity.findViewById(R.id.et_job)).getText().toString());
    }

    /** The text of the last toast that ToastTool showed in its own view. */
    private static String latestToast() {
        // Returns null when no toast was shown; otherwise the text is looked up under
        // com.dradenix.tool.R.id.content in the toast's own view.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.dradenix.tool.R.id.content)).getText().toString();
    }
}
