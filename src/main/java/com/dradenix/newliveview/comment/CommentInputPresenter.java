/*
 * Runs the editor views inside CommentInputActivity. bindViews finds the views, wires up the
 * switch button, a TextWatcher that limits length, and a global layout listener on the window's
 * decor view, then focuses the editor and opens the keyboard. On each layout pass the listener
 * measures the visible window frame to judge whether the soft keyboard is up. It then swaps the
 * switch icon and resizes the phrase container to the height hidden below that frame, so the
 * phrase list fills the space the keyboard uses. setFastSelectPresenter must be called before the
 * listener's delayed showFastItems runs. unregisterLayoutListener must be called when the activity
 * is destroyed.
 */
package com.dradenix.newliveview.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.base.MJPresenter;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.newliveview.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

public class CommentInputPresenter extends MJPresenter implements View.OnClickListener {

    private Activity activity;
    private View fastInputContainer;
    private ImageView switchView;
    private EditText inputEditText;
    private TextView sendView;
    private InputLinearLayout inputLayout;
    CommentInputPresenter(ICallback callback, Activity activity) {
        super(callback);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Judges the keyboard's state the same way the layout listener does. If the visible frame
        // ends above two thirds of the screen, the keyboard counts as open and is hidden, which
        // shows the phrase list underneath; otherwise the keyboard is shown. For example, with a
        // 2400 px screen and a frame bottom of 1300, 1300 < 1600, so the keyboard is hidden.
        if (v.getId() == R.id.iv_switch) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = GlobalUtils.getScreenHeight(activity);
            if (screenHeight * 2 / 3 > r.bottom) {//keyboard hide
                DeviceTool.hideSoftInput(inputEditText);
            } else {
                DeviceTool.showSoftInput(inputEditText);
            }
            EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_COMMENT_QUIK_CLICK);
        }
    }

    /**
     * Reused on every layout pass so no new Rect is allocated each time.
     */
    private Rect visibleFrame;
    /**
     * Holds the top inset (status bar, or cutout on API 23+), measured once on the first layout
     * pass; zero means it has not been measured yet.
     */
    private int keyboardHeight;
    private FastSelectItemPresenter fastSelectPresenter;
    private LinearLayout.LayoutParams containerLayoutParams;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if (visibleFrame == null) {
                visibleFrame = new Rect();
            }
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int visibleHeight = visibleFrame.bottom - visibleFrame.top;
            int screenHeight = GlobalUtils.getScreenHeight(activity);
            if (keyboardHeight == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    keyboardHeight = DeviceTool.getStatusBarOrCutoutHeight(switchView.getRootWindowInsets());
                }else {
                    keyboardHeight = DeviceTool.getStatusBarHeight();
                }
            }
            // Example: screen 2400, frame top 80 and bottom 1400 gives a visible height of 1320;
            // with an inset of 80, 2400 − 1320 − 80 = 1000 px for the container. When the frame
            // covers nearly the whole screen the result is zero or less, and no resize happens.
            int inputTopPos = screenHeight - visibleHeight - keyboardHeight;
            // with a display cutout, the top inset is added once more
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.P){
                if (DeviceTool.getCutoutSafeTop(switchView.getRootWindowInsets())!=0){
                    inputTopPos += keyboardHeight;
                }
            }
            if (screenHeight * 2 / 3 > visibleFrame.bottom) {//keyboard shown
                switchView.setImageResource(R.drawable.ic_fast_text);
            } else {//keyboard hidden
                switchView.setImageResource(R.drawable.ic_fast_keyboard);
            }
            if (containerLayoutParams == null) {
                containerLayoutParams = (LinearLayout.LayoutParams) fastInputContainer.getLayoutParams();
            }
            // Skips work when the height is unchanged. Resizing below triggers another layout
            // pass, so without this check the listener would keep resizing the container.
            if (containerLayoutParams != null && (inputTopPos == containerLayoutParams.height)) {
                return;
            }
            if (inputTopPos > 0) {
                // Reserves 145 dp at the bottom of the input row's area. The phrases are shown 200
                // ms later, so fastSelectPresenter must have been set by then.
                inputLayout.updateAvailableHeight(activity, inputTopPos, DeviceTool.dpToPx(145.0F));
                containerLayoutParams.height = inputTopPos;
                fastInputContainer.setLayoutParams(containerLayoutParams);
                fastInputContainer.requestLayout();
                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fastSelectPresenter.showFastItems();
                    }
                },200);
            }
        }
    };

    /**
     * Uses the pre-API-16 removal method on old devices and the renamed one after that. Without
     * removal, the listener stays attached to the window's view tree after the activity is gone.
     */
    @SuppressLint("ObsoleteSdkInt")
    void unregisterLayoutListener() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    String getInputText() {
        return inputEditText.getText().toString();
    }

    /**
     * Must run before any other method here, because every view field stays null until this call.
     */
    void bindViews(View root) {

        inputEditText = (EditText) root.findViewById(R.id.et_input);
        fastInputContainer = (LinearLayout) root.findViewById(R.id.view_fast_input);

        switchView = (ImageView) root.findViewById(R.id.iv_switch);
        inputLayout = root.findViewById(R.id.view_input_layout);
        switchView.setOnClickListener(this);
        sendView = (TextView) root.findViewById(R.id.tv_send);
        View vFF = root.findViewById(R.id.ff_button);
        vFF.setOnClickListener(this);
        inputEditText.addTextChangedListener(textWatcher);
        // Send starts disabled when the editor is empty.
        sendView.setEnabled(!TextUtils.isEmpty(inputEditText.getText().toString()));
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                DeviceTool.showSoftInput(inputEditText);
            }
        },200);
    }

    void setFastSelectPresenter(FastSelectItemPresenter fastSelectPresenter) {
        this.fastSelectPresenter = fastSelectPresenter;
    }

    void setHint(String hint) {
        inputEditText.setHint(hint);
    }

    /**
     * Rebuilds the whole text instead of inserting at the cursor, so phrases always go at the end.
     * setText fires textWatcher, so a result longer than 500 characters is cut back.
     */
    void appendText(String text) {
        String content = inputEditText.getText().toString()+text;
        inputEditText.setText(content);
        String shownText = inputEditText.getText().toString();
        if (!TextUtils.isEmpty(shownText)){
            inputEditText.setSelection(shownText.length());
        }
        inputEditText.requestFocus();
    }


    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Enables send for any non-empty text, including whitespace only; blank text is
            // refused later, when send is tapped.
            sendView.setEnabled(!TextUtils.isEmpty(s.toString()));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cuts the text to 500 characters and moves the cursor to the end. The setText call
            // runs this watcher again with exactly 500 characters, which passes the check, so the
            // recursion stops after one level.
            if(s.length() > 500){
                inputEditText.setText(s.toString().substring(0, 500));
                inputEditText.setSelection(500);
                ToastTool.showStringRes(R.string.max_char_limit);
            }
        }
    };
}
