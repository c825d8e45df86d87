/*
 * Formats a mobile number as it is typed into groups of 3, 4 and 4 digits separated by spaces, and
 * keeps two companion views in step with the field. onTextChanged strips the spaces, regroups the
 * digits, writes the text back while detached from the field, then restores the cursor. On every
 * change it enables the submit view only at the full formatted length and shows the clear view
 * whenever the field holds text. The other two callbacks do nothing.
 */
package com.dradenix.mjweather.me.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class PhoneTextWatcher implements TextWatcher {

    private EditText phoneEditText;
    private View submitButton;
    private ImageView clearButton;

    public PhoneTextWatcher(EditText phoneEditText, View submitButton, ImageView clearButton) {
        this.phoneEditText = phoneEditText;
        this.submitButton = submitButton;
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reformatting runs only when nothing was replaced (a pure insertion). Deletions keep the
        // text as typed but still reach the button updates below.
        if (before == 0) {
            // Read before setText, which moves the selection, so the old cursor position can be
            // restored afterwards.
            int pos = phoneEditText.getSelectionEnd();
            String str = s.toString().trim();
            str = str.replace(" ", "");
            if (str == null || TextUtils.isEmpty(str)) {
                str = "";
            }
            // 手机号按 3 4 4 分组，中间插入空格
            int len = str.length();
            // The trailing space at exactly 3 or 7 digits places the separator ahead of the next
            // digit, e.g. "1381234" becomes "138 1234 ".
            if (len > 7) {
                str = str.substring(0, 3) + " " + str.substring(3, 7) + " " + str.substring(7);
            } else if (len == 7) {
                str = str.substring(0, 3) + " " + str.substring(3, 7) + " ";
            } else if (len > 3) {
                str = str.substring(0, 3) + " " + str.substring(3);
            } else if (len == 3) {
                str = str.substring(0, 3) + " ";
            }
            // Detaching first stops setText from re-entering this callback.
            phoneEditText.removeTextChangedListener(this);
            phoneEditText.setText(str);
            phoneEditText.addTextChangedListener(this);
            // When the cursor sits where a separator now lies (4 or 9), it jumps one further, past
            // the space. E.g. typing the 8th digit into "138 1234 " gives pos 9 and text "138 1234
            // 5", so the cursor moves to 10. Other positions are kept, clamped to the new length.
            if (pos > 9) {
                phoneEditText.setSelection(Math.min(pos, str.length()));
            } else if (pos == 9) {
                phoneEditText.setSelection(Math.min(10, str.length()));
            } else if (pos > 4) {
                phoneEditText.setSelection(Math.min(pos, str.length()));
            } else if (pos == 4) {
                phoneEditText.setSelection(Math.min(5, str.length()));
            } else {
                phoneEditText.setSelection(Math.min(pos, str.length()));
            }
        }
        int length = phoneEditText.getText().length();
        // 13 is 11 digits plus the two separators, e.g. "138 1234 5678".
        if (length == 13) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
        if (length > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
