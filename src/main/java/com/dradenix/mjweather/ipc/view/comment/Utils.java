/*
 * Keeps the soft keyboard height in a static field that is mirrored to default shared preferences,
 * and shows the keyboard for an EditText.
 */
package com.dradenix.mjweather.ipc.view.comment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {
	/**
	 * Used until a stored value is read or saved.
	 */
	private static int keyboardHeight = 300;

	/**
	 * Loads a stored positive height into the static field before returning it; with nothing
	 * stored (0) the current field value, at first 300, is returned.
	 */
	public static int getKeyboardHeight(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int _keyboardHeight = prefs.getInt("DEF_KEYBOARDHEIGHT", 0);
        if (_keyboardHeight > 0 && keyboardHeight != _keyboardHeight) {
            saveKeyboardHeight(mContext, _keyboardHeight);
        }
        return keyboardHeight;
    }

    public static void showKeyboard(EditText editText){
    	InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
    	// Focus is requested first so the input method has a focused view to attach to.
    	imm.showSoftInput(editText, 0);
    }

    /**
     * Writes to preferences only when the value differs from the field, then always updates the
     * field.
     */
    public static void saveKeyboardHeight(Context context, int _keyboardHeightInPx) {
        if (keyboardHeight != _keyboardHeightInPx) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("DEF_KEYBOARDHEIGHT", _keyboardHeightInPx).apply();
        }
        keyboardHeight = _keyboardHeightInPx;
    }
}
