/*
 * Collects a short label from the user and returns it to the calling activity as a result. The
 * base activity's setContentLayout, initView and initListeners hooks set up the screen, attach the
 * text filter and open the soft keyboard. While the user types, the filter keeps the text at 7
 * characters or fewer and strips emoji. Every exit goes through finishWithResult, which hides the
 * keyboard and sets the result. onResume and onPause bracket each visible period so its duration
 * can be reported.
 */
package com.dradenix.newliveview.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradenix.mjweather.ipc.utils.EmojiUtils;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateColor;

public class InputLableTextActivity extends BaseLiveViewActivity implements View.OnClickListener {

    public static final String EXTRA_DATA = "extra_data";

    private TextView cancelView;
    private TextView completeView;
    private EditText contentEdit;

    private long resumeTime;

    /**
     * Hides the keyboard before finish(), using the edit field's window token. Only RESULT_OK
     * carries the typed text under EXTRA_DATA, so callers must check the result code before
     * reading it.
     */
    private void finishWithResult(int resultCode) {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);

        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DATA, contentEdit.getText().toString());
            setResult(resultCode, intent);
        } else {
            setResult(resultCode);
        }
        finish();

        // Uses the same bottom slide animations as setContentLayout, so the close mirrors the
        // open.
        overridePendingTransition(R.anim.activity_open_bottom_in, R.anim.activity_close_bottom_out);
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(this);
        completeView.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing s here fires afterTextChanged again; that nested call sees 7 or fewer
                // characters, so it does not toast twice. For example, pasting 10 characters keeps
                // the first 7 and shows one toast.
                if (s.length() > 7) {
                    s.delete(7, s.length());
                    ToastTool.showToast(DeviceTool.getStringFormatted(R.string.edit_lable_most_n_character, 7));
                }

                boolean hasEmoji = false;
                // Runs after truncation, so at most 7 characters are scanned. Each char is tested
                // on its own.
                for (int i = 0; i < s.length(); ++i) {
                    if (EmojiUtils.isEmojiChar(s.charAt(i))) {
                        s.delete(i, i + 1);
                        // After a deletion the next char moves into slot i, so i steps back to
                        // test that slot again.
                        i--;
                        hasEmoji = true;
                    }
                }

                if (hasEmoji) {
                    ToastTool.showToast(DeviceTool.getStringById(R.string.edit_lable_dont_support_emoji));
                }
            }
        });

        // The keyboard is posted 500 ms later instead of being shown directly, so the request runs
        // after initListeners has returned.
        contentEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    @Override
    protected void setContentLayout() {
        overridePendingTransition(R.anim.activity_open_bottom_in, R.anim.activity_close_bottom_out);
        setContentView(R.layout.activity_input_lable_text);
    }

    @Override
    protected void initView() {

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        completeView = (TextView) findViewById(R.id.tv_complete);
        contentEdit = (EditText) findViewById(R.id.et_text);

        // Both labels get state colour lists built from a single base colour.
        cancelView.setTextColor(MJStateColor.createStateColor(0xffFFFFFF));
        completeView.setTextColor(MJStateColor.createStateColor(0xff4294ea));
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {

        // Clicks for which Utils.isFastClick returns false are ignored.
        if (!Utils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_cancel) {
            finishWithResult(RESULT_CANCELED);
        } else if (id == R.id.tv_complete) {
            // Confirming an empty field is treated as a cancel, so RESULT_OK always comes with
            // non-empty text.
            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                finishWithResult(RESULT_CANCELED);
            } else {
                finishWithResult(RESULT_OK);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        long duration = System.currentTimeMillis() - resumeTime;
        // The tag value "2" marks time spent on this screen. The elapsed time is measured from the
        // last onResume.
        EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_CAMERA_DURATION, "2", duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

}
