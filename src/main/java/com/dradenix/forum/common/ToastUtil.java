/*
 * Shows toasts through one shared static Toast, so a new message replaces the text and duration of
 * the previous one instead of stacking another. The Context of the first call creates it; contexts
 * passed later are ignored.
 */
package com.dradenix.forum.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;

	public static void showToast(Context context, int res) {
		if (toast == null) {
			toast = Toast.makeText(context, ResUtil.getString(res), Toast.LENGTH_SHORT);
		} else {
			toast.setText(ResUtil.getString(res));
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}


	public static void showToastWithDuration(Context context, int res, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, ResUtil.getString(res), duration);
		} else {
			toast.setText(ResUtil.getString(res));
			toast.setDuration(duration);
		}
		toast.show();
	}

	public static void showToastText(Context context, String content, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, content, duration);
		} else {
			toast.setText(content);
			toast.setDuration(duration);
		}
		toast.show();
	}

}
