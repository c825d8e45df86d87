/*
 * Holds the settings for one photo upload and hands them, with the image list, to an
 * UpLoadPhotosTask. Call setParams and setListener before upload, or percent is 0 and tag and
 * listener are null.
 */
package com.dradenix.webview.jsfunction;

import com.dradenix.camera.model.Image;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.webview.asytask.UpLoadPhotosTask;
import com.dradenix.webview.event.UpLoadListener;

import java.util.ArrayList;

public class UpLoadPhoto {
	private int percent;
	private String tag;
	private UpLoadListener listener;

	public UpLoadPhoto() {
		String path = FilePathUtil.getFileDirPath() + "camaer_js.jpg";
	}

	/**
	 * The percent string is a fraction that is scaled by 100 and rounded.
	 */
	public void setParams(String percent, String tag) {
		// For example "0.456" becomes 45.6 and rounds to 46; a non-numeric string throws
		// NumberFormatException.
		this.percent = Integer.valueOf(Math.round(Float.valueOf(percent)
				* new Float(100)));
		this.tag = tag;
	}

	public void setListener(UpLoadListener listener) {
		this.listener = listener;
	}

	public void upload(ArrayList<Image> list) {
		UpLoadPhotosTask task = new UpLoadPhotosTask(
				ThreadPriority.BACKGROUND, percent, listener, tag, list);
		// Each call starts a new task with the field values current at that moment.
		task.execute(ThreadType.NORMAL_THREAD);
	}

}
