/*
 * Text watcher that caps an EditText at maxLength characters: onTextChanged keeps a reference to
 * the current text, and afterTextChanged trims input past the limit and shows a toast naming the
 * limit.
 */
package com.dradenix.mjweather.me.comment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dradenix.tool.ToastTool;

/**
 * 最大输入字符个数
 *
 */
public class TitleTextWatcher implements TextWatcher {
    private CharSequence previousText;
    private int maxLength;
    private EditText editText;
    private int selectionStart;
    private int selectionEnd;

    public TitleTextWatcher(EditText editText, int maxLength) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        previousText = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = editText.getSelectionStart();
        selectionEnd = editText.getSelectionEnd();
        // When the text is over the limit, it removes the range from one character before the
        // selection start up to the selection end, which for a plain cursor is the character just
        // before it, then writes the text back and puts the cursor back.
        if (previousText.length() > maxLength) {
            // 删除多余输入的字（不会显示出来）
            s.delete(selectionStart - 1, selectionEnd);
            // 恢复光标
            int tempSelection = selectionStart;
            editText.setText(s);
            editText.setSelection(tempSelection);
            ToastTool.showMessage("最多输入" + maxLength + "个字");
        }
    }
}
