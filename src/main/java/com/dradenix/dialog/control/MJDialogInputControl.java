/*
 * Single-line text input dialog. setupContent binds the prefill, hint and input type, then sets up
 * an optional length counter and an optional tip. A text watcher measures the length on every
 * edit, colors the counter and enables the positive button only when the length is valid. The
 * typed text goes to the builder's InputCallback either on every change, when callbackOnChange is
 * set, or once on the positive click. The keyboard is shown when onShown runs and hidden on
 * dismiss.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.tool.RegexUtil;
import com.dradenix.tool.Utils;
import com.dradenix.widget.R;

import java.util.Locale;

public class MJDialogInputControl extends AbsDialogControl<MJDialogInputControl.Builder> {

    protected TextView tipView;
    protected EditText inputView;
    /**
     * Nulled in setupContent when no length limit applies, which turns updateCounter into a no-op.
     */
    protected TextView counterView;

    public MJDialogInputControl(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_input;
    }

    @Override
    public void onDismiss(MJDialog dialog) {
        super.onDismiss(dialog);
        // The keyboard is hidden after the dismiss callback has run.
        hideKeyboard(dialog, this, getBuilder());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPositiveAction() {
        super.onPositiveAction();
        // With callbackOnChange the callback already fired on every edit, so the positive click
        // does not deliver the text again.
        if (builder.callback != null && inputView != null && !builder.callbackOnChange) {
            builder.callback.onInput(getDialog(), inputView.getText());
        }
    }

    @Override
    public void onShown() {
        showKeyboard(this, getBuilder());
        // inputView is read directly here, so the layout must contain the input field. The cursor
        // is moved to the end of any existing text.
        if (inputView.getText().length() > 0) {
            inputView.setSelection(inputView.getText().length());
        }
    }

    @Override
    public void setupContent(MJDialog dialog, View dialogView) {
        inputView = (EditText) dialogView.findViewById(android.R.id.input);
        counterView = (TextView) dialogView.findViewById(R.id.minMax);
        if (inputView == null) {
            return;
        }
        if (builder.prefill != null) {
            inputView.setText(builder.prefill);
//            如果有文字,光标在末尾
            inputView.setSelection(builder.prefill.toString().length());
        }
        // The watcher is attached after the prefill is set, so the prefill does not trigger it.
        addTextWatcher(dialog);
        inputView.setHint(builder.hint);
        inputView.setSingleLine();
        // -1 means no input type was chosen, and the field keeps its default single-line text
        // input.
        if (builder.inputType != -1) {
            inputView.setInputType(builder.inputType);
            // Masks applied to the variation bits. TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
            // (0x81) has variation 0x80, which is not visible password (0x90), and it contains the
            // 0x80 bits, so the text is masked. Visible password also contains 0x80 but is
            // excluded by the first test.
            if ((builder.inputType & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD &&
                    (builder.inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
        counterView = (TextView) dialogView.findViewById(R.id.minMax);
        // maxLength defaults to 0, which is greater than -1, so a default builder keeps the
        // counter. updateCounter then hides its text but still validates the length.
        if (builder.minLength > 0 || builder.maxLength > -1) {
            // Initial validation of the prefilled text. An empty field with allowEmpty false
            // starts with the positive button disabled.
            updateCounter(RegexUtil.getTextLength(inputView.getText().toString()), !builder.allowEmpty);
        } else {
            counterView.setVisibility(View.GONE);
            counterView = null;
        }
        tipView = (TextView) dialogView.findViewById(R.id.point);
        // Without a tip the view is hidden and the field is nulled.
        if (builder.tip != null) {
            tipView.setText(builder.tip);
        } else {
            tipView.setVisibility(View.GONE);
            tipView = null;
        }
    }

    @Nullable
    public final EditText getInputView() {
        return inputView;
    }

    @Nullable
    public final String getInputText() {
        // Trims surrounding whitespace. inputView is read without a check, so the layout must
        // contain the input field.
        return inputView.getText().toString().trim();
    }

    /**
     * Error state means: empty while countUnicode is true, longer than a positive maxLength, or
     * shorter than minLength. For example, maxLength 10, minLength 2 and length 1 shows "1/10" in
     * errorColor and disables the positive button. The counter color changes only when maxLength
     * is positive.
     */
    protected void updateCounter(int length, boolean countUnicode) {
        if (counterView != null) {
            if (builder.maxLength > 0) {
                counterView.setText(String.format(Locale.getDefault(), "%d/%d", length, builder.maxLength));
                counterView.setVisibility(View.VISIBLE);
            } else
                counterView.setVisibility(View.GONE);

            final boolean isEmptyAndShouldnt = countUnicode && length == 0;
            final boolean tooLong = builder.maxLength > 0 && length > builder.maxLength;
            final boolean tooShort = length < builder.minLength;
            final boolean isErrorState = isEmptyAndShouldnt || tooLong || tooShort;
            // Refers to the same object as the builder field, via getBuilder.
            final Builder builder = getBuilder();
            @ColorRes final int color = isErrorState ? builder.errorColor : builder.normalColor;
            if (builder.maxLength > 0)
                counterView.setTextColor(Utils.getColor(color));
            getButton(ETypeAction.POSITIVE).setEnabled(!isErrorState);
        }
    }

    private void addTextWatcher(final MJDialog dialog) {
        if (inputView == null) {
            return;
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Measured the same way as the initial check in setupContent.
                int length = RegexUtil.getTextLength(s);
                boolean emptyDisabled = !builder.allowEmpty;
                // When the counter exists, updateCounter below sets the button again from the full
                // error check. This line decides alone only when no length limit applies.
                if (!builder.allowEmpty) {
                    getButton(ETypeAction.POSITIVE).setEnabled(length != 0);
                }
                updateCounter(length, emptyDisabled);
                // callback is called without a null check, so callbackOnChange requires a callback
                // to be set.
                if (builder.callbackOnChange) {
                    builder.callback.onInput(dialog, s);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Uses the focused view's window token and falls back to the dialog's root view. A null token,
     * meaning the view is not attached, skips the call.
     */
    private void hideKeyboard(MJDialog dialog, MJDialogInputControl dialogControl, Builder builder) {
        if (dialogControl.getInputView() == null)
            return;
        InputMethodManager imm = (InputMethodManager) builder.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = dialog.getCurrentFocus();
            if (view == null)
                view = dialogControl.getView();
            IBinder token = view.getWindowToken();
            if (token != null)
                imm.hideSoftInputFromWindow(token, 0);
        }
    }

    private void showKeyboard(final MJDialogInputControl dialogControl, final Builder builder) {
        if (dialogControl.getInputView() == null) {
            return;
        }
        // Posted so that focus and the keyboard request run in a later pass of the UI thread,
        // after the current show work has finished.
        dialogControl.getInputView().post(new Runnable() {
            @Override
            public void run() {
                dialogControl.getInputView().requestFocus();
                InputMethodManager imm = (InputMethodManager) builder.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(dialogControl.getInputView(), InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    public static class Builder extends MJDialogDefaultControl.Builder {

        /**
         * 0 means no upper limit for validation and hides the counter text.
         */
        protected int maxLength;

        /**
         * There is no setter here; it stays 0 unless set within the package or by a subclass.
         */
        protected int minLength;

        /**
         * Chooses between delivering the text on every edit or only on the positive click.
         */
        public boolean callbackOnChange;

        /**
         * -1 means unset, and setupContent then leaves the input type alone.
         */
        protected int inputType = -1;

        protected CharSequence tip;

        protected CharSequence hint;

        protected CharSequence prefill;

        /**
         * Defaults to false, but setInput passes true; only configureInput can pass false.
         */
        protected boolean allowEmpty;

        @ColorRes
        protected int errorColor = R.color.input_error;

        @ColorRes
        protected int normalColor = R.color.mj_dialog_content_color;

        protected InputCallback callback;

        public Builder(@NonNull Context context) {
            super(context, ETypeDialog.INPUT);
        }

        public Builder setMaxLength(int length) {
            this.maxLength = length;
            return this;
        }

        public Builder setInputType(int type) {
            this.inputType = type;
            return this;
        }

        public Builder setTipRes(@StringRes int tip) {
            // getString drops any styled spans, unlike the getText-based setters of the base
            // builder.
            this.tip = context.getString(tip);
            return this;
        }

        public Builder setInput(@Nullable CharSequence hint, @Nullable CharSequence prefill,
                                @NonNull InputCallback callback) {
            // Empty input is allowed, so the positive button is not disabled for an empty field.
            return configureInput(hint, prefill, true, callback);
        }

        public Builder configureInput(@Nullable CharSequence hint, @Nullable CharSequence prefill, boolean allowEmptyInput,
                                      @NonNull InputCallback callback) {
            this.callback = callback;
            this.hint = hint;
            this.prefill = prefill;
            this.allowEmpty = allowEmptyInput;
            return this;
        }
    }

    public interface InputCallback {
        void onInput(@NonNull MJDialog dialog, CharSequence input);
    }

}
